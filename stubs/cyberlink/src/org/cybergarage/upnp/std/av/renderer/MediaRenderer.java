/*
 * Stand-in for CyberLink's AV media renderer (org.cybergarage.upnp.std.av.renderer, not served): a
 * MediaRenderer:1 device on the served core (SSDP, SOAP, GENA, HTTP) whose AVTransport,
 * RenderingControl and ConnectionManager services declare the actions and state variables the app's
 * renderer answers through its action listener; AVTransport's LastChange is evented.
 */
package org.cybergarage.upnp.std.av.renderer;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.util.Debug;

public class MediaRenderer extends Device
{
	public final static String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	public final static String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

	private final static String DESCRIPTION = "<?xml version=\"1.0\"?>\n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
			+ "<device><deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>Media Renderer</friendlyName>"
			+ "<manufacturer>CyberGarage</manufacturer><modelName>Media Renderer</modelName><serviceList>"
			+ service(AVTransport.SERVICE_TYPE, "AVTransport") + service(RENDERING_CONTROL, "RenderingControl")
			+ service(ConnectionManager.SERVICE_TYPE, "ConnectionManager") + "</serviceList></device></root>";

	private final static String INSTANCE_ID = in("InstanceID", "A_ARG_TYPE_InstanceID");
	private final static String CHANNEL = in("Channel", "A_ARG_TYPE_Channel");

	/**
	 * RenderingControl gets only this declared SCPD and no handler object of its own, unlike
	 * CyberLink's MediaRenderer, which has a RenderingControl class that answers these actions.
	 */
	private final static String RENDERING_CONTROL_SCPD = scpd(
			action("ListPresets", INSTANCE_ID, out("CurrentPresetNameList", "PresetNameList"))
			+ action("SelectPreset", INSTANCE_ID, in("PresetName", "A_ARG_TYPE_PresetName"))
			+ action("GetMute", INSTANCE_ID, CHANNEL, out("CurrentMute", "Mute"))
			+ action("SetMute", INSTANCE_ID, CHANNEL, in("DesiredMute", "Mute"))
			+ action("GetVolume", INSTANCE_ID, CHANNEL, out("CurrentVolume", "Volume"))
			+ action("SetVolume", INSTANCE_ID, CHANNEL, in("DesiredVolume", "Volume"))
			+ action("ZoomIn", INSTANCE_ID) + action("ZoomOut", INSTANCE_ID)
			+ action("RotateLeft", INSTANCE_ID) + action("RotateRight", INSTANCE_ID),
			variables("string", "PresetNameList", "A_ARG_TYPE_PresetName", "A_ARG_TYPE_Channel")
			+ variables("boolean", "Mute") + variables("ui2", "Volume") + variables("ui4", "A_ARG_TYPE_InstanceID"));

	private AVTransport avTransport;
	private ConnectionManager connectionManager = new ConnectionManager();
	private boolean running = false;

	public MediaRenderer()
	{
		try {
			loadDescription(DESCRIPTION);
			getService(AVTransport.SERVICE_TYPE).loadSCPD(AVTransport.SCPD);
			getService(RENDERING_CONTROL).loadSCPD(RENDERING_CONTROL_SCPD);
			getService(ConnectionManager.SERVICE_TYPE).loadSCPD(ConnectionManager.SCPD);
		}
		catch (InvalidDescriptionException e) {
			Debug.warning(e);
		}
		avTransport = new AVTransport(getService(AVTransport.SERVICE_TYPE));
	}

	public AVTransport getAVTransport()
	{
		return avTransport;
	}

	public ConnectionManager getConnectionManager()
	{
		return connectionManager;
	}

	/** The device node's funCode element, which control points read (Device.getFunCode). */
	public void setFunCode(String value)
	{
		getDeviceNode().setNode("funCode", value);
	}

	public void setClientType(String value)
	{
		getDeviceNode().setNode("clientType", value);
	}

	public String getClientType()
	{
		return getDeviceNode().getNodeValue("clientType");
	}

	////////////////////////////////////////////////
	//	start/stop
	////////////////////////////////////////////////

	public boolean start()
	{
		running = super.start();
		return running;
	}

	public boolean stop()
	{
		running = false;
		return super.stop();
	}

	public boolean isRunning()
	{
		return running;
	}

	////////////////////////////////////////////////
	//	Service descriptions
	////////////////////////////////////////////////

	private static String service(String type, String name)
	{
		return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name
				+ "</serviceId><SCPDURL>/" + name + "/scpd.xml</SCPDURL><controlURL>/" + name
				+ "/control</controlURL><eventSubURL>/" + name + "/event</eventSubURL></service>";
	}

	static String scpd(String actions, String variables)
	{
		return "<?xml version=\"1.0\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major>"
				+ "<minor>0</minor></specVersion><actionList>" + actions + "</actionList><serviceStateTable>" + variables
				+ "</serviceStateTable></scpd>";
	}

	static String action(String name, String... arguments)
	{
		return "<action><name>" + name + "</name><argumentList>" + String.join("", arguments) + "</argumentList></action>";
	}

	static String in(String name, String variable)
	{
		return argument(name, "in", variable);
	}

	static String out(String name, String variable)
	{
		return argument(name, "out", variable);
	}

	private static String argument(String name, String direction, String variable)
	{
		return "<argument><name>" + name + "</name><direction>" + direction + "</direction><relatedStateVariable>"
				+ variable + "</relatedStateVariable></argument>";
	}

	/** Unevented state variables of one data type. */
	static String variables(String dataType, String... names)
	{
		String variables = "";
		for (String name : names)
			variables += "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + dataType + "</dataType></stateVariable>";
		return variables;
	}

	/** An unevented string state variable that takes only these values. */
	static String allowed(String name, String... values)
	{
		return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>string</dataType><allowedValueList><allowedValue>"
				+ String.join("</allowedValue><allowedValue>", values) + "</allowedValue></allowedValueList></stateVariable>";
	}
}
