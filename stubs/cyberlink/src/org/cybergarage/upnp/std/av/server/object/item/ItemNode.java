/*
 * Stand-in for CyberLink's AV item object (not served): a DIDL-Lite item whose res children are its
 * resources.
 */
package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ItemNode extends ContentNode
{
	public final static String NAME = "item";

	public ItemNode()
	{
		setName(NAME);
	}

	public void setResource(String url, String protocolInfo)
	{
		ResourceNode res = getFirstResource();
		if (res == null) {
			res = new ResourceNode();
			addNode(res);
		}
		res.setValue(url);
		res.setAttribute(ResourceNode.PROTOCOL_INFO, protocolInfo);
	}

	public ResourceNode getFirstResource()
	{
		for (int n = 0; n < getNNodes(); n++) {
			if (getNode(n) instanceof ResourceNode)
				return (ResourceNode) getNode(n);
		}
		return null;
	}

	/**
	 * Adds a res element; one whose URL the item already holds is not added twice.
	 */
	public void addResourceNode(ResourceNode res)
	{
		if (res.isName(ResourceNode.NAME) == false)
			return;
		for (int n = 0; n < getNNodes(); n++) {
			if (getNode(n) instanceof ResourceNode && res.getURL().equals(getNode(n).getValue()))
				return;
		}
		addNode(res);
	}

	/**
	 * The MIME type of the first resource: the third field of its protocolInfo.
	 */
	public String getMimeType()
	{
		ResourceNode res = getFirstResource();
		if (res == null)
			return null;
		String[] protocolInfo = res.getAttributeValue(ResourceNode.PROTOCOL_INFO).split(":");
		return (protocolInfo.length < 3) ? null : protocolInfo[2];
	}
}
