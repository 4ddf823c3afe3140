/*
 * Stand-in for CyberLink's AV object model (org.cybergarage.upnp.std.av, not served), written from the
 * app's callers on top of the served core's xml.Node: one DIDL-Lite object, its properties as child
 * elements.
 */
package org.cybergarage.upnp.std.av.server.object;

import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;
import org.cybergarage.xml.Node;

public class ContentNode extends Node
{
	public final static String ID = "id";
	public final static String PARENT_ID = "parentID";
	public final static String TITLE = "dc:title";
	public final static String UPNP_CLASS = "upnp:class";

	public String getID()
	{
		return getAttributeValue(ID);
	}

	public Node getProperty(String name)
	{
		return getNode(name);
	}

	public void setProperty(String name, String value)
	{
		setNode(name, value);
	}

	public String getTitle()
	{
		return getNodeValue(TITLE);
	}

	public void setUPnPClass(String value)
	{
		setNode(UPNP_CLASS, value);
	}

	public boolean isItemNode()
	{
		return this instanceof ItemNode;
	}

	public boolean isContainerNode()
	{
		return this instanceof ContainerNode;
	}

	/**
	 * Becomes a copy of the element, e.g. one parsed from DIDL-Lite: item, container and res children
	 * become ItemNode, ContainerNode and ResourceNode.
	 */
	public void set(Node node)
	{
		removeAllNodes();
		while (0 < getNAttributes())
			removeAttribute(getAttribute(0));
		setName(node.getName());
		setValue(node.getValue());
		for (int n = 0; n < node.getNAttributes(); n++)
			setAttribute(node.getAttribute(n).getName(), node.getAttribute(n).getValue());
		for (int n = 0; n < node.getNNodes(); n++) {
			Node child = node.getNode(n);
			ContentNode copy = child.isName(ItemNode.NAME) ? new ItemNode()
					: child.isName(ContainerNode.NAME) ? new ContainerNode()
					: child.isName(ResourceNode.NAME) ? new ResourceNode() : new ContentNode();
			copy.set(child);
			addChild(copy);
		}
	}

	protected void addChild(ContentNode child)
	{
		addNode(child);
	}
}
