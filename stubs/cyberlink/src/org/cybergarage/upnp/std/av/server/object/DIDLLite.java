/*
 * Stand-in for CyberLink's DIDL-Lite writer (not served): a DIDL-Lite document of content nodes, each
 * property written as an escaped element.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.ArrayList;

public class DIDLLite
{
	private ArrayList<ContentNode> contentNodes = new ArrayList<ContentNode>();

	public void setContentNode(ContentNode node)
	{
		contentNodes.clear();
		contentNodes.add(node);
	}

	public void addContentNode(ContentNode node)
	{
		contentNodes.add(node);
	}

	public String toString()
	{
		StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">\n");
		for (ContentNode node : contentNodes)
			didl.append(node.toString());
		return didl.append("</DIDL-Lite>").toString();
	}
}
