/*
 * A single server object runs a UPnP device built from fixed description text, plus a QuickServer
 * on port 4123 whose connections are handled by RemoteCommandHandler. That handler passes each
 * complete XML document to queueMessage, unless start has not run or stop has cleared mIsRunning,
 * in which case it closes the connection. A worker thread created in the constructor takes the
 * documents in FIFO order and parses each with SAX. Attribute values are stored in static fields,
 * and the attribute "name" picks which listener method runs. Call getInstance first, then start.
 */
package com.ralsadex.multiscreen.controlledserver;

import com.ralsadex.multiscreen.devicemanager.DeviceMannagerInterface;
import com.ralsadex.multiscreen.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.quickserver.net.server.DataMode;
import org.quickserver.net.server.DataType;
import org.quickserver.net.server.QuickServer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tcl.smart.connectapi.IpMessageConst;

/**
 * The class to maintain the controlled server.
 * 
 */
public class RemoteControlledServer implements DeviceMannagerInterface {
	private static QuickServer mServer;
	/**
	 * These statics are never reset, so a command that omits an attribute reuses the value from an
	 * earlier message. For example, a sendApplication without flag keeps the last flag seen.
	 */
	private static String mText = null;
	private static String mName = null;
	private static String mData = null;
	private static String mCommandName = null;
	private static String mCommandValue = null;
	private static String mKeyCode = null;
	private static int mX;
	private static int mY;
	private static String mEventAction = null;
	private static String mApplicationName = null;
	private static String mExtra = null;
	private static String mFileName = null;
	private static boolean mFlag = false;
	/**
	 * Set by the first getInstance call only; later calls return it and ignore their listener
	 * argument.
	 */
	private static RemoteControlledServer remoteControlledServer = null;
	private static Device mDevice;
	/**
	 * FIFO queue of raw XML documents, filled by queueMessage and drained by the worker thread;
	 * every access is guarded by the list's own monitor.
	 */
	private static LinkedList<String> msgList;
	private static Thread mThread;
	/**
	 * QuickServer is given this class name rather than an instance, so it creates the command
	 * handler itself.
	 */
	private String mCommandHandlerClass = "com.ralsadex.multiscreen.controlledserver.RemoteCommandHandler";
	private String mServerName = "AcmeSocketServer";
	/**
	 * Appears only inside the description text; the constructor later replaces the UDN with a
	 * random one.
	 */
	private final static String mSsdpUDN = "uuid:1235d79d-8a57-438d-9726-d82de6e982a1";
	
	/**
	 * The serviceType here must equal the string the constructor passes to getService, or no
	 * service is found to load the SCPD into.
	 */
	private final static String mDescription = "<?xml version=\"1.0\" encoding=\"utf-8\"?>                                   \n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">                             \n"
			+ " \t<specVersion>                                                           \n"
			+ " \t\t<major>1</major>                                                    \n"
			+ " \t\t<minor>0</minor>                                                    \n"
			+ " \t</specVersion>                                                          \n"
			+ " \t<device>                                                                \n"
			+ " \t\t<deviceType>urn:schemas-upnp-org:device:tclRemoteServer:1</deviceType>                   \n"
			+ " \t\t<friendlyName>ACME REMOTE SERVER</friendlyName>            \n"
			+ " \t\t<manufacturer>acme</manufacturer>                                    \n"
			+ " \t\t<manufacturerURL>http://www.acme.example</manufacturerURL>       \n"
			+ " \t\t<modelDescription>ACME UPnP RemoteServer Device</modelDescription>  \n"
			+ " \t\t<modelName>TV</modelName>                                           \n"
			+ " \t\t<modelNumber>1.0</modelNumber>                                      \n"
			+ " \t\t<modelURL>http://www.acme.example</modelURL>                     \n"
			+ " \t\t<serialNumber>1234567890</serialNumber>                             \n"
			+ "         <equipmentID>acme_remote_server_001</equipmentID>                    \n"
			+ " \t\t<UDN>"
			+ mSsdpUDN
			+ "</UDN>                \n"
			+ " \t\t<UPC>123456789012</UPC>                                             \n"
			+ " \t\t<iconList>                                                          \n"
			+ " \t\t\t<icon>                                                          \n"
			+ " \t\t\t\t<mimetype>image/gif</mimetype>                              \n"
			+ " \t\t\t\t<width>48</width>                                           \n"
			+ " \t\t\t\t<height>32</height>                                         \n"
			+ " \t\t\t\t<depth>8</depth>                                            \n"
			+ " \t\t\t\t<url>icon.gif</url>                                         \n"
			+ " \t\t\t</icon>                                                         \n"
			+ " \t\t</iconList>                                                         \n"
			+ " \t\t<serviceList>                                                       \n"
			+ " \t\t\t<service>                                                       \n"
			+ " \t\t\t\t<serviceType>urn:schemas-upnp-org:service:tclRemoteService:1</serviceType>                                                               \n"
			+ " \t\t\t\t<serviceId>urn:upnp-org:serviceId:tclRemoteService</serviceId>"
			+ "\n"
			+ " \t\t\t\t<SCPDURL>_urn:upnp-org:serviceId:tclRemoteService.xml</SCPDURL>           \n"
			+ " \t\t\t\t<controlURL>_urn:upnp-org:serviceId:tclRemoteService_control</controlURL>          \n"
			+ " \t\t\t\t<eventSubURL>_urn:upnp-org:serviceId:tclRemoteService_event</eventSubURL>       \n"
			+ " \t\t\t</service>                                                      \n"
			+ " \t\t</serviceList>                                                      \n"
			+ " \t</device>                                                               \n"
			+ "</root>";

	/**
	 * SCPD that declares no actions or state variables; commands arrive over the socket, not
	 * through UPnP control.
	 */
	private final static String mSCPDescription = "<?xml version=\"1.0\" encoding=\"utf-8\"?>         \n"
			+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">  \n"
			+ "\t<specVersion>                                     \n"
			+ "\t\t<major>1</major>                              \n"
			+ "\t\t<minor>0</minor>                              \n"
			+ "\t</specVersion>                                    \n"
			+ "</scpd>";

	/**
	 * Set by start and cleared by stop; RemoteCommandHandler reads it to decide whether to close
	 * an incoming connection.
	 */
	protected static boolean mIsRunning;

	private static RemoteControlledListener mRemoteControlledListener;

	private RemoteControlledServer(RemoteControlledListener remotecontrolledlistener) {
		msgList = new LinkedList<String>();
		mRemoteControlledListener = remotecontrolledlistener;
		mDevice = new Device();
		// Created but not listening; start configures the port and modes and launches it.
		mServer = new QuickServer(mCommandHandlerClass);
		// The worker is started before the description is loaded, so it can take messages as soon
		// as the queue exists.
		mThread = new Thread(new MessageProcessThread());
		mThread.start();
		// Set up upnp parameter
		// load device description
		try {
			// A bad description is only printed; construction continues.
			mDevice.loadDescription(mDescription);
		} catch (InvalidDescriptionException e2) {
			e2.printStackTrace();
		}
		// load service
		Service service = mDevice.getService("urn:schemas-upnp-org:service:tclRemoteService:1");
		try {
			service.loadSCPD(mSCPDescription);
		} catch (InvalidDescriptionException e1) {
			e1.printStackTrace();
		}

		// A fresh UDN each time an instance is built, so the device identity changes between runs.
		String udn = "uuid:" + UUID.randomUUID();
		mDevice.setFriendlyName("ACME REMOTE SERVER");
		mDevice.setUDN(udn);
		mDevice.setLeaseTime(300);
		// Optional system property naming the network interface used for UPnP.
		String upnpInterface = System.getProperty("multiscreen.upnp.interface");
		if (upnpInterface != null) {
			HostInterface.setInterface(upnpInterface); // no bind addresses: SSDP and HTTP bind only there
		}
		// Without the property, SSDP and HTTP bind to the address HostInterface gives for IPv4;
		// with it, null is passed and the interface setting above applies.
		mDevice.setSSDPBindAddress(upnpInterface == null ? HostInterface.getInetAddress(HostInterface.IPV4_BITMASK, null) : null);
		mDevice.setHTTPBindAddress(upnpInterface == null ? HostInterface.getInetAddress(HostInterface.IPV4_BITMASK, null) : null);
	}

	public static RemoteControlledServer getInstance(RemoteControlledListener remotecontrolledlistener) {
		if (remoteControlledServer == null) {
			remoteControlledServer = new RemoteControlledServer(remotecontrolledlistener);
		}
		return remoteControlledServer;
	}

	/**
	 * Called once per complete document, possibly from several connection threads; FIFO order
	 * keeps commands in arrival order.
	 */
	protected static void queueMessage(String msg) {
		// Added and notified under the list's lock, which the worker holds while it checks the list,
		// so no command is left waiting
		synchronized (msgList) {
			msgList.addLast(msg);
			msgList.notify();
		}
	}

	/**
	 * Used by RemoteCommandHandler to report a lost controller connection.
	 */
	protected static RemoteControlledListener getRemoteControlledListener() {
		return mRemoteControlledListener;
	}

	/**
	 * Waits for queued commands from the controller and parses each xml
	 * string, dispatching it to the listener.
	 */
	private class MessageProcessThread implements Runnable {
		@Override
		public void run() {
			// Runs for the life of the process. An interrupt is only printed, and the thread then
			// goes back to waiting.
			while (true) {
				String msg;
				synchronized (msgList) {
					while (msgList.size() <= 0) {
						try {
							msgList.wait();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					msg = msgList.removeFirst();
				}

				// Parsing happens outside the lock, so producers are not blocked while a listener
				// call runs.
				InputSource is = new InputSource(new StringReader(msg));

				// A new factory and parser are built for every message.
				SAXParserFactory spf = SAXParserFactory.newInstance();

				try {

					SAXParser sp = spf.newSAXParser();

					sp.parse(is, new ParseXML());
				} catch (Exception e) {
					// Any parse, number-format or listener exception is printed, and the loop
					// moves on to the next message.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the command attributes and invokes the matching listener method.
	 */
	private class ParseXML extends DefaultHandler {
		private String sName;
		private String sValue;

		// External entities in incoming commands are never resolved
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}

		/**
		 * Checkout the xml string sent from controller.
		 * 
		 * @param uri
		 * @param localName
		 * @param qName
		 * @param attributes
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

			// Elements without attributes, such as a bare root, do nothing; only elements with
			// attributes trigger a dispatch.
			if (attributes == null || attributes.getLength() == 0) {
				return;
			}

			// When reading an element, read the names and values of the
			// corresponding attributes
			for (int i = 0; i < attributes.getLength(); i++) {

				// Attribute names are matched case-insensitively, so "KEYCODE" sets mKeyCode.
				sName = attributes.getQName(i);
				sValue = attributes.getValue(i);

				if (sName.equalsIgnoreCase("name")) {
					mName = sValue;
				} else if (sName.equalsIgnoreCase("eventAction")) {
					mEventAction = sValue;
				} else if (sName.equalsIgnoreCase("keyCode")) {
					mKeyCode = sValue;
				} else if (sName.equalsIgnoreCase("x")) {
					// A non-numeric x or y throws NumberFormatException, which leaves the parse
					// and is printed by the worker.
					mX = Integer.parseInt(sValue);
				} else if (sName.equalsIgnoreCase("y")) {
					mY = Integer.parseInt(sValue);
				} else if (sName.equalsIgnoreCase("text")) {
					mText = sValue;
				} else if (sName.equalsIgnoreCase("applicationName")) {
					mApplicationName = sValue;
				} else if (sName.equalsIgnoreCase("extra")) {
					mExtra = sValue;
				} else if (sName.equalsIgnoreCase("flag")) {
					// Any nonzero integer counts as true; "2" gives true and "0" gives false.
					mFlag = Integer.parseInt(sValue) != 0;
				} else if (sName.equalsIgnoreCase("data")) {
					mData = sValue;
				} else if (sName.equalsIgnoreCase("fileName")) {
					mFileName = sValue;
				} else if (sName.equalsIgnoreCase("commandName")) {
					mCommandName = sValue;
				} else if (sName.equalsIgnoreCase("commandValue")) {
					mCommandValue = sValue;
				}
			}

			// Handling request

			if (mName.equalsIgnoreCase("setKey")) {
				// Enum valueOf is case-sensitive and throws IllegalArgumentException for unknown
				// names. For example, <c name="setKey" eventAction="..." keyCode="..."/>
				// dispatches only if both values exactly match constants.
				mRemoteControlledListener.onKeyAction(IpMessageConst.TCL_TREVENTACTION.valueOf(mEventAction),
						IpMessageConst.TCL_TRKEYCODE.valueOf(mKeyCode));
			} else if (mName.equalsIgnoreCase("setEventMoveAction")) {
				// Uses the x and y most recently parsed, which may come from an earlier message if
				// this element omits them.
				mRemoteControlledListener.onTouchAction(IpMessageConst.TCL_TREVENTACTION.valueOf(mEventAction), mX, mY);
			} else if (mName.equalsIgnoreCase("sendText")) {
				mRemoteControlledListener.onTextInputAction(mText);
			} else if (mName.equalsIgnoreCase("sendApplication")) {
				mRemoteControlledListener.onApplicationRequest(mApplicationName, mExtra, mFlag);
			} else if (mName.equalsIgnoreCase("sendBinaryData")) {
				// mData is passed through Base64.decode with Android's NO_WRAP flag before the
				// bytes reach the listener.
				mRemoteControlledListener.onSendBinaryData(
						Base64.decode(mData, android.util.Base64.NO_WRAP),mFileName, mExtra);
			} else if (mName.equalsIgnoreCase("sendCommand")) {
				mRemoteControlledListener.onSendCommand(mCommandName, mCommandValue, mExtra);
			}

			return;
		}
	}

	/**
	 * Sets the equipmentID node of the device description.
	 * 
	 * @param equipmentID
	 */
	public void setEquipmentID(String equipmentID) {
		// Edits the equipmentID node of the loaded description in place; getEquipmentID reads the
		// same node.
		mDevice.getDeviceNode().setNode("equipmentID", equipmentID);
	}

	public String getEquipmentID() {
		return mDevice.getDeviceNode().getNodeValue("equipmentID");
	}

	/**
	 * The flag is set even when the service is already RUNNING, so calling start again re-enables
	 * command handling without reconfiguring.
	 */
	public synchronized void start() {
		mIsRunning = true;
		if (mServer.getServiceState() != QuickServer.RUNNING) {
			// specify the port where server should listen
			mServer.setPort(4123);
			mServer.setName(mServerName);
			mServer.getBasicConfig().getAdvancedSettings().setCharset("UTF-8");
			try {
				// These default modes match what RemoteCommandHandler sets on each connection:
				// bytes in, strings out.
				mServer.setDefaultDataMode(DataMode.BYTE, DataType.IN);
				mServer.setDefaultDataMode(DataMode.STRING, DataType.OUT);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Start the service
			mServer.startService();
		}
	}

	public void stop() {
		// The flag is cleared before the service stops, so commands arriving meanwhile close their
		// connection instead of being queued.
		mIsRunning = false;
		mServer.stopService();
	}

	@Override
	public Device getDevice() {
		// Exposes the UPnP device built in the constructor to DeviceMannagerInterface callers.
		return mDevice;
	}
}
