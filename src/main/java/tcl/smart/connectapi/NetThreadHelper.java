/*
 * Runs as an Android service that finds peers on the local network over UDP and passes their
 * messages to registered listeners. On creation it binds one datagram socket to the protocol port,
 * starts the receive loop in run on its own thread, and broadcasts an entry message. Entry and
 * answer-entry messages from peers are stored by sender IP in the device map, exit messages remove
 * them, and any other command goes to each listener's OnIpMSGReceive. All outgoing messages go
 * through the synchronized sendUdpData on the same socket that receives. connectSocket must
 * succeed before anything is sent or received; disconnectSocket ends the loop, after which a later
 * connectSocket can start a fresh thread.
 */
package tcl.smart.connectapi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NetThreadHelper extends Service implements Runnable {
	public static final String TAG = "NetThreadHelper";
	/**
	 * Size of the one receive buffer; a longer datagram is cut to its first 1024 bytes by
	 * DatagramPacket.
	 */
	private static final int BUFFERLENGTH = 1024;
	private final IBinder mBinder = new LocalBinder();
	boolean flag = true;
	private boolean onWork = false;// 标志是否准备好起动线程
	private Thread udpThread = null;// UDP接收线程
	private DatagramSocket udpSocket = null;// udp发送和接收的Socket
	private DatagramPacket udpSendPacket = null;// udp发DatagramPacket数据
	private DatagramPacket udpResPacket = null;// UDP接收DatagramPacket数据
	/**
	 * Backing array of udpResPacket; run decodes straight from it, using the packet's length to
	 * know how many bytes are valid.
	 */
	private byte[] resBuffer = new byte[BUFFERLENGTH];// 缓冲区数组
	private byte[] sendBuffer = null;
	private String selfName;// 本机名称
	private String selfType;// 本机类型
	/**
	 * Keyed by the sender's IP string, so a second announcement from the same address replaces the
	 * earlier entry; created in onCreate.
	 */
	private Map<String, Device> devices;
	public static final String PHONE_FLAG = "TCL_PHONE";

    private static NetThreadHelper instance;

    /**
     * Returns the object stored by onCreate; one built here directly has not run onCreate, so its
     * device map and listener list stay null.
     */
    public static NetThreadHelper newInstance() {
        if (instance == null) {
            instance = new NetThreadHelper();
            Log.e("zxs", "Service is not running,start it now");
        }
        return instance;
    }
	public interface OnIpMSGReceiveListener {
		/**
		 * 有消息收到时被回调
		 * 
		 * @param cmdType
		 * @param imp
		 *            接收到的协议消息
		 */
		public void OnIpMSGReceive(int cmdType, IpMessageProtocol imp);

		/**
		 * 当在线用户发生改变时被回调
		 */
		public void OnNotifyDeviceChange();

		/**
		 * 当发生错误时被回调
		 * 
		 * @param errorType
		 */
		public void OnError(int errorType);

	}

	/**
	 * Created in onCreate, so registering must come after it; callbacks run on the thread that
	 * raised the event, mostly the receive thread.
	 */
	ArrayList<OnIpMSGReceiveListener> mListeners;

	/**
	 * A listener already in the list is not added twice, so it is never called twice per event.
	 */
	public void registerOnIpMSGReceiveListener(OnIpMSGReceiveListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterOnIpMSGReceiveListener(OnIpMSGReceiveListener listener) {
		mListeners.remove(listener);
	}

	private void notifyListeners(int cmdType, IpMessageProtocol imp) {
		if (mListeners != null) {
			for (OnIpMSGReceiveListener listener : mListeners) {
				listener.OnIpMSGReceive(cmdType, imp);
			}
		}
	}

	private void notifyDeviceChangeListeners() {
		if (mListeners != null) {
			for (OnIpMSGReceiveListener listener : mListeners) {
				listener.OnNotifyDeviceChange();
			}
		}
	}

	private void notifyErrorOccurListeners(int errorType) {
		if (mListeners != null) {
			for (OnIpMSGReceiveListener listener : mListeners) {
				listener.OnError(errorType);
			}
		}
	}

	/**
	 * Builds a Device from an entry or answer-entry message and stores it unless the message came
	 * from this device or from another phone.
	 */
	private synchronized void addUser(IpMessageProtocol ipmsgPro) {
		String userIp = udpResPacket.getAddress().getHostAddress();
		Device user = new Device();
		user.setAlias(ipmsgPro.getSenderName());
		// The first NUL-separated field is the user name; a section made only of NUL characters
		// splits to an empty array, and then the sender name is used instead.
		String[] userInfo = ipmsgPro.getAdditionalSection().split("\0");
		if (userInfo.length < 1) {
			user.setUserName(ipmsgPro.getSenderName());
		} else if (userInfo.length == 1) {
			user.setUserName(userInfo[0]);
		} else {
			user.setUserName(userInfo[0]);
		}
		// A sender is skipped when its IP matches the local address, its name matches selfName, or
		// its type is the phone type, so only non-phone peers enter the map.
		if (userIp.equals(getLocalIpAddress())
				|| ipmsgPro.getSenderName().equals(selfName)
				|| ipmsgPro.getSenderType().equals(IpMessageConst.PHONE)) {
			// 如果接受到的udp的IP地址为本机IP，则不添加
			return;
		} else {
			user.setIp(userIp);
			user.setHostName(ipmsgPro.getSenderType());
			user.setMac("");
			devices.put(userIp, user);
			notifyDeviceChangeListeners();
		}
	}
	/**
	 * Unicasts one command to the given address on the protocol port; exraInfo becomes the
	 * additional section, and no trailing NUL is added, unlike the broadcasts.
	 */
	public void sendCommand(String ipaddr, int cmdType, String exraInfo) {
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderType(selfType);
		ipmsgSend.setCommandNo(cmdType);
		ipmsgSend.setAdditionalSection(exraInfo);
		try {
			// getByName accepts a literal address or a host name; a name that cannot be resolved
			// is reported to listeners as an IP error.
			InetAddress broadcastAddr = InetAddress.getByName(ipaddr);
			sendUdpData(ipmsgSend.getProtocolString(), broadcastAddr, IpMessageConst.PORT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// 发送地址有误
			notifyErrorOccurListeners(IpMessageConst.IPMSG_IP_ERROR);
		}
	}

	/**
	 * Binds the socket and creates the receive packet only once, so repeated calls reuse them;
	 * returns false when the port cannot be bound.
	 */
	public boolean connectSocket() {
		boolean result = false;
		try {
			if (udpSocket == null) {
				udpSocket = new DatagramSocket(IpMessageConst.PORT);
				Log.i(TAG, "connectSocket()....绑定UDP端口6537成功");
			}
			if (udpResPacket == null) {
				udpResPacket = new DatagramPacket(resBuffer, BUFFERLENGTH);
			}
			// onWork must be true before the thread starts, or the loop in run would exit at once.
			onWork = true;// UDP开始工作
			startThread();// 开启接受UDP数据的线程
			result = true;
		} catch (SocketException e) {
			e.printStackTrace();
			// Clears onWork and any partial state so a later call starts clean.
			disconnectSocket();
			notifyErrorOccurListeners(IpMessageConst.IPMSG_PORT_ERROR);
			Log.e(TAG, "connectSocket()....绑定UDP端口6537失败");
		}
		return result;
	}

	/**
	 * 关闭UDP
	 */
	public void disconnectSocket() {
		// Closing the socket in stopThread makes a blocked receive throw, so the loop leaves
		// through its exception branch, which also reports a receive error to listeners.
		onWork = false;
		stopThread();
	}

	/**
	 * Returns the address of the first non-loopback IPv4 interface found, formatted from the Wi-Fi
	 * connection info; returns null when no such interface exists or the lookup fails.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						// 使用WIFI连接信息中的IP地址
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						int ipAddress = wifiInfo.getIpAddress();
						String ipString = "";
						if (ipAddress != 0) {
							ipString = (ipAddress & 0xff) + "."
									+ (ipAddress >> 8 & 0xff) + "."
									+ (ipAddress >> 16 & 0xff) + "."
									+ (ipAddress >> 24 & 0xff);
						}
						Log.e("zwh", "obj2>>" + ipString);
						if (inetAddress.getHostAddress().toString().equals(ipString)) {
							ipString = inetAddress.getHostAddress().toString();
						}
						return ipString;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public int getUserCount() {
		return devices.size();
	}

	/**
	 * Returns the live map itself, which the receive thread keeps changing.
	 */
	public Map<String, Device> getUsers() {
		return devices;
	}

	/**
	 * Broadcasts an exit message so peers drop this device; the section carries both name and
	 * type, separated by NUL.
	 */
	public void noticeOffline() {
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderType(selfType);
		ipmsgSend.setCommandNo(IpMessageConst.IPMSG_BR_EXIT);
		ipmsgSend.setAdditionalSection(selfName + "\0" + selfType);
		try {
			InetAddress broadcastAddr = InetAddress
					.getByName(System.getProperty("multiscreen.broadcast", "255.255.255.255"));
			sendUdpData(ipmsgSend.getProtocolString() + "\0", broadcastAddr,
					IpMessageConst.PORT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.e(TAG, "noticeOnline()....广播地址有误");
		}
	}

	/**
	 * @category 发送上线广播
	 */
	public void noticeOnline() {
		// Announces this device; peers that handle entry messages add it and reply with an
		// answer-entry, which addUser stores here.
		IpMessageProtocol ipmsgSend = new IpMessageProtocol();
		ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
		ipmsgSend.setSenderName(selfName);
		ipmsgSend.setSenderType(selfType);
		ipmsgSend.setCommandNo(IpMessageConst.IPMSG_BR_ENTRY);
		ipmsgSend.setAdditionalSection(selfName + "\0");
		try {
			InetAddress broadcastAddr = InetAddress
					.getByName(System.getProperty("multiscreen.broadcast", "255.255.255.255"));
			sendUdpData(ipmsgSend.getProtocolString() + "\0", broadcastAddr,
					IpMessageConst.PORT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.e(TAG, "noticeOnline()....广播地址有误");
		}
	}

	@Override
	public IBinder onBind(Intent arg) {
		// Every binding gets the same LocalBinder, whose getService hands back this object.
		return mBinder;
	}

	/**
	 * Sets the map and identity before the background thread sends anything, since noticeOnline
	 * reads selfName and selfType.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		devices = new HashMap<String, Device>();
        selfName = PHONE_FLAG;
        selfType = IpMessageConst.PHONE;
		// Socket setup and the first broadcast run off the main thread, where Android forbids
		// network calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectSocket()) {
					noticeOnline();
				}
			}
		}).start();
		instance = this;
		mListeners = new ArrayList<OnIpMSGReceiveListener>();
		super.onCreate();
	}

	/**
	 * Affects messages built after the call and the self-filter in addUser, which compares against
	 * selfName.
	 */
	public void setName(String name) {
		selfName = name;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// 通知广播本机下线，并且关闭Socket

		new Thread() {
			@Override
			public void run() {
				// The exit notice is sent before the socket closes, because sendUdpData sends
				// nothing once udpSocket is null.
				noticeOffline();
				disconnectSocket();
			}
		}.start();
		flag = false;
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Empties the device map and re-broadcasts an entry, so peers are re-added as their replies
	 * arrive; listeners are not told about the clearing itself.
	 */
	public void refreshUsers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				devices.clear();
				noticeOnline();
				Log.v(TAG, "refreshUsers");
			}
		}).start();

	}

	/**
	 * Receive loop for the thread started by startThread; each datagram is decoded, parsed and
	 * dispatched by its command number until onWork turns false or a receive fails.
	 */
	@Override
	public void run() {
		while (onWork) {// 循环接收UDP数据，直到onWork为false
			try {
				// Blocks until a datagram arrives or the socket is closed.
				udpSocket.receive(udpResPacket);
			} catch (IOException e) {
				// 当发生异常时，关闭UDP线程
				onWork = false;
				// On any receive failure, including a close by stopThread, the loop tears down the
				// socket and thread reference so connectSocket can rebuild them.
				if (udpResPacket != null) {
					udpResPacket = null;
				}
				if (udpSocket != null) {
					udpSocket.close();
					udpSocket = null;
				}
				udpThread = null;
				notifyErrorOccurListeners(IpMessageConst.IPMSG_GET_UDP_DATA_ERROR);
				Log.e(TAG, "UDP数据包接收失败！线程停止");
				break;
			}
			// An empty datagram is reported and skipped without being parsed.
			if (udpResPacket.getLength() == 0) {
				notifyErrorOccurListeners(IpMessageConst.IPMSG_DATA_IS_NULL_ERROR);
				Log.i(TAG, "无法接收UDP数据或者接收到的UDP数据为空");
				continue;
			}
			String ipmsgStr = "";
			try {
				// If utf-8 decoding were unavailable, an empty string would be parsed instead.
				ipmsgStr = new String(resBuffer, 0, udpResPacket.getLength(),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e(TAG, "接收数据时，系统不支持utf-8编码");
			}
			Log.i(TAG, "接收到的UDP数据内容为:" + ipmsgStr);
			IpMessageProtocol ipmsgPro = new IpMessageProtocol(ipmsgStr);
			int commandNo = ipmsgPro.getCommandNo();
			// Only the low eight bits pick the command: 0x0101 & 0xff gives 0x01, and listeners
			// receive that masked value.
			switch (commandNo & 0xff) {
			case IpMessageConst.IPMSG_BR_ENTRY:// 接收到上线广播
				addUser(ipmsgPro);
				Log.v("zxs", "==========>" + ipmsgPro.getSenderName());
				IpMessageProtocol ipmsgSend = new IpMessageProtocol();
				ipmsgSend.setVersion(String.valueOf(IpMessageConst.VERSION));
				ipmsgSend.setSenderName(selfName);
				ipmsgSend.setSenderType(selfType);
				ipmsgSend.setCommandNo(IpMessageConst.IPMSG_ANSENTRY);
				ipmsgSend.setAdditionalSection(selfName + "\0");
				// The reply goes straight to the sender's address and port, and it is sent even
				// when addUser filtered the sender out.
				sendUdpData(ipmsgSend.getProtocolString(),
						udpResPacket.getAddress(), udpResPacket.getPort());
				break;
			case IpMessageConst.IPMSG_ANSENTRY:// 接收到回传信息
				addUser(ipmsgPro);
				break;
			case IpMessageConst.IPMSG_BR_EXIT:// 接收到下线广播
				String userIp = udpResPacket.getAddress().getHostAddress();
				// Removing an unknown IP changes nothing, but listeners are still notified.
				devices.remove(userIp);
				notifyDeviceChangeListeners();
				Log.i(TAG, "根据下线报文成功删除ip为" + userIp + "的用户");
				break;
			default:
				notifyListeners(commandNo & 0xff, ipmsgPro);
			}
			if (udpResPacket != null) {
				// receive shrinks the packet length to the last datagram's size; without this
				// reset, later datagrams would be cut to that size.
				udpResPacket.setLength(BUFFERLENGTH);
			}
		}
		// Normal exit after onWork turns false: release the socket and thread so a new connect
		// starts fresh.
		if (udpResPacket != null) {
			udpResPacket = null;
		}
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
			Log.v(TAG, "udpSocket  disconnect");
		}
		udpThread = null;
	}

	/**
	 * 
	 * @param sendStr
	 *            发送的字符串
	 * @param sendto
	 *            发送的地址
	 * @param sendPort
	 *            发送的端口
	 */
	public synchronized void sendUdpData(String sendStr, InetAddress sendto,
			int sendPort) {
		// Synchronized because sendBuffer and udpSendPacket are shared fields, and the receive
		// thread and callers may send at once.
		try {
			sendBuffer = sendStr.getBytes("utf-8");
			udpSendPacket = new DatagramPacket(sendBuffer, sendBuffer.length,
					sendto, sendPort);
            // With no open socket nothing is sent, and the success line is still logged.
            if (udpSocket != null) {
                udpSocket.send(udpSendPacket);
            }
			Log.i(TAG,
					"成功向IP为" + sendto.getHostAddress() + "发送UDP数据：" + sendStr);
			udpSendPacket = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// 编码不支持
			notifyErrorOccurListeners(IpMessageConst.IPMSG_DECODE_ERROR);
			Log.e(TAG, "sendUdpData(String sendStr, int port)....系统不支持GBK编码");
		} catch (IOException e) {
			e.printStackTrace();
			udpSendPacket = null;
			// 发送udp数据包失败
			notifyErrorOccurListeners(IpMessageConst.IPMSG_SEND_UDP_DATA_ERROR);
			Log.e(TAG, "sendUdpData(String sendStr, int port)....发送UDP数据包失败");
		}
	}

	/**
	 * 启动线程
	 */
	private void startThread() {
		// Keeps at most one receive thread; run clears udpThread on exit so a later call can start
		// another.
		if (udpThread == null) {
			udpThread = new Thread(this);// 可以直接用this,前提是线程类必须实现接口
			udpThread.start();
			Log.i(TAG, "正在监听UDP数据");
		}
	}

	/**
	 * 停止线程
	 */
	private void stopThread() {
		if (udpThread != null) {
			// Closing the socket below is what wakes a thread blocked in receive.
			udpThread.interrupt();// 尝试中断该线程
		}
		if (udpSocket != null) {
			udpSocket.close();// 停止接收udp数据
			udpSocket = null;
		}
		Log.i(TAG, "停止监听UDP数据");
	}

	/**
	 * Lets clients bound in the same process call this service's methods directly.
	 */
	public class LocalBinder extends Binder {
		public NetThreadHelper getService() {
			return NetThreadHelper.this;
		}
	}
}
