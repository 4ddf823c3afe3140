/*
 * Opens the remote control screen RcNewMain the way the hub's main activity launches it, under
 * Robolectric. Before that, it connects the app's shared main.m_conobj either to a TestTv or to
 * the code's own DLNA renderer plus RemoteControlledServer. It checks which tabs and switches each
 * TV type gets and what each control sends. For the DLNA TV it also checks the touchpad and motion
 * modes against server sockets bound on the TV's address. The static connection object and Host
 * outlive a test, so stop() tears them down after each one.
 */
package tcl.smart.share.rc_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ralsadex.multiscreen.controlledserver.RemoteControlledServer;
import com.ralsadex.multiscreen.controlledserver.RemoteControlledServerTest;
import com.ralsadex.multiscreen.interactive.improve.Host;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.multiscreen.mediacontrol.MediaControlTest;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;
import com.ralsadex.nscreen.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.IpMessageConst.TCL_TRKEYCODE;
import tcl.smart.connectapi.TestTv;

/** The remote as the hub's controller tile starts it, against a private test TV and the code's own DLNA TV side. */
@RunWith(RobolectricTestRunner.class)
public class RcNewMainTest {
	// the code's own DLNA TV (it gives no type, so the MT51 fallback) on this machine
	private MediaRenderer renderer;
	/**
	 * Set only by the DLNA test, together with renderer.
	 */
	private RemoteControlledServer remote;

	/**
	 * The hub activity that openRemote builds, handed to Host.stop after the test.
	 */
	private ActivityController<main> home;

	/**
	 * Runs after every test, pass or fail; a non-null remote means the DLNA test ran, so the
	 * renderer is stopped as well.
	 */
	@After
	public void stop() {
		Host.stop(home);
		if (remote != null) {
			remote.stop();
			renderer.stopServer();
		}
	}

	/** On Wi-Fi, the app's shared connection object (as a screen makes it) connected to the TV listed under this name or UDN. */
	private void connected(String broadcast, String tv) throws Exception {
		Host.start(true, broadcast);
		main.ConnectObjCheck(RuntimeEnvironment.getApplication());
		// Runs a second of fake main-looper time, so work the connection posted gets done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.await(() -> {
			// a DLNA TV announces itself again, as a TV does now and then: the phone may have started listening late
			if (renderer != null) {
				renderer.getDevice().announce();
			}
			// Host.listed gives a negative index until the TV appears, so await keeps retrying
			// until it does.
			return Host.listed(main.m_conobj, tv) >= 0;
		});
		// The index is looked up again at connect time, and SetConnectDev must report success.
		assertTrue(main.m_conobj.SetConnectDev(Host.listed(main.m_conobj, tv)));
	}

	/** The remote as the hub's controller tile starts it. */
	private ActivityController<RcNewMain> openRemote() {
		// setup() takes the hub through create, start and resume, so its grid listener is ready.
		home = Robolectric.buildActivity(main.class).setup();
		home.get().gridListener.onItemClick(null, null, 1, 1); // the controller tile
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		// The loop skips started intents until it finds RcNewMain; if the list runs out, next is
		// null and the test fails with an exception.
		while (!next.getComponent().getClassName().equals(RcNewMain.class.getName())) {
			next = shadowOf(home.get()).getNextStartedActivity(); // the hub may open media sharing first
		}
		// Builds the remote from the intent the hub started, keeping whatever extras the hub put
		// on it.
		return Robolectric.buildActivity(RcNewMain.class, next).setup();
	}

	private static ServerSocket tvPort(String ip, int port) throws Exception {
		ServerSocket server = new ServerSocket();
		// Address reuse lets a later test bind the same fixed port again while an earlier socket
		// still lingers.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(ip), port));
		// accept() then fails after 5 s instead of hanging when the screen never connects.
		server.setSoTimeout(5000);
		return server;
	}

	/** A finger down at (10, 10), moved to (60, 10) and lifted. */
	private static void drag(View pad) {
		// Idles first, so pending layout and posted work finish before the touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		// All three events share one timestamp; only the x position changes, by 50 px.
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 10, 0));
	}

	@Test
	public void rt49TvGetsItsFourTabsNoMouseBarAndKeyCodes() throws Exception {
		try (TestTv tv = new TestTv()) {
			connected(TestTv.IP, "Test TV");
			// The remote picks its layout from the TV type, so the test waits until the connection
			// has learned RT49.
			Host.await(() -> main.m_conobj.GetTvType() == ApolloService.TV_TYPE.RT49);
			RcNewMain rc = openRemote().get();

			assertEquals(4, ((ViewGroup) rc.findViewById(R.id.vPager)).getChildCount());
			assertEquals(View.GONE, rc.findViewById(R.id.mouse_switch).getVisibility());
			rc.findViewById(R.id.key_tv).performClick();
			// TestTv queues each frame it receives; poll gives null after 3 s, which fails the
			// comparison.
			assertEquals("149>>" + TCL_TRKEYCODE.TR_KEY_TV.ordinal(), tv.frames.poll(3, TimeUnit.SECONDS));
		}
	}

	@Test
	public void dlnaTvGetsTheMt51TabsKeysTextTouchpadAndMotion() throws Exception {
		renderer = MediaRenderer.getInstance(new MediaControlTest.Player());
		remote = RemoteControlledServer.getInstance(RemoteControlledServerTest.LISTENER);
		assertTrue(renderer.startServer());
		remote.start();
		// This TV is found by its UDN rather than by a display name.
		connected(TestTv.IP, renderer.getDevice().getUDN());
		ActivityController<RcNewMain> screen = openRemote();
		RcNewMain rc = screen.get();

		// The DLNA TV falls back to the MT51 layout, which has five pages against RT49's four.
		assertEquals(5, ((ViewGroup) rc.findViewById(R.id.vPager)).getChildCount());
		rc.findViewById(R.id.key_play_record).performClick();
		// One click sends two key messages: a down, then an up.
		assertEquals("key TR_DOWN TR_KEY_REC", RemoteControlledServerTest.tvReceived("key"));
		assertEquals("key TR_UP TR_KEY_REC", RemoteControlledServerTest.tvReceived("key"));

		assertEquals(View.VISIBLE, rc.findViewById(R.id.mouse_switch).getVisibility());
		((EditText) rc.findViewById(R.id.EditTextId)).setText("Hello TV");
		rc.findViewById(R.id.commitId).performClick();
		assertEquals("text Hello TV", RemoteControlledServerTest.tvReceived("text"));

		// no touch and motion service on the TV: the pad still moves the pointer, the motion mode stays off
		CompoundButton touchpad = (CompoundButton) rc.findViewById(R.id.mouse);
		CompoundButton motion = (CompoundButton) rc.findViewById(R.id.gsensor);
		View pad = rc.findViewById(R.id.touch_area);
		// The first click turns the touchpad on; nothing listens on the touch port yet, so the
		// toast appears and the pager is hidden.
		touchpad.performClick();
		assertEquals(rc.getString(R.string.soma_unconnect), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, rc.findViewById(R.id.vPager).getVisibility());
		drag(pad);
		// Even without the touch service, the drag reaches the remote server as a move to the
		// finger's last position, (60, 10).
		assertEquals("touch TR_MOVE 60 10", RemoteControlledServerTest.tvReceived("touch TR_MOVE"));
		// The second click turns the touchpad off, and the toast is reset so the next assertion
		// sees only the motion mode's toast.
		touchpad.performClick();
		ShadowToast.reset();
		motion.performClick();
		assertFalse(motion.isChecked());
		assertEquals(rc.getString(R.string.soma_unconnect), ShadowToast.getTextOfLatestToast());

		// The ports are bound on the IP the app is connected to, so the screen's sockets reach
		// them.
		String ip = main.m_conobj.GetConnectInfo().sDevIp;
		try (ServerSocket touchPort = tvPort(ip, Constant.Socket.TOUCH_PORT);
				ServerSocket sensorPort = tvPort(ip, Constant.Socket.SENSOR_PORT)) {
			// With the touch port now listening, turning the touchpad on again opens a socket to
			// it.
			touchpad.performClick();
			Socket touchTv = touchPort.accept();
			BufferedReader touchIn = new BufferedReader(new InputStreamReader(touchTv.getInputStream()));
			drag(pad);
			// the gesture on the touch port: 50 px right, sensitivity 2
			assertEquals("120100$1210$", touchIn.readLine());
			new PrintWriter(touchTv.getOutputStream(), true).println("OK");

			SensorManager sensors = (SensorManager) rc.getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			// The motion mode needs an accelerometer, so a fake one is registered before it is
			// switched on.
			shadowOf(sensors).addSensor(accelerometer);
			motion.performClick();
			assertTrue(motion.isChecked());
			Socket sensorTv = sensorPort.accept();
			BufferedReader sensorIn = new BufferedReader(new InputStreamReader(sensorTv.getInputStream()));
			// The motion mode sends this line as soon as it connects, before any sensor event
			// arrives.
			assertEquals("1@1@-1@-1@-1@-1@-1@-1@-1@-1@-1@-1@-1@-1@&", sensorIn.readLine());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 })
					.setAccuracy(3).setTimestamp(7).build());
			// Runs 50 ms of main-looper time between the two events, so the sending work runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 4, 5, 6 })
					.setAccuracy(3).setTimestamp(57).build());
			// The record carries the event's three values, the sensor type (1 for the
			// accelerometer), accuracy 3 and timestamp 7. The event stamped 57 appears in no line
			// that is read.
			assertEquals("4@1.0@2.0@3.0@1@3@7@&", sensorIn.readLine());
			// a light sensor reports one value: the other two go as 0
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_LIGHT),
					new float[] { 42 }).setAccuracy(3).setTimestamp(60).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 7, 8, 9 })
					.setAccuracy(3).setTimestamp(110).build());
			// The light record has sensor type 5 and two zero-filled values; it arrives on the
			// same line as the next accelerometer record.
			assertEquals("4@42.0@0.0@0.0@5@3@60@&4@7.0@8.0@9.0@1@3@110@&", sensorIn.readLine());

			// leaving the screen ends both modes: the TV's ports see their streams end
			screen.pause();
			// A read timeout makes a stream that never ends fail the test instead of hanging it.
			touchTv.setSoTimeout(5000);
			while (touchIn.readLine() != null) {
				// a last heartbeat may come as the touchpad stops
			}
			sensorTv.setSoTimeout(5000);
			// null means the app closed its sensor socket.
			assertNull(sensorIn.readLine());
			// Only the accepted sockets need closing here; try-with-resources closes the server
			// sockets.
			touchTv.close();
			sensorTv.close();
		}
	}
}
