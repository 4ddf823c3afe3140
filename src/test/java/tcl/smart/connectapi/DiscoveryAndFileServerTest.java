package tcl.smart.connectapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** UDP discovery (6537) against test TVs on 127.0.0.2, and the phone's HTTP file server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryAndFileServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Binds a free port on the given loopback address; the 1 second receive timeout is what lets
	 * announce retry.
	 */
	private static DatagramSocket peer(String ip) throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), 0));
		socket.setSoTimeout(1000);
		return socket;
	}

	/** Sends an entry to the phone until it answers, as a TV announces itself; returns the answer. */
	private static IpMessageProtocol announce(DatagramSocket tv, String name, String type, String alias)
			throws Exception {
		// Builds the entry from name, type and alias in a fixed colon-separated layout that ends
		// with a NUL byte.
		byte[] entry = ("1:1:" + name + ":" + type + ":1:" + alias + "\0").getBytes("UTF-8");
		DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
		// Tries up to ten times at one second each, so the phone has about ten seconds to bind
		// before the AssertionError.
		for (int i = 0; i < 10; i++) {
			tv.send(new DatagramPacket(entry, entry.length, InetAddress.getByName("127.0.0.1"), IpMessageConst.PORT));
			try {
				tv.receive(answer);
				// Only the received length is decoded, since the 1024-byte buffer is larger than
				// the reply.
				return new IpMessageProtocol(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
			} catch (SocketTimeoutException e) {
				// the phone's socket is not bound yet
			}
		}
		throw new AssertionError("no answer from the phone");
	}

	@Test
	public void tvAnnouncingItselfIsListedAnsweredAndDroppedOnExit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One connected Wi-Fi NetworkInfo serves both as the Wi-Fi entry and as the active
		// network.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		shadowOf(cm).setActiveNetworkInfo(ni);
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		// The broadcast address is set before the service is created.
		System.setProperty("multiscreen.broadcast", "127.0.0.2");

		// bound as ApolloService binds it
		ServiceController<NetThreadHelper> controller = Robolectric.buildService(NetThreadHelper.class).create();
		Intent intent = new Intent(app, NetThreadHelper.class);
		// Registers the binder from onBind, so bindService hands it to the connection once the
		// looper runs.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetThreadHelper.class),
				controller.get().onBind(intent));
		final NetThreadHelper[] bound = new NetThreadHelper[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = ((NetThreadHelper.LocalBinder) service).getService();
			}
			public void onServiceDisconnected(ComponentName name) { }
		}, Context.BIND_AUTO_CREATE);
		// onServiceConnected runs only when the main looper idles, so bound[0] is null until this
		// call.
		shadowOf(Looper.getMainLooper()).idle();
		NetThreadHelper helper = bound[0];
		final BlockingQueue<String> changes = new ArrayBlockingQueue<String>(10);
		helper.registerOnIpMSGReceiveListener(new NetThreadHelper.OnIpMSGReceiveListener() {
			public void OnIpMSGReceive(int cmdType, IpMessageProtocol imp) { }
			public void OnNotifyDeviceChange() { changes.add("change"); }
			public void OnError(int errorType) { }
		});

		try (DatagramSocket tv = peer("127.0.0.2"); DatagramSocket self = peer("127.0.0.1")) {
			// the phone itself, another phone and a sender on the phone's own IP are answered, not listed;
			// a bad packet leaves the receiver running
			assertEquals(3, announce(tv, "TCL_PHONE", "TV", "Phone").getCommandNo());
			assertEquals(3, announce(tv, "OTHER_PHONE", "PHONE", "Phone").getCommandNo());
			assertEquals(3, announce(self, "TCL_TV", "TV", "Self").getCommandNo());
			assertTrue(helper.getUsers().isEmpty());
			// The malformed packet is sent before the real TV announces itself. The TV still
			// getting an answer afterwards shows the receiver kept running.
			byte[] bad = "no packet".getBytes("UTF-8");
			tv.send(new DatagramPacket(bad, bad.length, InetAddress.getByName("127.0.0.1"), IpMessageConst.PORT));

			IpMessageProtocol answer = announce(tv, "TCL_TV", "TV", "Living Room");
			// The reply names the phone as TCL_PHONE of type PHONE. Users are keyed by sender IP,
			// and the alias becomes the user name.
			assertEquals("TCL_PHONE", answer.getSenderName());
			assertEquals("PHONE", answer.getSenderType());
			assertEquals(IpMessageConst.IPMSG_ANSENTRY, answer.getCommandNo());
			Device device = helper.getUsers().get("127.0.0.2");
			assertEquals("Living Room", device.getUserName());
			assertEquals("127.0.0.2", device.getIp());
			assertEquals(1, helper.getUserCount());

			// Cleared so that only a change caused by the exit packet counts.
			changes.clear();
			// The exit packet differs from the entry only in its second and fifth fields.
			byte[] exit = "1:2:TCL_TV:TV:2:Living Room\0".getBytes("UTF-8");
			tv.send(new DatagramPacket(exit, exit.length, InetAddress.getByName("127.0.0.1"), IpMessageConst.PORT));
			assertEquals("change", changes.poll(3, TimeUnit.SECONDS));
			assertFalse(helper.getUsers().containsKey("127.0.0.2"));
		} finally {
			// Destroying the service in finally releases its socket even when an assert fails.
			controller.destroy();
		}
		// the entry at start went to the broadcast setting (127.0.0.2:6537 is the phone's own socket here)
		boolean sent = false;
		// Looks through the helper's log for a line naming both the broadcast address and the
		// phone's own entry text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NetThreadHelper.TAG)) {
			sent |= item.msg.contains("127.0.0.2") && item.msg.contains(":TCL_PHONE:PHONE:1:TCL_PHONE");
		}
		assertTrue(sent);
	}

	@Test
	public void fileIsServedByItsEncodedAbsolutePathWithRange() throws Exception {
		File file = new File(folder.getRoot(), "my clip+1.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("0123456789".getBytes("UTF-8"));
		}
		// Port 0 picks a free port, and the root "/" lets an absolute file path be used directly
		// as the URL path.
		NanoHTTPD server = new NanoHTTPD(0, new File("/"));
		server.start();
		try {
			// URLEncoder turns the space into "+" and the "+" into "%2B", so the server must
			// decode both to find "my clip+1.txt".
			URL url = new URL("http://127.0.0.1:" + server.getListeningPort() + folder.getRoot().getAbsolutePath()
					+ "/" + URLEncoder.encode(file.getName(), "UTF-8"));
			HttpURLConnection get = (HttpURLConnection) url.openConnection();
			// The range is inclusive, so bytes 2 to 5 of "0123456789" are "2345", answered with
			// 206.
			get.setRequestProperty("Range", "bytes=2-5");
			assertEquals(206, get.getResponseCode());
			try (InputStream in = get.getInputStream()) {
				assertEquals("2345", new String(in.readAllBytes(), "UTF-8"));
			}
		} finally {
			server.stop();
		}
	}
}
