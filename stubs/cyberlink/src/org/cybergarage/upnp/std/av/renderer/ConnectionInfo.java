/*
 * Stand-in for CyberLink's AV connection info (not served): one connection of a connection manager.
 */
package org.cybergarage.upnp.std.av.renderer;

public class ConnectionInfo
{
	private int id;
	private int rcsID;
	private int avTransportID;
	private String peerConnectionManager;
	private int peerConnectionID;
	private String direction;
	private String status;

	public ConnectionInfo(int id, int rcsID, int avTransportID, String peerConnectionManager, int peerConnectionID,
			String direction, String status)
	{
		this.id = id;
		this.rcsID = rcsID;
		this.avTransportID = avTransportID;
		this.peerConnectionManager = peerConnectionManager;
		this.peerConnectionID = peerConnectionID;
		this.direction = direction;
		this.status = status;
	}

	public int getID()
	{
		return id;
	}

	public int getRcsID()
	{
		return rcsID;
	}

	public int getAVTransportID()
	{
		return avTransportID;
	}

	public String getPeerConnectionManager()
	{
		return peerConnectionManager;
	}

	public int getPeerConnectionID()
	{
		return peerConnectionID;
	}

	public String getDirection()
	{
		return direction;
	}

	public String getStatus()
	{
		return status;
	}
}
