/*
 * Stand-in for CyberLink's AV resource (not served): a DIDL-Lite res element, its URL as value.
 */
package org.cybergarage.upnp.std.av.server.object.item;

import org.cybergarage.upnp.std.av.server.object.ContentNode;

public class ResourceNode extends ContentNode
{
	public final static String NAME = "res";
	public final static String PROTOCOL_INFO = "protocolInfo";

	public ResourceNode()
	{
		setName(NAME);
	}

	public String getURL()
	{
		return getValue();
	}
}
