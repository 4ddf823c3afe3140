/*
 * Stand-in for CyberLink's AV ContentDirectory service (not served), on the served core: the media
 * server's object tree, Browse answered over SOAP, and file items served over HTTP, with byte
 * ranges, at the host's current address.
 */
package org.cybergarage.upnp.std.av.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.cybergarage.http.HTTP;
import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.DIDLLite;
import org.cybergarage.upnp.std.av.server.object.Format;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.container.RootNode;
import org.cybergarage.upnp.std.av.server.object.item.file.FileItemNode;

public class ContentDirectory implements ActionListener
{
	public final static String SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";
	public final static int NO_SUCH_OBJECT = 701;
	final static String CONTENT_URI = "/content/";

	/**
	 * Only Browse is declared, unlike CyberLink's ContentDirectory, which also answers Search,
	 * GetSystemUpdateID and the search and sort capability queries.
	 */
	final static String SCPD = "<?xml version=\"1.0\"?>\n"
			+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
			+ "<actionList><action><name>Browse</name><argumentList>"
			+ argument("ObjectID", "in", "A_ARG_TYPE_ObjectID") + argument("BrowseFlag", "in", "A_ARG_TYPE_BrowseFlag")
			+ argument("Filter", "in", "A_ARG_TYPE_Filter") + argument("StartingIndex", "in", "A_ARG_TYPE_Index")
			+ argument("RequestedCount", "in", "A_ARG_TYPE_Count") + argument("SortCriteria", "in", "A_ARG_TYPE_SortCriteria")
			+ argument("Result", "out", "A_ARG_TYPE_Result") + argument("NumberReturned", "out", "A_ARG_TYPE_Count")
			+ argument("TotalMatches", "out", "A_ARG_TYPE_Count") + argument("UpdateID", "out", "A_ARG_TYPE_UpdateID")
			+ "</argumentList></action></actionList><serviceStateTable>"
			+ variable("A_ARG_TYPE_ObjectID", "string") + variable("A_ARG_TYPE_Filter", "string")
			+ variable("A_ARG_TYPE_Index", "ui4") + variable("A_ARG_TYPE_Count", "ui4")
			+ variable("A_ARG_TYPE_SortCriteria", "string") + variable("A_ARG_TYPE_Result", "string")
			+ variable("A_ARG_TYPE_UpdateID", "ui4")
			+ "<stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_BrowseFlag</name><dataType>string</dataType><allowedValueList>"
			+ "<allowedValue>BrowseMetadata</allowedValue><allowedValue>BrowseDirectChildren</allowedValue></allowedValueList>"
			+ "</stateVariable></serviceStateTable></scpd>";

	private MediaServer mediaServer;
	private RootNode rootNode = new RootNode();
	private ArrayList<Format> formats = new ArrayList<Format>();
	private int nextID = 1;
	private int updateID = 0;

	ContentDirectory(MediaServer mediaServer)
	{
		this.mediaServer = mediaServer;
	}

	private static String argument(String name, String direction, String variable)
	{
		return "<argument><name>" + name + "</name><direction>" + direction + "</direction><relatedStateVariable>"
				+ variable + "</relatedStateVariable></argument>";
	}

	private static String variable(String name, String dataType)
	{
		return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + dataType + "</dataType></stateVariable>";
	}

	void addPlugIn(Format format)
	{
		formats.add(format);
	}

	////////////////////////////////////////////////
	//	Objects
	////////////////////////////////////////////////

	private ContentNode find(ContentNode node, String id)
	{
		if (node.getID().equals(id))
			return node;
		for (int n = 0; node.isContainerNode() && n < ((ContainerNode) node).getNContentNodes(); n++) {
			ContentNode found = find(((ContainerNode) node).getContentNode(n), id);
			if (found != null)
				return found;
		}
		return null;
	}

	private boolean add(String parentID, ContentNode node, String upnpClass)
	{
		ContentNode parent = find(rootNode, parentID);
		if (parent == null || parent.isContainerNode() == false)
			return false;
		node.setAttribute(ContentNode.ID, Integer.toString(nextID++));
		node.setAttribute(ContentNode.PARENT_ID, parentID);
		node.setAttribute("restricted", "1");
		node.setUPnPClass(upnpClass);
		((ContainerNode) parent).addContentNode(node);
		updateID++;
		return true;
	}

	synchronized void addDirectory(Directory dir)
	{
		dir.setContentDirectory(this);
		add(rootNode.getID(), dir, "object.container.storageFolder");
	}

	public synchronized String createContainer(String parentID, String title)
	{
		ContainerNode container = new ContainerNode();
		container.setProperty(ContentNode.TITLE, title);
		return add(parentID, container, "object.container") ? container.getID() : null;
	}

	public synchronized FileItemNode createFileItem(String parentID, String path)
	{
		File file = new File(path);
		String mime = null;
		for (int n = 0; mime == null && n < formats.size(); n++)
			mime = formats.get(n).getMimeType(file);
		if (mime == null)
			mime = "application/octet-stream";
		String media = mime.substring(0, mime.indexOf('/'));
		String upnpClass = media.equals("image") ? "object.item.imageItem.photo"
				: media.equals("audio") ? "object.item.audioItem.musicTrack"
				: media.equals("video") ? "object.item.videoItem" : "object.item";
		FileItemNode item = new FileItemNode(file);
		item.setProperty(ContentNode.TITLE, file.getName());
		if (file.isFile() == false || add(parentID, item, upnpClass) == false)
			return null;
		String host = HostInterface.getIPv4Address();
		item.setResource(HostInterface.getHostURL(host, mediaServer.getHTTPPort(), CONTENT_URI + item.getID()),
				"http-get:*:" + mime + ":*");
		item.getFirstResource().setAttribute("size", Long.toString(file.length()));
		return item;
	}

	public synchronized String createItem(String parentID, String path)
	{
		FileItemNode item = createFileItem(parentID, path);
		return (item == null) ? null : item.getID();
	}

	public synchronized void deleteObject(String id)
	{
		ContentNode node = find(rootNode, id);
		ContentNode parent = (node == null) ? null : find(rootNode, node.getAttributeValue(ContentNode.PARENT_ID));
		if (parent != null && parent.isContainerNode()) {
			((ContainerNode) parent).removeContentNode(node);
			updateID++;
		}
	}

	public synchronized void deleteAllObject()
	{
		rootNode = new RootNode();
		updateID++;
	}

	////////////////////////////////////////////////
	//	Browse (SOAP)
	////////////////////////////////////////////////

	public synchronized boolean actionControlReceived(Action action)
	{
		ContentNode node = find(rootNode, action.getArgumentValue("ObjectID"));
		if (node == null) {
			action.setStatus(NO_SUCH_OBJECT, "No such object");
			return false;
		}
		DIDLLite didl = new DIDLLite();
		int total = 1;
		int returned = 1;
		// Filter and SortCriteria are never read, so children come back in their container's list
		// order, unlike CyberLink's ContentDirectory, which sorts them by SortCriteria.
		if ("BrowseDirectChildren".equals(action.getArgumentValue("BrowseFlag"))) {
			ContainerNode container = node.isContainerNode() ? (ContainerNode) node : new ContainerNode();
			int start = action.getArgumentIntegerValue("StartingIndex");
			int count = action.getArgumentIntegerValue("RequestedCount");
			total = container.getNContentNodes();
			int end = (count <= 0) ? total : Math.min(total, start + count);
			for (int n = start; n < end; n++)
				didl.addContentNode(container.getContentNode(n));
			returned = Math.max(0, end - start);
		}
		else
			didl.setContentNode(node);
		action.setArgumentValue("Result", didl.toString());
		action.setArgumentValue("NumberReturned", returned);
		action.setArgumentValue("TotalMatches", total);
		action.setArgumentValue("UpdateID", updateID);
		return true;
	}

	////////////////////////////////////////////////
	//	Content (HTTP)
	////////////////////////////////////////////////

	void contentRequestRecieved(HTTPRequest httpReq)
	{
		ContentNode node;
		synchronized (this) {
			node = find(rootNode, httpReq.getURI().substring(CONTENT_URI.length()));
		}
		if ((node instanceof FileItemNode) == false || ((FileItemNode) node).getFile().isFile() == false) {
			httpReq.returnResponse(HTTPStatus.NOT_FOUND);
			return;
		}
		File file = ((FileItemNode) node).getFile();
		long length = file.length();
		long first = 0;
		long last = length - 1;
		HTTPResponse httpRes = new HTTPResponse();
		httpRes.setStatusCode(HTTPStatus.OK);
		httpRes.setContentType(((FileItemNode) node).getMimeType());
		// The core's HTTPRequest.post does not read "bytes=first-last", so the range is taken here.
		String range = httpReq.getHeaderValue(HTTP.RANGE);
		if (range.matches("bytes=(\\d+-\\d*|-\\d+)")) {
			String[] pos = range.substring(6).split("-", -1);
			first = pos[0].isEmpty() ? length - Long.parseLong(pos[1]) : Long.parseLong(pos[0]);
			if (pos[0].isEmpty() == false && pos[1].isEmpty() == false)
				last = Math.min(last, Long.parseLong(pos[1]));
			if (first < 0 || last < first) {
				httpReq.returnResponse(HTTPStatus.INVALID_RANGE);
				return;
			}
			httpRes.setStatusCode(HTTPStatus.PARTIAL_CONTENT);
			httpRes.setContentRange(first, last, length);
		}
		try (FileInputStream in = new FileInputStream(file)) {
			httpRes.setContentInputStream(in);
			httpReq.getSocket().post(httpRes, first, last - first + 1, httpReq.isHeadRequest());
		}
		catch (IOException e) {
			httpReq.returnResponse(HTTPStatus.INTERNAL_SERVER_ERROR);
		}
	}
}
