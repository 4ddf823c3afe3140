package com.ralsadex.multiscreen.controlledserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralsadex.multiscreen.controller.RemoteController;

import tcl.smart.connectapi.IpMessageConst.TCL_TREVENTACTION;
import tcl.smart.connectapi.IpMessageConst.TCL_TRKEYCODE;
import tcl.smart.connectapi.RemoteConnect;

/** The TV's controlled server on TCP 4123, driven by the phone's own clients on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlledServerTest {
	// The server is one per process and keeps the listener it was first given (other test classes use this one too).
	public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/**
	 * Each callback adds one line to received, so a test checks what the TV got, in order, as
	 * strings.
	 */
	public static final RemoteControlledListener LISTENER = new RemoteControlledListener() {
		public void onKeyAction(TCL_TREVENTACTION eventAction, TCL_TRKEYCODE keyCode) { received.add("key " + eventAction + " " + keyCode); }
		public void onTouchAction(TCL_TREVENTACTION eventAction, int x, int y) { received.add("touch " + eventAction + " " + x + " " + y); }
		public void onTextInputAction(String text) { received.add("text " + text); }
		public void onApplicationRequest(String app, String extra, boolean flag) { received.add("app " + app + " " + extra + " " + flag); }
		public void onSendBinaryData(byte[] data, String fileName, String extra) { received.add("file " + fileName + " " + extra + " " + Arrays.toString(data)); }
		public void onSendCommand(String name, String value, String extra) { received.add("command " + name + " " + value + " " + extra); }
		public void onControllerDisconnected() { received.add("disconnected"); }
	};

	/** The next thing the TV's controlled server got that starts so (the server and its listener are shared). */
	public static String tvReceived(String start) throws Exception {
		// Lines that do not start with the given prefix are dropped. The result is null once 3 s
		// pass with nothing new.
		String received = RemoteControlledServerTest.received.poll(3, TimeUnit.SECONDS);
		while (received != null && !received.startsWith(start)) {
			received = RemoteControlledServerTest.received.poll(3, TimeUnit.SECONDS);
		}
		return received;
	}

	private String next() throws InterruptedException {
		// This is null when nothing arrives within 3 s, which fails the assertEquals that follows.
		return received.poll(3, TimeUnit.SECONDS);
	}

	@Test
	public void phoneDrivesTheTvOverTcp4123() throws Exception {
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		RemoteControlledServer tv = RemoteControlledServer.getInstance(LISTENER);
		tv.start();
		try {
			RemoteConnect phone = new RemoteConnect("127.0.0.1");
			assertTrue(phone.Connect());

			// Only the press is sent, so one line comes back.
			assertTrue(phone.sendKeyAction(TCL_TREVENTACTION.TR_DOWN, TCL_TRKEYCODE.TR_KEY_VOL_UP));
			assertEquals("key TR_DOWN TR_KEY_VOL_UP", next());
			// The ampersand and angle brackets must survive the XML round trip unchanged.
			assertTrue(phone.sendTextInput("Hello & <TV>"));
			assertEquals("text Hello & <TV>", next());
			Thread.sleep(20); // a move within 15 ms of the client's start is dropped
			assertTrue(phone.sendTouchAction(TCL_TREVENTACTION.TR_MOVE, 120, -35));
			assertEquals("touch TR_MOVE 120 -35", next());

			// the TV's <response> reply, and the heartbeat
			assertEquals("true", phone.sendCommand("CMD_SEND_RMC_NAME", "Phone", ""));
			assertEquals("command CMD_SEND_RMC_NAME Phone ", next());
			assertTrue(phone.isDeviceConnected());

			phone.Disconnect();
			// Disconnect reaches the listener as onControllerDisconnected.
			assertEquals("disconnected", next());
		} finally {
			tv.stop();
		}
	}

	@Test
	public void eachDocumentIsTakenOnceHoweverTheReadsCut() throws Exception {
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		RemoteControlledServer tv = RemoteControlledServer.getInstance(LISTENER);
		tv.start();
		// The queue is shared with other tests, and lines they left would shift every next().
		received.clear();
		Socket phone = new Socket("127.0.0.1", 4123);
		try {
			OutputStream out = phone.getOutputStream();
			String key = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><action name=\"setKey\" eventAction=\"%s\" keyCode=\"TR_KEY_OK\" /></root>";
			// Two whole documents in one write must give two key lines.
			out.write((String.format(key, "TR_DOWN") + String.format(key, "TR_UP")).getBytes("UTF-8"));
			out.flush();
			String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><action name=\"sendText\" text=\"in two\" /></root>";
			// The text document is cut at character 60 with a pause in between, so the server
			// first reads half a document. It must wait for the rest rather than drop it or take
			// it twice.
			out.write(text.substring(0, 60).getBytes("UTF-8"));
			out.flush();
			Thread.sleep(200);
			out.write(text.substring(60).getBytes("UTF-8"));
			out.flush();
			assertEquals("key TR_DOWN TR_KEY_OK", next());
			assertEquals("key TR_UP TR_KEY_OK", next());
			assertEquals("text in two", next());
			// Closing the socket is seen as the controller going away. The close in finally then
			// does nothing.
			phone.close();
			assertEquals("disconnected", next());
		} finally {
			phone.close();
			tv.stop();
		}
	}

	@Test
	public void remoteControllerFindsTheTvBySsdpAndDrivesIt() throws Exception {
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		RemoteControlledServer tv = RemoteControlledServer.getInstance(LISTENER);
		tv.start();
		// The device is started too, so that SSDP can find it.
		assertTrue(tv.getDevice().start());
		String udn = tv.getDevice().getUDN();
		// a destroyed controller is not handed out again: its key timer is gone
		RemoteController.getInstance().destroyController();
		RemoteController phone = RemoteController.getInstance();
		try {
			// found by SSDP and picked out by its UDN; the phone connects to the address the TV answered from
			// (a pointer move within 500 ms of the controller's start would be dropped)
			assertTrue(phone.startController());
			boolean found = false;
			// Up to 20 tries half a second apart, about 10 s in all.
			for (int n = 0; !found && n < 20; n++) {
				Thread.sleep(500);
				found = phone.enterRemoteServer(udn);
			}
			assertTrue(found);
			// Cleared after connecting, so only the lines from the steps below are compared.
			received.clear();

			assertTrue(phone.sendKeyAction(TCL_TREVENTACTION.TR_DOWN, TCL_TRKEYCODE.TR_KEY_OK));
			assertEquals("key TR_DOWN TR_KEY_OK", next());
			assertTrue(phone.sendTouchAction(TCL_TREVENTACTION.TR_MOVE, 15, -7));
			assertEquals("touch TR_MOVE 15 -7", next());
			// The drop shows in the next assertion, where the text line comes first.
			assertTrue(phone.sendTouchAction(TCL_TREVENTACTION.TR_MOVE, 16, -8)); // within 500 ms of the last move sent: dropped
			assertTrue(phone.sendTextInput("Hi <TV>"));
			assertEquals("text Hi <TV>", next());
			// Every byte value from 0 to 255 appears once, to check that binary data arrives
			// unchanged.
			byte[] file = new byte[256];
			for (int i = 0; i < file.length; i++) {
				file[i] = (byte) i;
			}
			assertTrue(phone.sendBinaryData(file, "photo.jpg", "show"));
			assertEquals("file photo.jpg show " + Arrays.toString(file), next());
			// Flag 1 arrives as true.
			assertTrue(phone.sendApplicationRequest("browser", 1, "start"));
			assertEquals("app browser start true", next());
			// combined keys go out together on the next tick, and the TV takes each
			phone.enableKeyCombined(true);
			assertTrue(phone.sendKeyAction(TCL_TREVENTACTION.TR_DOWN, TCL_TRKEYCODE.TR_KEY_UP));
			assertTrue(phone.sendKeyAction(TCL_TREVENTACTION.TR_DOWN, TCL_TRKEYCODE.TR_KEY_DOWN));
			assertTrue(phone.sendKeyAction(TCL_TREVENTACTION.TR_DOWN, TCL_TRKEYCODE.TR_KEY_LEFT));
			assertEquals("key TR_DOWN TR_KEY_UP", next());
			assertEquals("key TR_DOWN TR_KEY_DOWN", next());
			assertEquals("key TR_DOWN TR_KEY_LEFT", next());
			phone.disconnectRemoteServer();
			assertEquals("disconnected", next());
		} finally {
			// Destroyed in finally so that no later test is handed this controller.
			phone.destroyController();
			tv.getDevice().stop();
			tv.stop();
		}
	}
}
