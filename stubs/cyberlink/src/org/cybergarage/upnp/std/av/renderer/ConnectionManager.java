/*
 * Stand-in for CyberLink's AV connection manager (not served): the ConnectionManager:1 service of a
 * media renderer and its connections. A renderer that makes no connections of its own has the one
 * connection 0.
 */
package org.cybergarage.upnp.std.av.renderer;

import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.action;
import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.in;
import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.out;
import static org.cybergarage.upnp.std.av.renderer.MediaRenderer.variables;

public class ConnectionManager
{
	public final static String SERVICE_TYPE = "urn:schemas-upnp-org:service:ConnectionManager:1";

	private final static String CONNECTION_ID = "A_ARG_TYPE_ConnectionID";

	final static String SCPD = MediaRenderer.scpd(
			action("GetProtocolInfo", out("Source", "SourceProtocolInfo"), out("Sink", "SinkProtocolInfo"))
			+ action("PrepareForConnection", in("RemoteProtocolInfo", "A_ARG_TYPE_ProtocolInfo"),
					in("PeerConnectionManager", "A_ARG_TYPE_ConnectionManager"), in("PeerConnectionID", CONNECTION_ID),
					in("Direction", "A_ARG_TYPE_Direction"), out("ConnectionID", CONNECTION_ID),
					out("AVTransportID", "A_ARG_TYPE_AVTransportID"), out("RcsID", "A_ARG_TYPE_RcsID"))
			+ action("ConnectionComplete", in("ConnectionID", CONNECTION_ID))
			+ action("GetCurrentConnectionIDs", out("ConnectionIDs", "CurrentConnectionIDs"))
			+ action("GetCurrentConnectionInfo", in("ConnectionID", CONNECTION_ID), out("RcsID", "A_ARG_TYPE_RcsID"),
					out("AVTransportID", "A_ARG_TYPE_AVTransportID"), out("ProtocolInfo", "A_ARG_TYPE_ProtocolInfo"),
					out("PeerConnectionManager", "A_ARG_TYPE_ConnectionManager"), out("PeerConnectionID", CONNECTION_ID),
					out("Direction", "A_ARG_TYPE_Direction"), out("Status", "A_ARG_TYPE_ConnectionStatus")),
			variables("string", "SourceProtocolInfo", "SinkProtocolInfo", "CurrentConnectionIDs", "A_ARG_TYPE_ProtocolInfo",
					"A_ARG_TYPE_ConnectionManager", "A_ARG_TYPE_Direction", "A_ARG_TYPE_ConnectionStatus")
			+ variables("i4", CONNECTION_ID, "A_ARG_TYPE_AVTransportID", "A_ARG_TYPE_RcsID"));

	// Media comes in over AVTransport and RenderingControl instance 0, from no peer.
	private ConnectionInfo connection = new ConnectionInfo(0, 0, 0, "", -1, "Input", "OK");

	/** The connection of this ID, or null when there is none. */
	public ConnectionInfo getConnectionInfo(int id)
	{
		return (id == connection.getID()) ? connection : null;
	}
}
