/*
 * Stand-in for CyberLink's AV root container (not served): object "0" of a content directory, or the
 * DIDL-Lite document of a Browse result after set(Node).
 */
package org.cybergarage.upnp.std.av.server.object.container;

public class RootNode extends ContainerNode
{
	public RootNode()
	{
		setAttribute(ID, "0");
		setAttribute(PARENT_ID, "-1");
		setProperty(TITLE, "root");
		setUPnPClass("object.container");
	}
}
