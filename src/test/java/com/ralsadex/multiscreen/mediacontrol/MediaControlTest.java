package com.ralsadex.multiscreen.mediacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.multiscreen.mediarenderer.MediaPlayInterface;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The phone finds the TV's renderer by SSDP on 127.0.0.1, pushes a file from its media server and drives playback. */
public class MediaControlTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The TV's player: keeps the URL, state, position and volume it is given. */
	public static class Player implements MediaPlayInterface {
		public String url;
		public PLAY_STATE state = PLAY_STATE.STOPPED;
		/**
		 * Changed only by seek and returned as the play position, so the 61000 ms sought comes
		 * back unchanged.
		 */
		long position = 0;
		int volume = 20;

		public void play(String url, int speed) { this.url = url; state = PLAY_STATE.PLAYING; }
		public void stop() { state = PLAY_STATE.STOPPED; }
		public void preparePlay(String type) { }
		public void seek(long time) { position = time; }
		public void pause() { state = PLAY_STATE.PAUSED_PLAYBACK; }
		public void picZoomIn() { }
		public void picZoomOut() { }
		public void picRotateLeft() { }
		public void picRotateRight() { }
		public void setVolume(int volume) { this.volume = volume; }
		public int getVolume() { return volume; }
		public void setMute(boolean mute) { }
		public boolean getMute() { return false; }
		/**
		 * Only these two MIME types are offered, so the support check accepts mp3 and refuses avi.
		 */
		public List<String> getSupportedMediaType() { return Arrays.asList("audio/mpeg", "image/jpeg"); }
		/**
		 * A fixed 180000 ms, three minutes, which the controller must read back as the same
		 * number.
		 */
		public long getMediaDuration() { return 180000; }
		public long getCurPlayPosition() { return position; }
		public PLAY_STATUS getPlayStatus() { return PLAY_STATUS.OK; }
		public PLAY_STATE getPlayState() { return state; }
		public String getCurrentTransportActions() { return "Play,Stop,Pause,Seek"; }
	}

	@Test
	public void phonePushesAFileToTheRendererAndDrivesIt() throws Exception {
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		File song = folder.newFile("song.mp3");
		// Known bytes, read back later from the URL the renderer receives.
		Files.write(song.toPath(), "mp3 bytes".getBytes("UTF-8"));
		Player player = new Player();
		MediaRenderer tv = MediaRenderer.getInstance(player);
		String udn = tv.getUDN();
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		MediaControl phone = new MediaControl(new MediaControl.ControlListener() {
			// Each event is queued as the subscription ID, the variable and its value, so the
			// check below can match the ID against getServiceSid.
			public void onEventNotifyReceived(String svcUdn, long seq, String varName, String value) { events.add(svcUdn + " " + varName + "=" + value); }
			public void onDeviceRemoved(Device dev) { }
			public void onDeviceAdded(Device dev) { }
			public void onDeviceDisconnected(String udn) { }
		});
		MediaServer server = MediaServer.getInstance();
		try {
			assertTrue(tv.startServer());
			assertTrue(server.start());
			assertTrue(phone.startController());

			// found by SSDP, listed as ApolloService lists renderers
			MediaDevice found = null;
			// Polls up to 50 times, 200 ms apart, about 10 s in all, for the renderer with this
			// UDN among the listed renderers.
			for (int n = 0; found == null && n < 50; n++) {
				Thread.sleep(200);
				ArrayList<MediaDevice> renderers = phone.getAllDeviceByDeviceType(MediaControl.DEVICETYPE_MEDIARENDER,
						MediaControl.DEVICE_GET_MODE.LIST);
				for (int i = 0; renderers != null && i < renderers.size(); i++) {
					found = udn.equals(renderers.get(i).getUdn()) ? renderers.get(i) : found;
				}
			}
			assertNotNull(found);
			assertEquals("127.0.0.1", found.getIp());
			assertTrue(phone.isDeviceOnline(udn, 1, 2000));
			// Without this subscription, no TransportState event would reach the queue polled
			// below.
			assertTrue(phone.subscribeRenderer(udn));

			// a Pause before any media is set is answered
			Service avTransport = phone.getDevice(udn).getService("urn:schemas-upnp-org:service:AVTransport:1");
			Action pause = avTransport.getAction("Pause");
			// InstanceID 0 is the default transport instance in UPnP AVTransport.
			pause.setArgumentValue("InstanceID", "0");
			assertTrue(pause.postControlAction());

			// pushed as ApolloService.PlayFile pushes it
			assertTrue(phone.isRendererSupporttedMediaType(udn, "mp3"));
			assertFalse(phone.isRendererSupporttedMediaType(udn, "avi"));
			ArrayList<MediaServerItem> items = server.getLocalItemList(song.getAbsolutePath());
			HashMap<String, String> extra = new HashMap<String, String>();
			extra.put("tcl_extrainfo_remotefilename", "song.mp3");
			// The extra info travels with the server's item list. The URL handed to Player must
			// serve the file's bytes, which the read below checks.
			assertEquals(MediaControl.OPERATION_OK, phone.playWithExtraInfo(server.getUdn(), udn, items, extra));
			try (InputStream in = new URL(player.url).openStream()) {
				assertEquals("mp3 bytes", new String(in.readAllBytes(), "UTF-8"));
			}
			assertEquals(MediaControl.OPERATION_STATE_PLAYING, phone.getPlayState(udn));
			// Skips other events and waits up to 5 s for each one. A 5 s gap ends the loop with
			// null, which fails the assertion.
			String event = events.poll(5, TimeUnit.SECONDS);
			while (event != null && !event.endsWith("TransportState=PLAYING")) {
				event = events.poll(5, TimeUnit.SECONDS);
			}
			assertEquals(phone.getServiceSid(udn) + " TransportState=PLAYING", event);

			// times go over the wire in GMT, and this process's zone stays as it was
			TimeZone zone = TimeZone.getDefault();
			// 61000 ms is 00:01:01. With the default zone nine hours from GMT, a conversion done
			// in local time would be off by nine hours. The check that the ID is still Asia/Tokyo
			// shows the calls did not reset the zone.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			try {
				assertEquals(MediaControl.OPERATION_OK, phone.seek(udn, 61000));
				assertEquals(61000, phone.getCurPlayPosition(udn));
				assertEquals(180000, phone.getMediaDuration(udn));
				assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
			} finally {
				// Restored even on failure, because the default zone is shared by everything else
				// in the JVM.
				TimeZone.setDefault(zone);
			}
			assertEquals(MediaControl.OPERATION_OK, phone.setVolume(udn, 35));
			assertEquals(35, phone.getVolume(udn));
			assertEquals(MediaControl.OPERATION_OK, phone.stop(udn));
			assertEquals(MediaControl.OPERATION_STATE_STOPPED, phone.getPlayState(udn));

			// a server root holding an item is browsed; an item two folders down is played by its ID,
			// also with the renderer's protocol check on
			String rootItem = server.addFileContent("0", song.getAbsolutePath());
			// The controller must discover the server before browse can reach it, so this waits up
			// to 10 s.
			for (int n = 0; phone.getDevice(server.getUdn()) == null && n < 50; n++) {
				Thread.sleep(200);
			}
			ArrayList<MediaServerItem> root = phone.browse(server.getUdn());
			assertEquals(rootItem, root.get(root.size() - 1).getId());
			assertEquals(MediaServerItem.FILE_TYPE.FILE, root.get(root.size() - 1).getType());
			String deep = server.addFileContent(server.addDirectoryContent(server.addDirectoryContent("0", "Music"), "Album"),
					song.getAbsolutePath());
			assertEquals(MediaControl.OPERATION_OK, phone.play(server.getUdn(), udn, deep));
			phone.enableRendererProtocolCheck();
			assertEquals(MediaControl.OPERATION_OK, phone.play(server.getUdn(), udn, deep));

			// a list of two: Next plays the second item, which has no res of its own, at the URI set;
			// Previous plays the first
			Action set = avTransport.getAction("SetAVTransportURI");
			set.setArgumentValue("InstanceID", "0");
			set.setArgumentValue("CurrentURI", "http://127.0.0.1:9/b.mp3");
			// The port 9 URLs are only compared with player.url, and the test never fetches them.
			set.setArgumentValue("CurrentURIMetaData", "<DIDL-Lite><item id=\"1\"><upnp:class>object.item.audioItem</upnp:class>"
					+ "<res>http://127.0.0.1:9/a.mp3</res></item><item id=\"2\"><upnp:class>object.item.audioItem</upnp:class></item></DIDL-Lite>");
			assertTrue(set.postControlAction());
			Action next = avTransport.getAction("Next");
			next.setArgumentValue("InstanceID", "0");
			assertTrue(next.postControlAction());
			assertEquals("http://127.0.0.1:9/b.mp3", player.url);
			Action previous = avTransport.getAction("Previous");
			previous.setArgumentValue("InstanceID", "0");
			assertTrue(previous.postControlAction());
			assertEquals("http://127.0.0.1:9/a.mp3", player.url);

			// a seek mode the renderer does not take is refused with UPnP error 710
			Action seek = avTransport.getAction("Seek");
			seek.setArgumentValue("InstanceID", "0");
			seek.setArgumentValue("Unit", "TRACK_NR");
			seek.setArgumentValue("Target", "2");
			// postControlAction returns false on the error response, and getStatus carries the
			// UPnP code.
			assertFalse(seek.postControlAction());
			assertEquals(710, seek.getStatus().getCode());
		} finally {
			// Stopped in the reverse of start order, controller first.
			phone.stopController();
			server.stop();
			tv.stopServer();
		}
	}
}
