/*
 * Stand-in for CyberLink's AV media controller (org.cybergarage.upnp.std.av.controller, not served):
 * a control point on the served core that browses media servers' ContentDirectory over SOAP and stops
 * renderers.
 */
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.std.av.renderer.AVTransport;
import org.cybergarage.upnp.std.av.server.ContentDirectory;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.container.RootNode;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.ParserException;

public class MediaController extends ControlPoint
{
	private int dirCount = 0;

	////////////////////////////////////////////////
	//	Browse
	////////////////////////////////////////////////

	/** The server's root container with its children. */
	public ContainerNode browse(Device dev)
	{
		return browse(dev, "0");
	}

	public ContainerNode browse(Device dev, String objectID)
	{
		return browse(dev, objectID, 0, 0);
	}

	/**
	 * The container objectID with its children from startIndex on, all of them when requestedCount
	 * is 0; null when the device has no ContentDirectory or the Browse fails.
	 */
	public ContainerNode browse(Device dev, String objectID, int startIndex, int requestedCount)
	{
		Service service = (dev == null) ? null : dev.getService(ContentDirectory.SERVICE_TYPE);
		Action action = (service == null) ? null : service.getAction("Browse");
		if (action == null)
			return null;
		action.setArgumentValue("ObjectID", objectID);
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", startIndex);
		action.setArgumentValue("RequestedCount", requestedCount);
		action.setArgumentValue("SortCriteria", "");
		if (action.postControlAction() == false)
			return null;
		try {
			ContainerNode container = new RootNode();
			container.set(UPnP.getXMLParser().parse(action.getArgumentValue("Result")));
			container.setAttribute(ContentNode.ID, objectID);
			dirCount = action.getArgumentIntegerValue("TotalMatches");
			return container;
		}
		catch (ParserException e) {
			Debug.warning(e);
			return null;
		}
	}

	/** The number of children of the container last browsed, as the server counted them. */
	public int browseDirCount()
	{
		return dirCount;
	}

	////////////////////////////////////////////////
	//	Renderer
	////////////////////////////////////////////////

	public boolean stop(Device dev)
	{
		Service service = (dev == null) ? null : dev.getService(AVTransport.SERVICE_TYPE);
		Action action = (service == null) ? null : service.getAction("Stop");
		if (action == null)
			return false;
		action.setArgumentValue("InstanceID", "0");
		return action.postControlAction();
	}

	////////////////////////////////////////////////
	//	Devices
	////////////////////////////////////////////////

	public void removeDevice(String udn)
	{
		super.removeDevice(udn);
	}

	public void clearDeviceList()
	{
		DeviceList devices = getDeviceList();
		for (int n = 0; n < devices.size(); n++)
			removeDevice(devices.getDevice(n));
	}
}
