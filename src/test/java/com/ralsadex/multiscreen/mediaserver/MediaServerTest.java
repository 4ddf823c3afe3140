/*
 * Checks end to end that the phone's UPnP media server exposes a temporary folder's files, with
 * the interface property set to loopback. The server lists the folder locally. A separate
 * ControlPoint finds the device by its UDN and browses the items' parent container with the
 * ContentDirectory Browse action. It then fetches the first item's resource URL whole and by byte
 * range, and expects NO_SUCH_OBJECT for an unknown ID. Both stacks are stopped in the finally
 * block, so a failed assert does not leave them running.
 */
package com.ralsadex.multiscreen.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.std.av.server.ContentDirectory;
import org.cybergarage.xml.Node;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The phone's media server on 127.0.0.1 shares a folder: a control point finds it, browses it and fetches a file. */
public class MediaServerTest {
	/**
	 * Each test gets a fresh directory that is deleted afterwards, so shared files from one run
	 * never show up in another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Sends a GET, with a Range header only when range is non-null, and asserts the status before
	 * reading. It returns the body as UTF-8, and on a 206 that body is only the requested slice.
	 */
	private static String get(String url, String range, int status) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			http.setRequestProperty("Range", range);
		}
		assertEquals(status, http.getResponseCode());
		try (InputStream in = http.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void sharedFolderIsBrowsedAndServed() throws Exception {
		System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		Files.write(folder.newFile("a.mp3").toPath(), "first file".getBytes("UTF-8"));
		Files.write(folder.newFile("b.jpg").toPath(), "second".getBytes("UTF-8"));
		MediaServer server = MediaServer.getInstance();
		ControlPoint tv = new ControlPoint();
		try {
			assertTrue(tv.start());
			assertTrue(server.start());
			// The folder's two files come back as items; the first item's parentID is used below
			// as the container to browse.
			List<MediaServerItem> items = server.getLocalItemList(folder.getRoot().getAbsolutePath());
			assertEquals(2, items.size());

			Device found = null;
			// Polls up to 50 times at 200 ms, so discovery gets about 10 seconds before
			// assertNotNull fails.
			for (int n = 0; found == null && n < 50; n++) {
				Thread.sleep(200);
				found = tv.getDevice(server.getUdn());
			}
			assertNotNull(found);
			Action browse = found.getService(ContentDirectory.SERVICE_TYPE).getAction("Browse");
			// Browsing the parent's direct children must give exactly the two files as DIDL item
			// nodes, a.mp3 first and b.jpg second.
			browse.setArgumentValue("ObjectID", items.get(0).getItemNode().getAttributeValue("parentID"));
			browse.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
			browse.setArgumentValue("Filter", "*");
			browse.setArgumentValue("StartingIndex", "0");
			// A RequestedCount of 0 asks for all children, as the UPnP ContentDirectory Browse
			// action defines it.
			browse.setArgumentValue("RequestedCount", "0");
			browse.setArgumentValue("SortCriteria", "");
			assertTrue(browse.postControlAction());
			Node didl = UPnP.getXMLParser().parse(browse.getArgumentValue("Result"));
			assertEquals(2, didl.getNNodes());
			assertEquals("item", didl.getNode(0).getName());
			assertEquals("a.mp3", didl.getNode(0).getNodeValue("dc:title"));
			assertEquals("b.jpg", didl.getNode(1).getNodeValue("dc:title"));

			String url = didl.getNode(0).getNodeValue("res");
			assertTrue(url, url.startsWith("http://127.0.0.1:"));
			assertEquals("first file", get(url, null, 200));
			// The range is inclusive, so bytes 1 to 3 of "first file" are "irs", answered with 206
			// Partial Content.
			assertEquals("irs", get(url, "bytes=1-3", 206));

			// The same action is reused with an unknown ID: postControlAction returns false and
			// the control status carries ContentDirectory's NO_SUCH_OBJECT code.
			browse.setArgumentValue("ObjectID", "no-such-object");
			assertFalse(browse.postControlAction());
			assertEquals(ContentDirectory.NO_SUCH_OBJECT, browse.getControlStatus().getCode());
		} finally {
			tv.stop();
			server.stop();
		}
	}
}
