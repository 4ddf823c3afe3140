/*
 * Stand-in for CyberLink's AV container object (not served): a DIDL-Lite container whose child objects
 * are kept beside its properties, so that it is written without them.
 */
package org.cybergarage.upnp.std.av.server.object.container;

import java.util.ArrayList;

import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.xml.Node;

public class ContainerNode extends ContentNode
{
	public final static String NAME = "container";

	private ArrayList<ContentNode> contentNodes = new ArrayList<ContentNode>();

	public ContainerNode()
	{
		setName(NAME);
	}

	public int getNContentNodes()
	{
		return contentNodes.size();
	}

	public int getChildCount()
	{
		return getNContentNodes();
	}

	public ContentNode getContentNode(int n)
	{
		return contentNodes.get(n);
	}

	public void addContentNode(ContentNode node)
	{
		contentNodes.add(node);
	}

	public void removeContentNode(ContentNode node)
	{
		contentNodes.remove(node);
	}

	public void set(Node node)
	{
		contentNodes.clear();
		super.set(node);
	}

	protected void addChild(ContentNode child)
	{
		if (child.isItemNode() || child.isContainerNode())
			addContentNode(child);
		else
			addNode(child);
	}
}
