/*
 * Lets a client steer a remote device by sending key presses, touch moves, text, application
 * requests, binary data and commands. After the caller picks a device UDN (or an IP) through
 * enterRemoteServer, each send method either builds a small XML message for the ControlConnection
 * (the private protocol, on by default) or posts a UPnP Action on the chosen Device. In
 * key-combined mode, sendKeyAction only queues keys under mPressKeyLock, and a Timer task merges
 * and posts the queue once per second. One shared instance comes from getInstance, and
 * destroyController stops its timer and drops it.
 */
package com.ralsadex.multiscreen.controller;

import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.util.Base64;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import tcl.smart.connectapi.IpMessageConst.TCL_TREVENTACTION;
import tcl.smart.connectapi.IpMessageConst.TCL_TRKEYCODE;

/**
 * This class is used to send actions to remote client.
 *
 */
public class RemoteController extends MediaControl {
	
	/**
	 * Static, so it is shared by every controller instance; set by enterRemoteServer and read by
	 * the UPnP (non-private protocol) send paths and by isDeviceConnected.
	 */
	private static Device mCurrentDevice = null; // current remote device
	private static ControlListener mListener = null;
	private static RemoteController mRemoteController = null;
	
	/**
	 * Also read by the disconnect callback from establishConnection, which reports this UDN to the
	 * listener.
	 */
	private String mDeviceUdn = null; // this device id need to be passed by UI client after selecting device
	// for saving touch action bandwidth: move actions inside the sampling time are dropped
	private long mLastActionTime = System.currentTimeMillis(), mSamplingTime = 500;
	/**
	 * The key flush task first runs 1000 ms after construction and then every 1000 ms.
	 */
	private long mTimeTaskDelayTime = 1000, mTimeTaskPeriodTime = 1000;
	
	/**
	 * Cancelled in destroyController; a cancelled Timer cannot be rescheduled, so a destroyed
	 * controller never flushes keys again.
	 */
	private Timer mPressKeyTimer = new Timer();
	private PressKeyTimerTask mPressKeyTimerTask = new PressKeyTimerTask();
	
	/**
	 * When true, sendKeyAction queues keys instead of posting them.
	 */
	private boolean 				mIsKeyCombined = false;
	/**
	 * Filled by caller threads in sendKeyAction and drained by the timer thread, always while
	 * holding mPressKeyLock.
	 */
	private Queue<PressKeyInfo>		mPressKeyQueue = new LinkedList<PressKeyInfo>();
	private Lock 					mPressKeyLock = new ReentrantLock();
	
	/**
	 * Null until a connect succeeds; set to null again on connect failure or close, and every XML
	 * sender returns false while it is null.
	 */
	private ControlConnection mControlConnection = null;
	
	private boolean mIsUsedPrivateProtocol = true;
		
	private RemoteController()
	{
		super(null);

		// Starts the timer thread as soon as the singleton is built, so queued combined keys are
		// flushed with no further call.
		mPressKeyTimer.schedule(mPressKeyTimerTask, mTimeTaskDelayTime, mTimeTaskPeriodTime);
	}
	
	/**
	 * Creates the instance lazily on first use; after destroyController clears it, the next call
	 * builds a new controller with a fresh timer.
	 */
	public static RemoteController getInstance()
	{
		if(mRemoteController != null)
		{
			return mRemoteController;
		}
		
		mRemoteController = new RemoteController();
		
		return mRemoteController;
	}
	
	public void refreshDevices()
	{
		search();
	}
	
	public void setControlListener(ControlListener listener)
	{
		mListener = listener;
	}
	
	public ArrayList<MediaDevice> getRemoteDeviceList()
	{
		// Keeps only devices whose UPnP device type matches this remote-server URN, taken from the
		// devices found by search().
		ArrayList<MediaDevice> remoteDevices = getAllDeviceByDeviceType("urn:schemas-upnp-org:device:tclRemoteServer:1", DEVICE_GET_MODE.LIST);
		
		return remoteDevices;
	}
	
	/**
	 * Cancels the flush timer, so queued combined keys are no longer sent. It then closes the
	 * connection and forgets the current device; the next getInstance makes a new controller.
	 */
	public void destroyController()
	{
		mPressKeyTimer.cancel();
		
		closeConnection();
		
		stopController();
		
		mCurrentDevice = null;
		mDeviceUdn = null;
		// Clears the singleton only if it still points at this object, so destroying an older
		// instance leaves a newer one in place.
		if(mRemoteController == this)
		{
			mRemoteController = null;
		}
	}
	
	/**
	 * Looks the UDN up with getDevice; with the private protocol it then connects to the address
	 * the device's SSDP packet came from, on port 4123. A null UDN, an unknown device, or a
	 * missing packet or address all return false before any connect. With the private protocol
	 * off, finding the device is enough to return true.
	 */
	public boolean enterRemoteServer(String deviceUdn)
	{
		this.mDeviceUdn = deviceUdn;
		
		if(this.mDeviceUdn != null )
		{
			this.mCurrentDevice = getDevice(this.mDeviceUdn);
			
			if(this.mCurrentDevice == null)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		if(this.mIsUsedPrivateProtocol & this.mCurrentDevice != null)
		{
			SSDPPacket ssdpPkt = this.mCurrentDevice.getSSDPPacket();
			
			if(ssdpPkt == null)
			{
				return false;
			}
			
			String remoteAddress = ssdpPkt.getRemoteAddress();
			
			if(remoteAddress == null)
			{
				return false;
			}
			
			// set to member variable - mControlConnection
			if(!establishConnection(remoteAddress, 4123))
			{
				mControlConnection = null;
				
				return false;
			}
		}
	
		return true;
	}
	
	/**
	 * Same steps as the one-argument form, but passes timeout to ControlConnection.openConnection;
	 * the timeout is not range-checked here.
	 */
	public boolean enterRemoteServer(String deviceUdn, int timeout)
	{
		this.mDeviceUdn = deviceUdn;
		
		if(this.mDeviceUdn != null )
		{
			this.mCurrentDevice = getDevice(this.mDeviceUdn);
			
			if(this.mCurrentDevice == null)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		if(this.mIsUsedPrivateProtocol & this.mCurrentDevice != null)
		{
			SSDPPacket ssdpPkt = this.mCurrentDevice.getSSDPPacket();
			
			if(ssdpPkt == null)
			{
				return false;
			}
			
			String remoteAddress = ssdpPkt.getRemoteAddress();
			
			if(remoteAddress == null)
			{
				return false;
			}
			
			// set to member variable - mControlConnection
			if(!establishConnection(remoteAddress, 4123, timeout))
			{
				mControlConnection = null;
				
				return false;
			}
		}
	
		return true;
	}
	
	/**
	 * Skips UPnP discovery and connects straight to the given address on port 4123; mDeviceUdn and
	 * mCurrentDevice are left unchanged.
	 */
	public boolean enterRemoteServerByIP(String controlDeviceAddress)
	{
		if(controlDeviceAddress != null)
		{
			// set to member variable - mControlConnection
			if(!establishConnection(controlDeviceAddress, 4123))
			{
				mControlConnection = null;
				
				return false;
			}
		}
		else
		{
			return false;
		}
	
		return true;
	}
	
	public boolean enterRemoteServerByIP(String controlDeviceAddress, int timeout)
	{
		// Unlike the UDN overload, a timeout of zero or less is rejected here with false before
		// any connect.
		if(controlDeviceAddress != null && timeout > 0)
		{
			// set to member variable - mControlConnection
			if(!establishConnection(controlDeviceAddress, 4123, timeout))
			{
				mControlConnection = null;
				
				return false;
			}
		}
		else
		{
			return false;
		}
	
		return true;
	}
	
	/**
	 * In combined mode this returns true as soon as the key is queued, so the result says nothing
	 * about delivery; the timer task posts it later, and any failure is not reported back.
	 */
	public boolean sendKeyAction(TCL_TREVENTACTION eventAction, TCL_TRKEYCODE keyCode)
	{
		if(!mIsKeyCombined)
		{
			return postKeyAction(eventAction, keyCode);
		}
		else
		{
			try
			{
				mPressKeyLock.lock();
				
				mPressKeyQueue.offer(new PressKeyInfo(eventAction, keyCode));
			}
			finally
			{
				mPressKeyLock.unlock();
			}
			
			return true;
		}
	}
	
	public boolean sendTouchAction(TCL_TREVENTACTION eventAction, int x, int y)
	{
		boolean bRet = false;
		
		// A TR_MOVE within mSamplingTime of mLastActionTime is dropped but still reports true.
		// Only sent moves refresh mLastActionTime. Other event types are never dropped.
		if((System.currentTimeMillis() - mLastActionTime) < mSamplingTime && eventAction == TCL_TREVENTACTION.TR_MOVE)
		{
			return true;
		}
		// Only sent moves refresh mLastActionTime. Example with the 500 ms default: a move is sent
		// at t=1000, a move at t=1300 is dropped (300 < 500), and a move at t=1600 is sent and
		// sets mLastActionTime to 1600.
		if(eventAction == TCL_TREVENTACTION.TR_MOVE)
		{
			mLastActionTime = System.currentTimeMillis();
		}
		
		if(this.mIsUsedPrivateProtocol)
		{
			bRet = sendTouchActionXML(eventAction, x, y);
		}
		else
		{
			if(this.mCurrentDevice != null)
			{
				// The UPnP path needs both a current device and a "setEventMoveAction" action on
				// it; otherwise bRet stays false.
				Action action = this.mCurrentDevice.getAction("setEventMoveAction");
				if(action != null)
				{
					action.setArgumentValue("eventAction", eventAction.toString());
					action.setArgumentValue("x", x);
					action.setArgumentValue("y", y);
					
					bRet = action.postControlAction();
				}
			}
		}
		
		return bRet;
	}
	
	public boolean sendTextInput(String inputText)
	{
		boolean bRet = false;
		
		if(this.mIsUsedPrivateProtocol)
		{
			bRet = sendTextInputXML(inputText);
		}
		else
		{
			if(this.mCurrentDevice != null)
			{
				Action action = this.mCurrentDevice.getAction("sendText");
				if(action != null)
				{
					action.setArgumentValue("inputText", inputText);
					
					bRet = action.postControlAction();
				}
			}
		}
		
		return bRet;
	}
	
	public boolean sendApplicationRequest(String applicationName, int flag, String extra)
	{
		boolean bRet = false;
		
		if(this.mIsUsedPrivateProtocol)
		{
			bRet = sendApplicationRequestXML(applicationName, flag, extra);
		}
		else
		{
			if(this.mCurrentDevice != null)
			{
				Action action = this.mCurrentDevice.getAction("sendApplication");
				if(action != null)
				{
					action.setArgumentValue("applicationName", applicationName);
					action.setArgumentValue("flag", flag);
					
					bRet = action.postControlAction();
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * bRet starts as true, so with the private protocol off this reports success although nothing
	 * was sent; there is no UPnP path for binary data.
	 */
	public boolean sendBinaryData(byte[] data, String filename, String extra)
	{
		boolean bRet = true;
		
		if(this.mIsUsedPrivateProtocol)
		{
			bRet = sendBinaryDataXML(data, filename, extra);
		}
		
		return bRet;
	}

	public boolean sendCommand(String commandName, String commandValue, String extra)
	{
		// As in sendBinaryData, the result is true when the private protocol is off, because no
		// send is attempted.
		boolean bRet = true;
				
		if(this.mIsUsedPrivateProtocol)
		{
			bRet = sendCommandXML(commandName, commandValue, extra);
		}
		
		return bRet;
	}


	
	private void enablePrivateProtocol(boolean flag)
	{
		this.mIsUsedPrivateProtocol = flag;
	}
	
	private boolean isPrivateProtocolEnabled()
	{
		return this.mIsUsedPrivateProtocol;
	}
	
	/**
	 * With the private protocol, this asks the connection whether it is still alive. Over UPnP,
	 * only a selected device is checked, with no network probe.
	 */
	public boolean isDeviceConnected()
	{
		boolean bRet = false;
		
		if(this.mIsUsedPrivateProtocol)
		{
			if(mControlConnection != null)
			{
				bRet = mControlConnection.isConnectionAlive();
			}
		}
		else
		{
			if(this.mCurrentDevice != null)
			{
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	public void enableKeyCombined(boolean flag)
	{
		mIsKeyCombined = flag;
	}
	
	public boolean isKeyCombined()
	{
		return mIsKeyCombined;
	}
	
	/**
	 * Values of zero or less are ignored and keep the previous sampling time.
	 */
	public void setTouchActionSamplingTime(long time)
	{
		if(time > 0)
		{
			mSamplingTime = time;
		}
	}
	
	public long getTouchActionSamplingTime()
	{
		return mSamplingTime;
	}
	
	private class PressKeyInfo
	{
		private TCL_TREVENTACTION mKeyEvent = null;
		private TCL_TRKEYCODE mKeyCode = null;
		
		public PressKeyInfo()
		{
	
		}
		
		public PressKeyInfo(TCL_TREVENTACTION keyEvent, TCL_TRKEYCODE keyCode)
		{
			this.mKeyEvent = keyEvent;
			this.mKeyCode = keyCode;
		}
		
		public TCL_TREVENTACTION getKeyEvent()
		{
			return mKeyEvent;
		}
		
		/**
		 * Returns this so that run() can change the event and store the same object in one
		 * expression.
		 */
		public PressKeyInfo setKeyEvent(TCL_TREVENTACTION keyEvent)
		{
			this.mKeyEvent = keyEvent;
			
			return this;
		}
		
		public TCL_TRKEYCODE getKeyCode()
		{
			return mKeyCode;
		}
		
		public PressKeyInfo setKeyCode(TCL_TRKEYCODE keyCode)
		{
			this.mKeyCode = keyCode;
			
			return this;
		}
	}
	
	/**
	 * Runs on the Timer thread. It drains the shared queue into mArrayList under the lock, merging
	 * repeated keys, and then posts the merged list without holding the lock, so callers of
	 * sendKeyAction are not blocked by network sends.
	 */
	private class PressKeyTimerTask extends TimerTask
	{
		/**
		 * Used only on the timer thread, so it needs no lock; run() clears it after each flush.
		 */
		ArrayList<PressKeyInfo> mArrayList = new ArrayList<PressKeyInfo>();;
		/**
		 * Returns the first stored entry with the same key code, but only when the incoming event
		 * is not TR_PRESS. A press event always gets -1 and is appended as a new entry.
		 */
		private int indexOfKeyInfo(TCL_TRKEYCODE keyCode, TCL_TREVENTACTION keyEvent)
		{
			int nRet = -1;
			
			for(int i = 0; i < mArrayList.size(); ++i)
			{
				if(mArrayList.get(i).getKeyCode() == keyCode && keyEvent != TCL_TREVENTACTION.TR_PRESS)
				{
					nRet = i;	
					break;
				}
			}
			
			return nRet;
		}
		
		@Override
		public void run() 
		{
			// With combined mode off, the queue is left as it is; keys queued earlier wait until
			// combined mode is turned on again.
			if(!mIsKeyCombined)
			{
				return;
			}
			
			try
			{
				mPressKeyLock.lock();
				
				while(!mPressKeyQueue.isEmpty())
				{
					PressKeyInfo info = mPressKeyQueue.poll();
					
					TCL_TREVENTACTION event = info.getKeyEvent();
					TCL_TRKEYCODE code = info.getKeyCode();
					int index = indexOfKeyInfo(code, event);
					
					// Example: the queue holds two non-press events for key K. The first is
					// appended; the second matches index 0 and replaces it, with its event set to
					// TR_PRESS, so one TR_PRESS for K is posted instead of two events.
					if(index != -1)
					{
						mArrayList.set(index, info.setKeyEvent(TCL_TREVENTACTION.TR_PRESS));
					}
					else
					{
						mArrayList.add(info);
					}
				}
			}
			finally
			{
				mPressKeyLock.unlock();
			}
			
			// Posts in the order the entries were first added; the return value of each post is
			// ignored.
			for(PressKeyInfo i: mArrayList)
			{
				postKeyAction(i.getKeyEvent(), i.getKeyCode());
			}
			
			mArrayList.clear();
		}
	};
	
	// -------------------------------------------------------------------
	// -------------------------------------------------------------------
	//
	// Private Mechamism
	//
	// -------------------------------------------------------------------
	
	/**
	 * Posts a key action, over the private protocol or as a UPnP action
	 * @param eventAction
	 * @param keyCode
	 * @return
	 */
	private boolean postKeyAction(TCL_TREVENTACTION eventAction, TCL_TRKEYCODE keyCode)
	{
		boolean bRet = false;
		
		if(this.mIsUsedPrivateProtocol)
		{
			bRet = sendKeyActionXML(eventAction, keyCode);
		}
		else
		{
			if(this.mCurrentDevice != null)
			{
				// Over UPnP, the enum constants go as their toString() text in the "keyAction" and
				// "keyCode" arguments; a missing device or action gives false.
				Action action = this.mCurrentDevice.getAction("setKey");
				if(action != null)
				{
					action.setArgumentValue("keyAction", eventAction.toString());
					action.setArgumentValue("keyCode", keyCode.toString());
					
					bRet = action.postControlAction();
				}
			}
		}
		
		return bRet;
	}
	
	// Escapes text for use inside a double-quoted XML attribute
	private static String escapeXmlAttribute(String value)
	{
		if(value == null)
		{
			return null;
		}
		
		// Replaces "&" first, so the ampersands of the entities added afterwards are not escaped
		// twice. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null input returns null,
		// which StringBuilder.append then writes as the text "null".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	// Send KeyAction message by using XML
	private boolean sendKeyActionXML(TCL_TREVENTACTION eventAction, TCL_TRKEYCODE keyCode)
	{
		boolean bRet = false;
		// The timer thread sends here while another thread may close and clear the connection
		ControlConnection connection = mControlConnection;
		
		if(connection == null)
		{
			return bRet;
		}
		
		StringBuilder sBuffer = new StringBuilder();
		
		sBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sBuffer.append("<root>");
		sBuffer.append("<action name=\"");
		sBuffer.append("setKey");
		sBuffer.append("\""); 
		sBuffer.append(" eventAction=\"");
		// Enum names are appended unescaped; only free-text fields pass through
		// escapeXmlAttribute.
		sBuffer.append(eventAction.toString());
		sBuffer.append("\" keyCode=\"");
		sBuffer.append(keyCode.toString());
		sBuffer.append("\" ");
		sBuffer.append("/></root>");
		
		
		bRet = connection.postAction(sBuffer.toString());
		
		return bRet;
	}
	
	/**
	 * Builds one self-closing action element, for example eventAction, x="10" and y="20" inside
	 * root, and posts it as a single string.
	 */
	private boolean sendTouchActionXML(TCL_TREVENTACTION eventAction, int x, int y)
	{
		boolean bRet = false;
		
		if(mControlConnection == null)
		{
			return bRet;
		}
		
		StringBuilder sFullXmlHttpMsg = new StringBuilder();
		
		sFullXmlHttpMsg.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sFullXmlHttpMsg.append("<root>");
		sFullXmlHttpMsg.append("<action name=\"");
		sFullXmlHttpMsg.append("setEventMoveAction");
		sFullXmlHttpMsg.append("\"");
		sFullXmlHttpMsg.append(" eventAction=\"");
		sFullXmlHttpMsg.append(eventAction.toString());
		sFullXmlHttpMsg.append("\" x=\"");
		sFullXmlHttpMsg.append(x);
		sFullXmlHttpMsg.append("\" y=\"");
		sFullXmlHttpMsg.append(y);
		sFullXmlHttpMsg.append("\" ");
		sFullXmlHttpMsg.append("/></root>");
		
		bRet = mControlConnection.postAction(sFullXmlHttpMsg.toString());
		
		return bRet;
	}
	
	private boolean sendTextInputXML(String textinput)
	{
		boolean bRet = false;
		
		if(mControlConnection == null)
		{
			return bRet;
		}
		
		StringBuilder sFullXmlHttpMsg = new StringBuilder();
		
		sFullXmlHttpMsg.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sFullXmlHttpMsg.append("<root>");
		sFullXmlHttpMsg.append("<action name=\"");
		sFullXmlHttpMsg.append("sendText");
		sFullXmlHttpMsg.append("\" text=\"");
		// The text goes into a double-quoted attribute, so it must be escaped, or a quote in the
		// input would end the attribute early.
		sFullXmlHttpMsg.append(escapeXmlAttribute(textinput));
		sFullXmlHttpMsg.append("\" ");
		sFullXmlHttpMsg.append("/></root>");
		
		bRet = mControlConnection.postAction(sFullXmlHttpMsg.toString());
		
		return bRet;
	}
	
	/**
	 * The flag is an int and is written as it stands; the name and extra strings are escaped.
	 */
	private boolean sendApplicationRequestXML(String applicationName, int flag, String extra)
	{
		boolean bRet = false;
		
		if(mControlConnection == null)
		{
			return bRet;
		}
		
		StringBuilder sFullXmlHttpMsg = new StringBuilder();
		
		sFullXmlHttpMsg.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sFullXmlHttpMsg.append("<root>");
		sFullXmlHttpMsg.append("<action name=\"");
		sFullXmlHttpMsg.append("sendApplication");
		sFullXmlHttpMsg.append("\" applicationName=\"");
		sFullXmlHttpMsg.append(escapeXmlAttribute(applicationName));
		sFullXmlHttpMsg.append("\" flag=\"");
		sFullXmlHttpMsg.append(flag);
		sFullXmlHttpMsg.append("\" extra=\"");
        sFullXmlHttpMsg.append(escapeXmlAttribute(extra));
		sFullXmlHttpMsg.append("\" ");
		sFullXmlHttpMsg.append("/></root>");
		
		bRet = mControlConnection.postAction(sFullXmlHttpMsg.toString());
		
		return bRet;
	}

	private boolean sendBinaryDataXML(byte[] data, String filename, String extra)
	{
		boolean bRet = false;

		if(mControlConnection == null)
		{
			return bRet;
		}

		StringBuilder sFullXmlHttpMsg = new StringBuilder();

		sFullXmlHttpMsg.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sFullXmlHttpMsg.append("<root>");
		sFullXmlHttpMsg.append("<action name=\"");
		sFullXmlHttpMsg.append("sendBinaryData");
		sFullXmlHttpMsg.append("\" data=\"");
		// The bytes are Base64-encoded so they can travel inside an XML attribute; NO_WRAP is the
		// flag constant from android.util.Base64.
		sFullXmlHttpMsg.append(Base64.encodeToString(data, android.util.Base64.NO_WRAP)); // binary payload is sent as Base64 text
		sFullXmlHttpMsg.append("\" fileName=\"");
		sFullXmlHttpMsg.append(escapeXmlAttribute(filename));
		sFullXmlHttpMsg.append("\" extra=\"");
		sFullXmlHttpMsg.append(escapeXmlAttribute(extra));
		sFullXmlHttpMsg.append("\" ");
		sFullXmlHttpMsg.append("/></root>");

		bRet = mControlConnection.postAction(sFullXmlHttpMsg.toString());

		return bRet;
	}

	/**
	 * Sends a name, value and extra triple as escaped attributes of one sendCommand action.
	 */
	private boolean sendCommandXML(String commandName, String commandValue, String extraInfo)
	{
		boolean bRet = false;

		if(mControlConnection == null)
		{
			return bRet;
		}

		StringBuilder sFullXmlHttpMsg = new StringBuilder();

		sFullXmlHttpMsg.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sFullXmlHttpMsg.append("<root>");
		sFullXmlHttpMsg.append("<action name=\"");
		sFullXmlHttpMsg.append("sendCommand");
		sFullXmlHttpMsg.append("\" commandName=\"");
		sFullXmlHttpMsg.append(escapeXmlAttribute(commandName));
		sFullXmlHttpMsg.append("\" commandValue=\"");
		sFullXmlHttpMsg.append(escapeXmlAttribute(commandValue));
		sFullXmlHttpMsg.append("\" extra=\"");
		sFullXmlHttpMsg.append(escapeXmlAttribute(extraInfo));
		sFullXmlHttpMsg.append("\" ");
		sFullXmlHttpMsg.append("/></root>");

		bRet = mControlConnection.postAction(sFullXmlHttpMsg.toString());

		return bRet;
	}

	public void disconnectRemoteServer()
	{
		closeConnection();
	}
	
	/**
	 * Does nothing when there is no connection, so repeated calls are harmless. Setting the field
	 * to null makes later sends return false right away.
	 */
	private void closeConnection()
	{
		if(mControlConnection != null)
		{
			mControlConnection.closeConnection();
			
			mControlConnection = null;
		}
	}
	
	/**
	 * Any existing connection is closed first, so at most one ControlConnection is held at a time.
	 * A new connection is created even if the open then fails; the callers set it to null on
	 * failure.
	 */
	private boolean establishConnection(String host, int port)
	{
		boolean bRet = false;
		
		if(mControlConnection != null)
		{
			System.out.println("The previous connection need been disconnected before establishing new connection");
			
			closeConnection();
		}
		
		mControlConnection = new ControlConnection(host, port);

		mControlConnection.setControlListener(new ControlConnection.ConnectionListener() 
		{
			@Override
			public void onDeviceDisconnected()
			{
				// mListener and mDeviceUdn are read when the callback fires, not when it is
				// registered. After enterRemoteServerByIP, the reported UDN is whatever was last
				// stored, and may be null.
				if(mListener != null)
				{
					mListener.onDeviceDisconnected(mDeviceUdn);
				}
			}
			
		});
		
		bRet = mControlConnection.openConnection();
		
		return bRet;
	}
	
	/**
	 * Same steps as the two-argument form, except that openConnection gets the timeout.
	 */
	private boolean establishConnection(String host, int port, int timeout)
	{
		boolean bRet = false;
		
		if(mControlConnection != null)
		{
			System.out.println("The previous connection need been disconnected before establishing new connection");
			
			closeConnection();
		}
		
		mControlConnection = new ControlConnection(host, port);
		
		mControlConnection.setControlListener(new ControlConnection.ConnectionListener() 
		{
			@Override
			public void onDeviceDisconnected()
			{
				if(mListener != null)
				{
					mListener.onDeviceDisconnected(mDeviceUdn);
				}
			}
			
		});
		
		bRet = mControlConnection.openConnection(timeout);
		
		return bRet;
	}
}
