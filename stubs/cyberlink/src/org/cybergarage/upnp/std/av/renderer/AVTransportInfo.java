/*
 * Stand-in for CyberLink's AV transport info (not served): the media set on one transport instance.
 */
package org.cybergarage.upnp.std.av.renderer;

public class AVTransportInfo
{
	private int instanceID = 0;
	private String uri = "";
	private String uriMetaData = "";

	public void setInstanceID(int instanceID)
	{
		this.instanceID = instanceID;
	}

	public void setURI(String uri)
	{
		this.uri = uri;
	}

	public String getURI()
	{
		return uri;
	}

	public void setURIMetaData(String uriMetaData)
	{
		this.uriMetaData = uriMetaData;
	}

	public String getURIMetaData()
	{
		return uriMetaData;
	}
}
