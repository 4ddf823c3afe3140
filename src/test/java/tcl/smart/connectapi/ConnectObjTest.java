package tcl.smart.connectapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.multiscreen.controlledserver.RemoteControlledServer;
import com.ralsadex.multiscreen.controlledserver.RemoteControlledServerTest;
import com.ralsadex.multiscreen.interactive.improve.ShareIpToOtherApk;
import com.ralsadex.multiscreen.mediacontrol.MediaControlTest;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import tcl.smart.connectapi.IpMessageConst.TCL_TREVENTACTION;
import tcl.smart.connectapi.IpMessageConst.TCL_TRKEYCODE;

/** ConnectObj as the screens use it, against a private test TV on 127.0.0.2 and the code's own DLNA TV side. */
@RunWith(RobolectricTestRunner.class)
public class ConnectObjTest {
	private static final String TV_IP = "127.0.0.2";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Integer> messages = new ArrayList<Integer>();
	private final List<Socket> tvSockets = new CopyOnWriteArrayList<Socket>();
	private ServiceController<NetThreadHelper> helper;
	private ServiceController<ApolloService> apollo;
	private ConnectObj conobj;

	private NetworkInfo wifi(boolean connected) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(ni);
		return ni;
	}

	private void bindable(Class<? extends Service> type, Service service) {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));
	}

	/** The host's part (Wi-Fi, settings, the services the system would create on bind), then the hub's InitConnectObj. */
	private void start(boolean connected) throws Exception {
		System.setProperty("multiscreen.broadcast", TV_IP);
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wi).setSSID("StandInLAN");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi(connected)));
		helper = Robolectric.buildService(NetThreadHelper.class).create();
		bindable(NetThreadHelper.class, helper.get());
		apollo = Robolectric.buildService(ApolloService.class).create();
		bindable(ApolloService.class, apollo.get());
		conobj = new ConnectObj(app);
		conobj.InitConnectObj(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@After
	public void stop() throws Exception {
		if (conobj != null) {
			conobj.DeinitConnectObj();
			apollo.destroy();
			helper.destroy();
			conobj = null;
		}
		for (Socket socket : tvSockets) {
			socket.close();
		}
	}

	/** Waits up to 20 s, running what the service posts to the main thread meanwhile. */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** The index of the TV with this name or UDN in the service's list, or -1. */
	private int listed(String id) {
		ApolloService.DeviceListInfo list = conobj.GetDevListInfo();
		for (int i = 0; i < list.iNum; i++) {
			MyDeviceInfo tv = list.lDevList.get(i);
			if (id.equals(tv.getName()) || id.equals(tv.getUuid())) {
				return i;
			}
		}
		return -1;
	}

	/** A private TV: announces itself every 300 ms and answers the phone's frames; the others go to frames. */
	private void privateTv(final DatagramSocket udp, final ServerSocket tcp, final BlockingQueue<String> frames) {
		new Thread() {
			public void run() {
				try {
					byte[] entry = "1:1:TCL_TV:TV:1:Test TV\0".getBytes("UTF-8");
					while (true) {
						udp.send(new DatagramPacket(entry, entry.length, InetAddress.getByName("127.0.0.1"), IpMessageConst.PORT));
						Thread.sleep(300);
					}
				} catch (Exception e) {
					// the test is over
				}
			}
		}.start();
		new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket tv = tcp.accept();
						tvSockets.add(tv);
						new Thread() {
							public void run() {
								answer(tv, frames);
							}
						}.start();
					}
				} catch (Exception e) {
					// the test is over
				}
			}
		}.start();
	}

	private static void answer(Socket tv, BlockingQueue<String> frames) {
		try {
			DataInputStream in = new DataInputStream(tv.getInputStream());
			DataOutputStream out = new DataOutputStream(tv.getOutputStream());
			while (true) {
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				String frame = new String(body, "UTF-8");
				String reply = frame.equals("150>>") ? "150>>YES" : frame.equals("159>>") ? "159>>RT49-TCL-EU"
						: frame.equals("139>>") ? "145>>PLAYING" : null;
				if (reply == null) {
					frames.add(frame);
				} else {
					out.writeInt(reply.length());
					out.write(reply.getBytes("UTF-8"));
					out.flush();
				}
			}
		} catch (Exception e) {
			// the phone or the test closed the channel
		}
	}

	/** The next thing the TV's controlled server got that starts so (the server and its listener are shared). */
	private static String tvReceived(String start) throws Exception {
		String received = RemoteControlledServerTest.received.poll(3, TimeUnit.SECONDS);
		while (received != null && !received.startsWith(start)) {
			received = RemoteControlledServerTest.received.poll(3, TimeUnit.SECONDS);
		}
		return received;
	}

	private File picture() throws Exception {
		File file = folder.newFile("my photo.jpg");
		Files.write(file.toPath(), "jpeg bytes".getBytes("UTF-8"));
		return file;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void privateTvIsListedConnectedTypedAndShownAFileFromThePhonesHttpServer() throws Exception {
		File picture = picture();
		BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
		try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(TV_IP), 0));
				ServerSocket tcp = new ServerSocket()) {
			tcp.setReuseAddress(true);
			tcp.bind(new InetSocketAddress(InetAddress.getByName(TV_IP), IpMessageConst.PORT_FOR_CONTROL));
			privateTv(udp, tcp, frames);
			start(true);

			await(() -> listed("Test TV") >= 0);
			assertTrue(conobj.SetConnectDev(listed("Test TV")));
			ApolloService.DevConInfo info = conobj.GetConnectInfo();
			assertEquals(TV_IP, info.sDevIp);
			assertFalse(info.bIsDlna);
			assertTrue(conobj.GetDlnaConnectStatus());
			assertEquals(TV_IP, new ShareIpToOtherApk().ReadSettings(app));
			await(() -> conobj.GetTvType() == ApolloService.TV_TYPE.RT49);
			await(() -> messages.equals(Arrays.asList(10)));

			assertEquals(IpMessageConst.ERROR_NONE, conobj.SetPlayFile(picture.getAbsolutePath(), "picture"));
			assertEquals("133>>Image", frames.poll(3, TimeUnit.SECONDS));
			String play = frames.poll(3, TimeUnit.SECONDS);
			assertTrue(play, play.startsWith("134>>http://127.0.0.1:7983/"));
			assertEquals("jpeg bytes", get(play.substring(5)));
			assertEquals(1, conobj.GetPlayStatus());
		}
	}

	@Test
	public void dlnaTvIsFoundBySsdpConnectedOver4123AndPlaysAFile() throws Exception {
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		File picture = picture();
		MediaControlTest.Player player = new MediaControlTest.Player();
		MediaRenderer renderer = MediaRenderer.getInstance(player);
		RemoteControlledServer remote = RemoteControlledServer.getInstance(RemoteControlledServerTest.LISTENER);
		assertTrue(renderer.startServer());
		remote.start();
		try {
			start(true);
			String udn = renderer.getDevice().getUDN();
			await(() -> listed(udn) >= 0);
			assertTrue(conobj.SetConnectDev(listed(udn)));
			assertTrue(conobj.GetConnectInfo().bIsDlna);
			assertTrue(conobj.GetConnectInfo().bRemoteConnect);
			assertTrue(conobj.SendKeyAction(TCL_TREVENTACTION.TR_DOWN.ordinal(), TCL_TRKEYCODE.TR_KEY_OK.ordinal()));
			assertEquals("key TR_DOWN TR_KEY_OK", tvReceived("key"));

			assertEquals(IpMessageConst.ERROR_NONE, conobj.SetPlayFile(picture.getAbsolutePath(), "picture"));
			assertEquals("jpeg bytes", get(player.url));
			assertEquals(1, conobj.GetPlayStatus());

			// the service leaves the TV's server as it stops, so the server's next user starts clean
			stop();
			assertEquals("disconnected", tvReceived("disconnected"));
		} finally {
			remote.stop();
			renderer.stopServer();
		}
	}

	@Test
	public void playingNeedsWifiAndAConnectedTv() throws Exception {
		String picture = picture().getAbsolutePath();
		start(false);
		assertFalse(conobj.GetWifiTest());
		assertTrue(conobj.SetSearch() < 0);
		assertEquals(IpMessageConst.ERROR_WIFI, conobj.SetPlayFile(picture, "picture"));
		wifi(true);
		assertFalse(conobj.GetDlnaConnectStatus());
		assertEquals(IpMessageConst.ERROR_CONNECT, conobj.SetPlayFile(picture, "picture"));
	}
}
