/*
 * Stand-in for CyberLink's AV media server (org.cybergarage.upnp.std.av.server, not served): a
 * MediaServer:1 device on the served core (SSDP, SOAP, HTTP) whose ContentDirectory lists the shared
 * directories and serves their files.
 */
package org.cybergarage.upnp.std.av.server;

import java.util.ArrayList;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.std.av.server.object.Format;
import org.cybergarage.util.Debug;

public class MediaServer extends Device
{
	public final static String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";

	/**
	 * The description lists only ContentDirectory, unlike CyberLink's MediaServer, which also
	 * offers a ConnectionManager service.
	 */
	private final static String DESCRIPTION = "<?xml version=\"1.0\"?>\n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
			+ "<device><deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>Media Server</friendlyName>"
			+ "<manufacturer>CyberGarage</manufacturer><modelName>Media Server</modelName><serviceList><service>"
			+ "<serviceType>" + ContentDirectory.SERVICE_TYPE + "</serviceType><serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
			+ "<SCPDURL>/ContentDirectory/scpd.xml</SCPDURL><controlURL>/ContentDirectory/control</controlURL>"
			+ "<eventSubURL>/ContentDirectory/event</eventSubURL></service></serviceList></device></root>";

	private ContentDirectory contentDirectory = new ContentDirectory(this);
	private ArrayList<Directory> directories = new ArrayList<Directory>();
	private boolean running = false;

	public MediaServer()
	{
		try {
			loadDescription(DESCRIPTION);
			Service service = getService(ContentDirectory.SERVICE_TYPE);
			service.loadSCPD(ContentDirectory.SCPD);
			service.setActionListener(contentDirectory);
		}
		catch (InvalidDescriptionException e) {
			Debug.warning(e);
		}
	}

	public void addPlugIn(Format format)
	{
		contentDirectory.addPlugIn(format);
	}

	public ContentDirectory getContentDirectory()
	{
		return contentDirectory;
	}

	////////////////////////////////////////////////
	//	Directories
	////////////////////////////////////////////////

	/** Adds the directory under the root and scans it at once. */
	public void addContentDirectory(Directory dir)
	{
		directories.add(dir);
		contentDirectory.addDirectory(dir);
		dir.update();
	}

	/** Removes the directories of this name. */
	public void removeContentDirectory(String name)
	{
		for (int n = directories.size() - 1; 0 <= n; n--) {
			if (directories.get(n).getTitle().equals(name))
				contentDirectory.deleteObject(directories.remove(n).getID());
		}
	}

	public int getNContentDirectories()
	{
		return directories.size();
	}

	public Directory getContentDirectory(int n)
	{
		return directories.get(n);
	}

	/** Rescans every directory. */
	public void update()
	{
		for (int n = 0; n < directories.size(); n++)
			directories.get(n).update();
	}

	////////////////////////////////////////////////
	//	start/stop
	////////////////////////////////////////////////

	public boolean start()
	{
		running = super.start();
		return running;
	}

	public boolean stop()
	{
		running = false;
		return super.stop();
	}

	public boolean isRunning()
	{
		return running;
	}

	public void httpRequestRecieved(HTTPRequest httpReq)
	{
		String uri = httpReq.getURI();
		if (uri != null && uri.startsWith(ContentDirectory.CONTENT_URI))
			contentDirectory.contentRequestRecieved(httpReq);
		else
			super.httpRequestRecieved(httpReq);
	}
}
