package tcl.smart.connectapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.multiscreen.controlledserver.RemoteControlledServer;
import com.ralsadex.multiscreen.controlledserver.RemoteControlledServerTest;
import com.ralsadex.multiscreen.interactive.improve.Host;
import com.ralsadex.multiscreen.interactive.improve.ShareIpToOtherApk;
import com.ralsadex.multiscreen.mediacontrol.MediaControlTest;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tcl.smart.connectapi.IpMessageConst.TCL_TREVENTACTION;
import tcl.smart.connectapi.IpMessageConst.TCL_TRKEYCODE;

/** ConnectObj as the screens use it, against a private test TV on 127.0.0.2 and the code's own DLNA TV side. */
@RunWith(RobolectricTestRunner.class)
public class ConnectObjTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Records the what code of each handler message, in arrival order.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	private ConnectObj conobj;

	/** The host's part (Wi-Fi, settings, the services the system would create on bind), then the hub's InitConnectObj. */
	private void start(boolean connected) throws Exception {
		// Host is started with the given Wi-Fi state and TestTv's IP before ConnectObj is created.
		Host.start(connected, TestTv.IP);
		conobj = new ConnectObj(app);
		conobj.InitConnectObj(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		// Runs the main-looper work queued during init, including anything delayed by up to one
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@After
	public void stop() throws Exception {
		// The guard skips tests that never reached start. Clearing conobj makes the JUnit call a
		// no-op after a test has already called stop itself.
		if (conobj != null) {
			conobj.DeinitConnectObj();
			Host.stop();
			conobj = null;
		}
	}

	private File picture() throws Exception {
		// The file sits under external storage and its name contains a space. The URL sent to the
		// TV must therefore still resolve to it on the phone's server.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/my photo.jpg");
		file.getParentFile().mkdirs();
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
		try (TestTv tv = new TestTv()) {
			BlockingQueue<String> frames = tv.frames;
			start(true);

			// Host.listed gives the device's index in the list, or a negative value while it is
			// absent.
			Host.await(() -> Host.listed(conobj, "Test TV") >= 0);
			assertTrue(conobj.SetConnectDev(Host.listed(conobj, "Test TV")));
			ApolloService.DevConInfo info = conobj.GetConnectInfo();
			assertEquals(TestTv.IP, info.sDevIp);
			assertFalse(info.bIsDlna);
			assertTrue(conobj.GetDlnaConnectStatus());
			assertEquals(TestTv.IP, new ShareIpToOtherApk().ReadSettings(app));
			// The TV type and the single handler message with code 10 arrive asynchronously, so
			// both are awaited instead of asserted at once.
			Host.await(() -> conobj.GetTvType() == ApolloService.TV_TYPE.RT49);
			Host.await(() -> messages.equals(Arrays.asList(10)));

			assertEquals(IpMessageConst.ERROR_NONE, conobj.SetPlayFile(picture.getAbsolutePath(), "picture"));
			// frames holds the lines the TV received: first the media type, then the URL. The text
			// after the five-character "134>>" prefix is fetched.
			assertEquals("133>>Image", frames.poll(3, TimeUnit.SECONDS));
			String play = frames.poll(3, TimeUnit.SECONDS);
			assertTrue(play, play.startsWith("134>>http://127.0.0.1:7983/"));
			assertEquals("jpeg bytes", get(play.substring(5)));
			assertEquals(1, conobj.GetPlayStatus());
			// what lies outside the shared storage is not served
			File outside = folder.newFile("secret.txt");
			// The temporary folder lies outside external storage, so requesting that absolute path
			// must give 404.
			assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:7983" + outside.getAbsolutePath())
					.openConnection()).getResponseCode());
		}
	}

	@Test
	public void networkChangeDuringASearchIsHandled() throws Exception {
		start(true);
		// as the connect screen searches: the service's own loop is held, then the search asked for
		Host.await(() -> conobj.GetConnectInfo().bNetworkOk);
		conobj.SetEnterMainSvcSkip();
		Host.await(() -> conobj.GetEnterMainSvcSkip());
		assertEquals(0, conobj.SetSearch());
		// The half second lets the search get under way before Wi-Fi is dropped.
		Thread.sleep(500);
		Host.wifi(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.await(() -> !conobj.GetConnectInfo().bNetworkOk);
		conobj.SetExitMainThdSkip();
	}

	@Test
	public void dlnaTvIsFoundBySsdpConnectedOver4123AndPlaysAFile() throws Exception {
		// The interface property is set before the renderer starts.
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
			Host.await(() -> Host.listed(conobj, udn) >= 0);
			assertTrue(conobj.SetConnectDev(Host.listed(conobj, udn)));
			assertTrue(conobj.GetConnectInfo().bIsDlna);
			assertTrue(conobj.GetConnectInfo().bRemoteConnect);
			// The enum ordinals are passed as ints, and the server reports them back by enum name.
			assertTrue(conobj.SendKeyAction(TCL_TREVENTACTION.TR_DOWN.ordinal(), TCL_TRKEYCODE.TR_KEY_OK.ordinal()));
			assertEquals("key TR_DOWN TR_KEY_OK", RemoteControlledServerTest.tvReceived("key"));

			assertEquals(IpMessageConst.ERROR_NONE, conobj.SetPlayFile(picture.getAbsolutePath(), "picture"));
			assertEquals("jpeg bytes", get(player.url));
			assertEquals(1, conobj.GetPlayStatus());

			// the service leaves the TV's server as it stops, so the server's next user starts clean
			stop();
			assertEquals("disconnected", RemoteControlledServerTest.tvReceived("disconnected"));
		} finally {
			// Both TV-side servers are stopped even when an assert fails.
			remote.stop();
			renderer.stopServer();
		}
	}

	@Test
	public void playingNeedsWifiAndAConnectedTv() throws Exception {
		String picture = picture().getAbsolutePath();
		// With Wi-Fi off, the Wi-Fi test is false, SetSearch is negative and SetPlayFile gives
		// ERROR_WIFI.
		start(false);
		assertFalse(conobj.GetWifiTest());
		assertTrue(conobj.SetSearch() < 0);
		assertEquals(IpMessageConst.ERROR_WIFI, conobj.SetPlayFile(picture, "picture"));
		// With Wi-Fi on but no TV selected, SetPlayFile gives ERROR_CONNECT instead.
		Host.wifi(true);
		assertFalse(conobj.GetDlnaConnectStatus());
		assertEquals(IpMessageConst.ERROR_CONNECT, conobj.SetPlayFile(picture, "picture"));
	}
}
