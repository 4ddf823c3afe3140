package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.ConnectObj;
import tcl.smart.connectapi.MyDeviceInfo;
import tcl.smart.connectapi.NetThreadHelper;
import tcl.smart.share.browse.shareActivity;

/**
 * The host's part of a run under Robolectric, as a phone on Wi-Fi gives it: Wi-Fi connected (or
 * not) at 127.0.0.1, the settings on loopback, and the app's services the system would create
 * when the app binds them. stop() also clears the app's statics, which outlive a test here.
 */
public final class Host {
	private static ServiceController<NetThreadHelper> helper;
	private static ServiceController<ApolloService> apollo;

	private Host() {
	}

	public static void wifi(boolean connected) {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo ni = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(ni);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
	}

	private static void bindable(Class<? extends Service> type, Service service) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));
	}

	/** broadcast: where UDP discovery goes (the TV's address here). */
	public static void start(boolean connected, String broadcast) throws Exception {
		System.setProperty("multiscreen.broadcast", broadcast);
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wi).setSSID("StandInLAN");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wi);
		wifi(connected);
		helper = Robolectric.buildService(NetThreadHelper.class).create();
		bindable(NetThreadHelper.class, helper.get());
		apollo = Robolectric.buildService(ApolloService.class).create();
		bindable(ApolloService.class, apollo.get());
	}

	/** Waits up to 20 s, running what the app posts to the main thread meanwhile. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** The index of the TV with this name or UDN in the service's list, or -1. */
	public static int listed(ConnectObj conobj, String id) {
		ApolloService.DeviceListInfo list = conobj.GetDevListInfo();
		for (int i = 0; i < list.iNum; i++) {
			MyDeviceInfo tv = list.lDevList.get(i);
			if (id.equals(tv.getName()) || id.equals(tv.getUuid())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Closes the given screens last to first, and lets what was sent to them arrive, before the
	 * shared ConnectObj their receivers read is cleared.
	 */
	public static void stop(ActivityController<?>... screens) {
		for (int i = screens.length - 1; i >= 0; i--) {
			if (screens[i] != null) {
				screens[i].destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (main.m_conobj != null) {
			main.m_conobj.DeinitConnectObj();
			main.m_conobj = null;
		}
		shareActivity.g_iShareCall = 0;
		if (apollo != null) {
			apollo.destroy();
			helper.destroy();
			apollo = null;
		}
	}
}
