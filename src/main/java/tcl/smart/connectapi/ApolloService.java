/*
 * Runs a bound Android service that finds TVs on the local network, keeps one of them as the
 * current connection, and sends it media, keys, text and touch input. Two device kinds are merged
 * into one list. Renderers come from the RemoteController's UPnP MediaRenderer search (device type
 * 1) and are driven through RemoteController, MediaServer and RemoteConnect. Peers come from the
 * bound NetThreadHelper (device type 0) and are driven over a NetSocket by the tcl_ methods. A
 * single DlnaWorkThread does the work: callers and the connectivity receiver set m_con_status and
 * interrupt it, and each pass handles a search or a network change, then checks the connection,
 * searches when unconnected and opens the remote channel. Init must run first, because it creates
 * m_conInfo, the device list and the worker thread.
 */
package tcl.smart.connectapi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.ralsadex.multiscreen.controller.RemoteController;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.mediacontrol.MediaControl;
import com.ralsadex.multiscreen.mediacontrol.MediaDevice;
import com.ralsadex.multiscreen.mediacontrol.MediaServerItem;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApolloService extends Service {

	/**
	 * Commands for the worker thread. SEARCH runs a search, RECONNECT and DISCONNECT go to
	 * onNetworkChanged, LOOP makes it idle in half-second steps without clearing the status, and
	 * NONE runs just the periodic checks.
	 */
	public enum CON_STATUS {
		NONE, LOOP, RECONNECT, DISCONNECT, SEARCH
	}

	enum updateState {
		PrivateDeivceUpdate, DlnaDeviceAdd, DlnaDeviceDel
	};

	/**
	 * Stored by ordinal in preferences, and GetLastTvType indexes values() with the saved number,
	 * so reordering or inserting constants changes what already saved values mean.
	 */
	public enum TV_TYPE {
		UNKNOW, //
		MT51_THOMSON, //
		MT51_IKEA, //
		RT49, //
		MS6308, //
		MS6328_F1, //
		GTV, //
		GTV_LA, //
		RT92, //
		RT95//
	}

	/**
	 * State of the current connection, shared without locking by the worker thread, binder callers
	 * and socket callbacks; GetCurConnectInfo hands out this same object. bIsDlna picks the path:
	 * true for a renderer driven by rmc and m_remoteConnect, false for a peer driven over the
	 * static socket. iIndex is the position in m_DeviceList at connect time.
	 */
	public class DevConInfo {
		public int iConnect = 0;
		public TV_TYPE iDevType = TV_TYPE.UNKNOW;
		public boolean bIsDlna = false;
		public String sDevIp = null;
		public String sDevId = null;
		public String sDevName = null;
		public boolean bRemoteConnect = false;
		public boolean bMainConnect = false;
		public boolean bNetworkOk = false;
		public int iIndex = 0;

		public void reset() {
			this.iIndex = 0;
			this.iDevType = TV_TYPE.UNKNOW;
			this.iConnect = 0;
			this.bIsDlna = false;
			this.bMainConnect = false;
			this.bNetworkOk = false;
			this.sDevId = null;
			this.sDevName = null;
			this.sDevIp = null;
			this.bRemoteConnect = false;
		}

	}

	/**
	 * Returned by GetDevListInfo, where lDevList is set to m_DeviceList itself, so a later search
	 * clears and refills the list the caller is holding.
	 */
	public class DeviceListInfo {
		public ArrayList<MyDeviceInfo> lDevList = null;
		public int iCurIndex = -1;
		public int iNum = 0;
	}

	/**
	 * Returned from onBind so a client in the same process can cast it and call the service's
	 * public methods directly.
	 */
	public class LocalBinder extends Binder {
		public ApolloService getService() {
			return ApolloService.this;
		}
	}

	/**
	 * Receives replies from the peer socket. Each play-info reply stores its value in m_play_info
	 * and clears its bit in m_iTcl_play_mask (state bit 0, volume bit 1, duration bit 2, position
	 * bit 3, status bit 4), which is how tcl_sendCommandSync learns the reply arrived. The
	 * client-type reply updates the TV type instead.
	 */
	NetSocket.OnMSGReceiveListener m_tcltv_listener = new NetSocket.OnMSGReceiveListener() {

		@Override
		public void OnMSGReceive(int cmdType, String info) {
			Dbg_print("zyd2", " ==> OnMSGReceive :" + cmdType + info);
			switch (cmdType) {
			case IpMessageConst.MEDIA_setPlayState:
				m_play_info.playstatus = info;
				m_iTcl_play_mask &= (~1);
				break;
			case IpMessageConst.MEDIA_setVolume:
				// A non-numeric payload makes valueOf throw NumberFormatException out of this
				// callback; the same holds for the two Long.valueOf cases below.
				m_play_info.mVolume = Integer.valueOf(info);
				m_iTcl_play_mask &= (~2);
				break;
			case IpMessageConst.MEDIA_setMediaDuration:
				m_play_info.TotalTime = Long.valueOf(info);
				m_iTcl_play_mask &= (~4);
				break;
			case IpMessageConst.MEDIA_setCurPlayPosition:
				m_play_info.Curtime = Long.valueOf(info);
				m_iTcl_play_mask &= (~8);
				break;
			case IpMessageConst.MEDIA_setPlayStatus:
				// Any other status text leaves isPlayerExit as it was but still clears bit 4.
				if (info.equals(IpMessageConst.MEDIA_STATE_PLAYER_EXIT)) {
					Dbg_print("zyd2", " XXXXXXXXXXXXXXXXXXXXXXXXX TV exit");
					m_play_info.isPlayerExit = true;
				} else if (info.equals(IpMessageConst.MEDIA_STATUS_OK)){
					m_play_info.isPlayerExit = false;
				}
				m_iTcl_play_mask &= (~0x10);
				break;
			case IpMessageConst.GET_CLIENTTYPE:
				FreshDeviceType(info);
				break;
			default:
				break;
			}
		}

		// The socket is closed by posting to mHandler, so tcl_DisconnectToTv runs on the main
		// thread rather than the socket's callback thread. The flag is cleared here at once so
		// tcl_isconnected reports false before that message runs.
		@Override
		public void OnError(int i) {
			mHandler.sendEmptyMessage(TCL_DEVICE_DISCONNECT);
			if (!m_conInfo.bIsDlna) {
				mbTclTvconnect = false;
			}
		}

		@Override
		public void OnDeviceDisconnected() {
			mHandler.sendEmptyMessage(TCL_DEVICE_DISCONNECT);
			if (!m_conInfo.bIsDlna) {
				mbTclTvconnect = false;
			}
		}

	};

	/**
	 * Reads and writes the "lastDev" preferences. These hold the last chosen device name, which
	 * go_search_connect uses to pick that device again, and the last TV type. Writes use commit,
	 * so they have finished when the method returns.
	 */
	public class SaveInfo {
		Context ct = null;

		public SaveInfo(Context context) {
			ct = context;
		}

		public String GetLastDevName() {
			SharedPreferences userInfo = ct.getSharedPreferences("lastDev", 0);
			String DeviceName = userInfo.getString("DevName", null);
			Dbg_print("zyd2", "-------------- GetLastDevName " + DeviceName);
			return DeviceName;
		}

		public boolean SetLastDevName(String DeviceName) {
			SharedPreferences userInfo = ct.getSharedPreferences("lastDev", 0);
			userInfo.edit().putString("DevName", DeviceName).commit();
			Dbg_print("zyd2", "-------------- SetLastDevName " + DeviceName);

			return true;
		}

		/**
		 * Falls back to UNKNOW's ordinal when nothing is saved. The stored int is used as a direct
		 * index into values().
		 */
		public TV_TYPE GetLastTvType() {
			int iDevDef = TV_TYPE.UNKNOW.ordinal();
			SharedPreferences userInfo = ct.getSharedPreferences("lastDev", 0);
			int iType = userInfo.getInt("TvType", iDevDef);
			Dbg_print("zyd2", "-------------- GetLastTvType " + TV_TYPE.values()[iType]);

			return TV_TYPE.values()[iType];
		}

		public boolean SetLastTvType(TV_TYPE TvType) {
			SharedPreferences userInfo = ct.getSharedPreferences("lastDev", 0);
			userInfo.edit().putInt("TvType", TvType.ordinal()).commit();
			Dbg_print("zyd2", "-------------- SetLastTvType " + TvType);

			return true;
		}

	}

	/**
	 * Latest play state reported by a peer. tcl_PlayFile replaces the instance for each new file,
	 * so values from the previous file don't carry over.
	 */
	public class tcl_play_info {
		public boolean isPlayerExit = false;
		public int mVolume = 0;
		public String playstatus = "";
		public long TotalTime = 0;
		public long Curtime = 0;
	}

	/* class begin */

	private static final int TCL_DEVICE_DISCONNECT = 0;
	/**
	 * Gates Dbg_print only; the direct Log.v and Log.e calls below log regardless.
	 */
	private static final boolean m_mod_dbg_en = true;

	/**
	 * Created lazily on the first RECONNECT handled by onNetworkChanged; the search and media
	 * methods below call rmc and ms assuming that has happened.
	 */
	public static MediaServer ms = null;;
	public static RemoteController rmc = null;
	private static DlnaWorkThread mDlnaWorkThread = null;
	private static Context m_context = null;

	/**
	 * SetEnterMainSvcSkip sets this to pause the worker's periodic checks. The worker answers by
	 * setting m_bMainThreadSkipOk once it reaches the skip branch, and GetEnterMainSvcSkip reports
	 * that flag.
	 */
	private static boolean m_bMainThreadSkip = false;
	private static boolean m_bMainThreadSkipOk = false;
	/**
	 * Becomes true on the first RECONNECT and is never reset here; SearchDevice refuses to start
	 * before it.
	 */
	private static boolean m_bDlnaInited = false;
	/**
	 * Rebuilt in place by each search: renderers that share no IP with a peer, followed by the
	 * peers.
	 */
	static ArrayList<MyDeviceInfo> m_DeviceList = null;

	private final boolean REMOTE_CUS = true;

	/**
	 * One pending-reply bit per reply type, set by tcl_sendCommandSync and cleared by
	 * m_tcltv_listener.
	 */
	public static int m_iTcl_play_mask = 0x00;
	public tcl_play_info m_play_info = null;
	public static NetThreadHelper mIpMsgService;
	static public NetSocket socket;
	/**
	 * Base address of the file server, built from the local IPv4 address and HTTPSERVER_PORT by
	 * tcl_CreateHttpServer; tcl_PlayFile refuses to play while it is null.
	 */
	public static String link;
	/**
	 * Volatile because a helper thread in tcl_CreateHttpServer replaces it while DeInit stops it
	 * from the main thread.
	 */
	private volatile NanoHTTPD httpServer;
    private boolean mIsBound;
    /**
     * Peer connection flag. tcl_ConnectToTv sets it optimistically; CheckTVIsAlive, the socket
     * callbacks and tcl_DisconnectToTv clear it. doConnectionCheck reads it through
     * tcl_isconnected.
     */
    private boolean mbTclTvconnect;

	/**
	 * Opens the peer socket away from the caller's thread. QueryConnect decides whether the peer
	 * answers, and only on success is the listener registered and the client type requested; that
	 * reply later reaches FreshDeviceType.
	 */
	class CheckTVIsAlive extends Thread {
		public void run() {
			if (!m_conInfo.bIsDlna) {
				String strIp = m_conInfo.sDevIp;
				if (strIp != null) {
					socket = new NetSocket(strIp);
					boolean result = socket.QueryConnect();
					if (!result) {
						mbTclTvconnect = false;
						return;
					}
					socket.registerOnMSGReceiveListener(m_tcltv_listener);
					tcl_sendCommand(IpMessageConst.GET_CLIENTTYPE, "");
				}
			}
			super.run();
		}
	}

	/**
	 * The single loop that owns searching and connection upkeep. Each pass reads m_con_status
	 * once, acts on it, then sleeps five seconds. setInterruptDlnaWorkThread cuts that sleep
	 * short, and the InterruptedException is caught so the loop simply starts the next pass with
	 * the new status.
	 */
	class DlnaWorkThread extends Thread {
		public void run() {
			while (true) {
				// Checked at the top of every pass. DeInit sets the flag before interrupting, so
				// the woken thread ends here.
				if (bDlnaWorkThreadExit)
					break;

				try {
					// Copied to a local so the later comparison can tell whether another thread
					// changed m_con_status while this pass ran.
					CON_STATUS con_status = m_con_status;
					Dbg_print("zyd2", "-----> m_con_status: " + String.valueOf(con_status));
					if (con_status == CON_STATUS.SEARCH) {
						if (m_conInfo.bNetworkOk) {
							// A failed search forgets the device id and name. The remote flag is
							// cleared only for a renderer, since only renderers use
							// m_remoteConnect.
							if (!doSearchConnect()) {
								m_conInfo.bMainConnect = false;
								m_conInfo.sDevId = null;
								m_conInfo.sDevName = null;
								if (m_conInfo.bIsDlna)
									m_conInfo.bRemoteConnect = false;
								NotifyUiUpdateStatus();
							} else {
								NotifyUiUpdateStatus();
							}
						}
						// Sent after every SEARCH pass, including one where the network was down
						// and no search ran.
						NotifyUiSearchFinished();
					} else if (con_status == CON_STATUS.LOOP) {
						// LOOP is never cleared here, so the thread idles in half-second steps
						// until the status changes or the exit flag is seen.
						delaySeconds(0.5);
						continue;
					} else if (con_status != CON_STATUS.NONE) {
						onNetworkChanged(con_status);
					}
					// a status set meanwhile (a network change during a search) is handled at once
					if (m_con_status == con_status)
						m_con_status = CON_STATUS.NONE;
					else
						continue;

					// While skipping, the periodic checks stop, but SEARCH and network statuses
					// above are still handled.
					if (m_bMainThreadSkip) {
						m_bMainThreadSkipOk = true;
						Dbg_print("zyd2", "-----> skip");
						delaySeconds(1);
						continue;
					}
					m_bMainThreadSkipOk = false;
					Dbg_print("zyd2", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

					// Runs before the search so that a lost connection clears bMainConnect and is
					// searched for in the same pass.
					if (doConnectionCheck()) {
						NotifyUiUpdateStatus();
					}

					if (!m_conInfo.bMainConnect && m_conInfo.bNetworkOk) {
						if (doSearchConnect()) {
							NotifyUiUpdateStatus();
						}
					}
					// The remote channel is retried every pass while the main connection is up and
					// the channel is not; doRemoteConnect2 returns at once for a peer.
					if (!m_conInfo.bRemoteConnect && m_conInfo.bNetworkOk && m_conInfo.bMainConnect) {
						doRemoteConnect2();
					}

					sleep(5000);
					Dbg_print("zyd2", "----------- DlnaWorkThread !");
				} catch (InterruptedException e) {
				    e.printStackTrace();
					Dbg_print("zyd2", "XXXXXXXXXXXXXXXXXX  DlnaWorkThread interrupt!");
				}
			}
		}
	}

	public ApolloService() {

	}
	private volatile boolean bDlnaWorkThreadExit = false;
	private String m_wifissid = null;
	private CON_STATUS m_con_status = CON_STATUS.NONE;
	private IBinder binder = new LocalBinder();
	private SaveInfo m_saveInfo = null;
	public DevConInfo m_conInfo = null;
	private RemoteConnect m_remoteConnect = null;

	private static void Dbg_print(String tag, String s) {
		if (m_mod_dbg_en)
			Log.v(tag, s);
		else {
			return;
		}
	}

	public static Context GetContext() {
		return m_context;
	}

	/**
	 * Order matters. m_saveInfo must exist before m_conInfo takes the saved TV type, and m_conInfo
	 * and m_DeviceList must exist before the worker starts, because its first pass reads both.
	 * Until a connectivity broadcast arrives, bNetworkOk stays false and the worker's passes skip
	 * searching.
	 */
	void Init() {
		m_context = this;
		bDlnaWorkThreadExit = false;
		m_DeviceList = new ArrayList<MyDeviceInfo>();
		m_saveInfo = new SaveInfo(ApolloService.this);
		m_conInfo = new DevConInfo();
		m_conInfo.iDevType = m_saveInfo.GetLastTvType();
		tcl_startCustomService();
		mDlnaWorkThread = new DlnaWorkThread();
		mDlnaWorkThread.start();

		SearchDeviceService.InitDevice();

		registerReceivers();

	}

	/**
	 * Teardown order: remote channel and controller, receiver, NetThreadHelper binding, peer
	 * socket, then the exit flag before the interrupt. LOOP differs from the status of any running
	 * pass, so a thread caught mid-pass fails the status comparison, returns to the top and sees
	 * the exit flag.
	 */
	void DeInit() {
		if (null != rmc) {
			doRemoteDisconnect();
			rmc.destroyController();
		}

		unregisterReceiver(mBroadcastReceiver);
		tcl_stopCustomService();
		tcl_DisconnectToTv();
		bDlnaWorkThreadExit = true;
		// the file server's port is free for the next service
		if (httpServer != null)
			httpServer.stop();
		setInterruptDlnaWorkThread(CON_STATUS.LOOP);

	}

	/**
	 * Only CONNECTIVITY_ACTION leads to any work. The other two actions are received and ignored,
	 * including the updatedlna broadcasts this service sends itself.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addAction("tcl.intent.ACTION.updatedlna");
		filter.addAction("tcl.intent.ACTION.exit");
		this.registerReceiver(mBroadcastReceiver, filter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (networkInfo.isConnected()) {

					g_con_status = CON_STATUS.RECONNECT;
				} else {

					g_con_status = CON_STATUS.DISCONNECT;
				}
				// Changes are debounced: each broadcast replaces the pending rWifiCng, so only the
				// last status within 500 ms reaches the worker. For example, a disconnect followed
				// by a connect 200 ms later delivers just RECONNECT.
				m_handler.removeCallbacks(rWifiCng);
				m_handler.postDelayed(rWifiCng, 500);
			} else if (action.equals("tcl.intent.ACTION.updatedlna")) {

			} else if (action.equals("tcl.intent.ACTION.exit")) {

			}
		}
	};

	/**
	 * Writes the status first, then interrupts so the thread leaves its sleep and reads it. A
	 * status written while a pass is still running is caught by the comparison at the end of that
	 * pass and handled at once.
	 */
	private void setInterruptDlnaWorkThread(CON_STATUS con_status) {
		m_con_status = con_status;
		mDlnaWorkThread.interrupt();
	}

	/**
	 * Holds the status from the latest connectivity broadcast until rWifiCng forwards it.
	 */
	CON_STATUS g_con_status = CON_STATUS.NONE;
	private Handler m_handler = new Handler();
	private Runnable rWifiCng = new Runnable() {
		@Override
		public void run() {
			setInterruptDlnaWorkThread(g_con_status);
			Dbg_print("zyd2", "----------- mDlnaWorkThread.interrupt 1 !");
		}
	};

	/**
	 * Reached only with RECONNECT or DISCONNECT. RECONNECT stops and then starts the media server,
	 * so a running server is restarted rather than started twice; it also starts the controller
	 * and recreates the file server. DISCONNECT stops the server and the controller.
	 */
	private void onNetworkChanged(CON_STATUS con_status) {
		m_conInfo.bNetworkOk = ((con_status == CON_STATUS.RECONNECT) ? true : false);
		if (con_status == CON_STATUS.RECONNECT) {
			if (ms == null) {
				ms = MediaServer.getInstance();
			}

			if (rmc == null) {
				rmc = RemoteController.getInstance();
			}
			if (ms != null) {
				ms.stop();
				ms.start();
			}
			if (rmc != null) {
				rmc.startController();
			}
			m_bDlnaInited = true;
			tcl_CreateHttpServer();
		} else if (con_status == CON_STATUS.DISCONNECT) {
			if (ms != null)
				ms.stop();
			if (rmc != null)
				rmc.stopController();
		}
	};

	/**
	 * Probes the current device and returns true only when bMainConnect changed, which tells the
	 * worker to notify the UI. A peer is judged by the socket flag; a renderer by an online probe
	 * and the remote channel. A renderer gets one pass of grace: a first failed probe raises
	 * iDlnaFailCnt to 1 and still counts as connected, a second consecutive failure counts as
	 * disconnected, and a good probe or a live channel resets the count.
	 */
	private boolean doConnectionCheck() {
		boolean bConnectedChanged = false;
		boolean bMainConnected = false, bRemoteConnected = false;

		if (m_conInfo.bNetworkOk) {
			if (!m_conInfo.bIsDlna) {
				bMainConnected = tcl_isconnected();
			} else {
				if (m_conInfo.sDevId == null)
					bMainConnected = false;
				else {
					bMainConnected = rmc.isDeviceOnline(m_conInfo.sDevId, 1, 2000);
					bRemoteConnected = m_remoteConnect.isDeviceConnected();
				}
			}
		}

		if (bMainConnected) {
			if (iDlnaFailCnt != 0) {
				iDlnaFailCnt = 0;
			}
		}

		if (m_conInfo.bNetworkOk && m_conInfo.bIsDlna && m_conInfo.bMainConnect) {
			if (!bMainConnected && iDlnaFailCnt < 1) {
				iDlnaFailCnt++;
				bMainConnected = true;
				Dbg_print("zyd2", "########### DLNA Disconnet Retry: " + iDlnaFailCnt);
			}
		}

		if (m_conInfo.bNetworkOk && m_conInfo.bIsDlna && bRemoteConnected) {
			iDlnaFailCnt = 0;
			Dbg_print("zyd2", "========= Remote connect Ok, so it's OK !");
		}

		// On a change to disconnected, the id and name are dropped so the worker searches afresh;
		// sDevIp and bIsDlna are left as they were.
		if (bMainConnected != m_conInfo.bMainConnect) {
			m_conInfo.bMainConnect = bMainConnected;
			if (!bMainConnected) {
				m_conInfo.sDevId = null;
				m_conInfo.sDevName = null;
			}
			bConnectedChanged = true;
		}
		// Copied whenever the renderer counts as connected, grace pass included; when it is judged
		// disconnected, the old remote flag stays.
		if (bMainConnected && m_conInfo.bIsDlna) {
			m_conInfo.bRemoteConnect = bRemoteConnected;
		}
		return bConnectedChanged;
	}

	private String getWifiSSID() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getSSID();
	}

	/**
	 * Matches substrings of the upper-cased name, and the first match in the order tested wins. A
	 * name containing both "rt49" and "gtv" maps to RT49. No name maps to MS6308, MS6328_F1 or
	 * GTV_LA; null gives UNKNOW.
	 */
	private TV_TYPE GetTvTypeByName(String name) {
		TV_TYPE iType = TV_TYPE.UNKNOW;
		String s;

		if (name != null) {
			s = name.toUpperCase();
			if (s.contains("THOMSON")) {
				iType = TV_TYPE.MT51_THOMSON;
			} else if (s.contains("IKEA")) {
				iType = TV_TYPE.MT51_IKEA;
			} else if (s.contains("RT49")) {
				iType = TV_TYPE.RT49;
			} else if (s.contains("RT92")) {
				iType = TV_TYPE.RT92;
			} else if (s.contains("RT95")) {
				iType = TV_TYPE.RT95;
			} else if (s.contains("GTV")) {
				iType = TV_TYPE.GTV;
			}
		}
		return iType;
	}

	/**
	 * Parses "CHIP-BRAND-MARKET", upper-cased and split on '-', and fewer than three fields gives
	 * UNKNOW. Under MT51 an unrecognised brand falls back to MT51_THOMSON, and GTV becomes GTV_LA
	 * only when the market is exactly LA. Examples: "gtv-x-la" gives GTV_LA, "rt95-x-y" gives
	 * RT95, "rt95-x" gives UNKNOW.
	 */
	private TV_TYPE GetTvTypeByProtocal(String name) {
		TV_TYPE iType = TV_TYPE.UNKNOW;
		String s;

		if (name != null) {
			s = name.toUpperCase();
			String split_data[] = s.split("-");
			if (split_data.length >= 3) {
				String chip = split_data[0];
				String brand = split_data[1];
				String market = split_data[2];

				if (chip.equals("MT51")) {
					if (brand.equals("THOMSON")) {
						iType = TV_TYPE.MT51_THOMSON;
					} else if (brand.equals("IKEA")) {
						iType = TV_TYPE.MT51_IKEA;
					} else {
						iType = TV_TYPE.MT51_THOMSON;
					}
				} else if (chip.equals("RT49")) {
					iType = TV_TYPE.RT49;
				} else if (chip.equals("RT92")) {
					iType = TV_TYPE.RT92;
				} else if (chip.equals("RT95")) {
					iType = TV_TYPE.RT95;
				} else if (chip.equals("MS6308")) {
					iType = TV_TYPE.MS6308;
				} else if (chip.equals("MS6328")) {
					iType = TV_TYPE.MS6328_F1;
				} else if (chip.equals("GTV")) {
					if (market.equals("LA")) {
						iType = TV_TYPE.GTV_LA;
					} else {
						iType = TV_TYPE.GTV;
					}
				} else {
					iType = TV_TYPE.UNKNOW;
				}
			}
		}
		return iType;
	}

	/**
	 * Only a renderer with an id can be asked. Its "TvType" description field is tested just for
	 * RT49, so every other answer yields UNKNOW.
	 */
	private TV_TYPE GetTvTypeByDescript() {
		TV_TYPE iType = TV_TYPE.UNKNOW;

		if (m_conInfo.bIsDlna && m_conInfo.sDevId != null && rmc != null) {
			String deviceInfo = rmc.getDeviceDescriptionInfo(m_conInfo.sDevId, "TvType");
			if ((deviceInfo != null) && (deviceInfo.toUpperCase().contains("RT49"))) {
				iType = TV_TYPE.RT49;
			}
		}
		return iType;
	}

	// ok = true,fail = false
	private synchronized boolean ConnectToDevice(int index) {
		boolean ok = false;
		int Num = m_DeviceList.size();
		if (index < 0 || index >= Num) {
			return ok;
		}
		ok = true;
		MyDeviceInfo devinfo = m_DeviceList.get(index);
		m_saveInfo.SetLastDevName(devinfo.getName());
		m_conInfo.sDevId = devinfo.getUuid();
		m_conInfo.sDevIp = devinfo.getIp();
		SearchDeviceService.SetDeviceIP(m_conInfo.sDevIp);
		m_conInfo.sDevName = devinfo.getName();
		// Device type 1 marks a renderer from the UPnP search, and 0 marks a peer.
		m_conInfo.bIsDlna = ((devinfo.getDeviceType() == 1) ? true : false);
		m_conInfo.bMainConnect = true;
		m_conInfo.iIndex = index;
		tcl_DisconnectToTv();
		if (!m_conInfo.bIsDlna) {
			tcl_ConnectToTv();
		}
		refreshTvType();
		return ok;
	}

	// ok = true,fail = false
	private synchronized boolean ConnectToDevice(String ip, boolean bSave) {
		boolean ok = false;
		for (MyDeviceInfo devinfo : m_DeviceList) {
			String devip = devinfo.getIp();
			if (devip == null || !devip.equals(ip)) {
				continue;
			}
			if (bSave) {
				m_saveInfo.SetLastDevName(devinfo.getName());
			}
			m_conInfo.sDevId = devinfo.getUuid();
			m_conInfo.sDevIp = devinfo.getIp();
			SearchDeviceService.SetDeviceIP(m_conInfo.sDevIp);
			m_conInfo.sDevName = devinfo.getName();
			m_conInfo.bIsDlna = ((devinfo.getDeviceType() == 1) ? true : false);
			m_conInfo.bMainConnect = true;
			m_conInfo.iIndex = m_DeviceList.indexOf(devinfo);
			tcl_DisconnectToTv();
			if (!m_conInfo.bIsDlna) {
				tcl_ConnectToTv();
			}
			refreshTvType();
			ok = true;
			break;
		}

		return ok;
	}

	/**
	 * Starts from UNKNOW, asks the renderer's description, then falls back to the name. The result
	 * is saved even when it is UNKNOW, and "different.tvtype" is broadcast every time. For a peer,
	 * the later client-type reply can refine the type through FreshDeviceType.
	 */
	private void refreshTvType() {
		TV_TYPE iType = TV_TYPE.UNKNOW;
		if (iType == TV_TYPE.UNKNOW) {
			iType = GetTvTypeByDescript();
		}
		if (iType == TV_TYPE.UNKNOW) {
			iType = GetTvTypeByName(m_conInfo.sDevName);
		}
		m_conInfo.iDevType = iType;
		Log.v("zyd2", "SetLastTvType: " + iType);
		m_saveInfo.SetLastTvType(iType);

		sendBroadcast(new Intent("different.tvtype"));
	}

	/**
	 * Maps codes 701 to 725 to -4001, except 704, which becomes -4003. Every other value passes
	 * through unchanged: 714 gives -4001, 704 gives -4003, 0 gives 0.
	 */
	private int UpnpErroCode2Ours(int errocode) {

		int res = errocode;
		Dbg_print("zyd2", "UpnpErroCode2Ours： " + errocode);
		if (errocode >= 701 && errocode <= 725) {
			res = -4001;
			switch (errocode) {
			case 704:
				res = -4003;
				break;
			}
		}
		return res;
	}

	/**
	 * True only when the current SSID is non-null and differs from m_wifissid.
	 */
	private boolean isNeedRestart() {
		boolean bNeedRestart = false;
		String wifissid = getWifiSSID();
		if (wifissid != null) {
			if (!wifissid.equals(m_wifissid)) {
				bNeedRestart = true;
			}
		}
		return bNeedRestart;
	}

	private void search_step_cmd() {
	}

	/**
	 * Looks only at the Wi-Fi network's state, so a device on mobile data or Ethernet reports
	 * false.
	 */
	public boolean isNetworkOK() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		boolean ok = false;
		if (wifi == NetworkInfo.State.CONNECTED) {
			ok = true;
		}
		return ok;
	}

	/**
	 * Catches the interrupt, and the throw clears the thread's interrupted status, so a
	 * half-second LOOP wait that is interrupted just ends early and the loop goes on normally.
	 */
	private static void delaySeconds(double d) {
		try {
			Thread.sleep((long) (1000 * d));
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Runs one search and connects. It starts both searches, waits three seconds for answers, and
	 * keeps renderers that pass an online probe; names starting with "D_" are left out, and dead
	 * renderers are removed from rmc. It then adds the NetThreadHelper users as peers. A peer with
	 * the same IP as a renderer replaces it. The result replaces m_DeviceList, and the entry with
	 * the saved last name, or else entry 0, is connected.
	 */
	private boolean go_search_connect() {
		int q, iDlnaNum;
		ArrayList<MediaDevice> servicelist;
		Map<String, Device> mDevices = new HashMap<String, Device>();

		
		ArrayList<MyDeviceInfo> thisDeviceList = new ArrayList<MyDeviceInfo>();
		MediaDevice mdev;
		MyDeviceInfo DeviceInfo;

		SearchDeviceService.InitDevice();
		if (rmc != null)
			rmc.search();
		if (mIpMsgService != null) {
			mIpMsgService.refreshUsers();
			mDevices.clear();

		}

		// give the devices time to answer the search
		try {
			// An interrupt here, from StopSearchDevice or a network change, abandons the search
			// and returns false, leaving m_DeviceList as it was.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}

		servicelist = rmc.getAllDeviceByDeviceType("urn:schemas-upnp-org:device:MediaRenderer:1",
				MediaControl.DEVICE_GET_MODE.LIST);
		if (servicelist != null && servicelist.size() > 0) {
			iDlnaNum = servicelist.size();
			q = 0;
			while (q < iDlnaNum) {
				mdev = servicelist.get(q++);
				if (mdev.getName().startsWith("D_")) {

				} else {
					DeviceInfo = new MyDeviceInfo();
					DeviceInfo.setDeviceType(1);
					DeviceInfo.setName(mdev.getName());
					DeviceInfo.setIp(mdev.getIp());
					DeviceInfo.setUuid(mdev.getUdn());
					if (!rmc.isDeviceOnline(DeviceInfo.getUuid(), 1, 1500)) {
						rmc.removeDevice(DeviceInfo.getUuid());
					} else {
						thisDeviceList.add(DeviceInfo);
					}
				}
			}
		}
		iDlnaNum = thisDeviceList.size();
		Dbg_print("zyd2", ">>>>>>>>>> Search Dlna dev: " + iDlnaNum);

		if (mIpMsgService != null)
			mDevices.putAll(mIpMsgService.getUsers());

		// merge dlna devices and private devices
		if (mDevices != null && mDevices.size() > 0) {
			Iterator<String> iterator = mDevices.keySet().iterator();
			q = 0;
			// Walks the map by count and iterator together; q advances even if the iterator runs
			// out, so the loop always ends after size() steps.
			while (q < mDevices.size()) {
				if (iterator.hasNext()) {
					Device device = mDevices.get(iterator.next());
					DeviceInfo = new MyDeviceInfo();
					int j = 0;
					for (; j < iDlnaNum; j++) {
						String ip = thisDeviceList.get(j).getIp();
						// 这里要过滤对应的IP地址
						if (ip.equals(device.getIp())) {
							thisDeviceList.remove(j);
							break;
						}
					}
					DeviceInfo.setDeviceType(0);
					String thename = device.getUserName();
					DeviceInfo.setName(thename);
					DeviceInfo.setIp(device.getIp());
					// Peers have no UDN, so their id stays null; the peer path of
					// doConnectionCheck never reads it.
					DeviceInfo.setUuid(null);
					thisDeviceList.add(DeviceInfo);
				}
				q++;
			}
		}

		Dbg_print("zyd2", ">>>>>>>>>> Search TCL dev: " + mDevices.size());
		mDevices.clear();

		// copy the list that had search;
		int curIndex = -1;
		m_DeviceList.clear();
		m_DeviceList.addAll(thisDeviceList);
		thisDeviceList.clear();

		int Num = m_DeviceList.size();
		String lastDevName = m_saveInfo.GetLastDevName();
		// With three entries whose second matches the saved name, index 1 is chosen. No match, or
		// nothing saved, gives 0; no entries gives -1, which ConnectToDevice rejects.
		if (Num == 1) {
			curIndex = 0;
		} else if (Num > 1) {
			curIndex = 0;
			if (lastDevName != null) {
				for (q = 0; q < Num; q++) {
					if (lastDevName.equals(m_DeviceList.get(q).getName())) {
						curIndex = q;
						break;
					}
				}
			}
		}
		
		Dbg_print("zyd2", ">>>>>>>>>>> Ready to Connect: " + curIndex);

		return ConnectToDevice(curIndex);
	}

	/**
	 * Sends the disconnect command before closing the channel, then drops the object so the next
	 * connect builds a new RemoteConnect. Does nothing for a peer or when no channel is up.
	 */
	private void doRemoteDisconnect() {
		if (m_conInfo.bIsDlna && m_conInfo.bRemoteConnect) {
			Dbg_print("zyd2", "xxxxxxxxx CMD_SEND_DISCONNECT ");
			m_remoteConnect.sendCommand("CMD_SEND_DISCONNECT", "", "");
			m_remoteConnect.Disconnect();
			m_remoteConnect = null;
			m_conInfo.bRemoteConnect = false;
		}
	}

	/**
	 * Rebuilds the renderer's remote channel to sDevIp and registers m_TvInfoCallback, so TV info
	 * arriving on it updates the type. On success it sends this phone's model name. The explicit
	 * ConnectDevice calls use this; the worker uses doRemoteConnect2, which connects without
	 * sending the name.
	 */
	private boolean doRemoteConnect() {
		if (!m_conInfo.bIsDlna) {
			return false;
		}
		String tv_info = null;
		doRemoteDisconnect();
		m_remoteConnect = new RemoteConnect(m_conInfo.sDevIp);
		m_remoteConnect.RegisterTvInfoCallback(m_TvInfoCallback);
		m_conInfo.bRemoteConnect = m_remoteConnect.Connect();
		if (m_conInfo.bRemoteConnect) {
			String modType = android.os.Build.MODEL;
			if (modType != null) {
				tv_info = modType;
				m_remoteConnect.sendCommand("CMD_SEND_RMC_NAME", tv_info, "");
				Dbg_print("zyd2", "----------- CMD_SEND_RMC_NAME " + tv_info);
			}
		}

		return m_conInfo.bRemoteConnect;
	}

	private boolean doRemoteConnect2() {
		if (!m_conInfo.bIsDlna) {
			return false;
		}
		String tv_info;
		doRemoteDisconnect();
		m_remoteConnect = new RemoteConnect(m_conInfo.sDevIp);
		m_remoteConnect.RegisterTvInfoCallback(m_TvInfoCallback);
		m_conInfo.bRemoteConnect = m_remoteConnect.Connect();
		if (m_conInfo.bRemoteConnect) {
			tv_info = android.os.Build.MODEL;
		}

		return m_conInfo.bRemoteConnect;
	}

	/**
	 * Searches and, on success, opens the remote channel. The return value reflects only the
	 * search and device selection, not the channel.
	 */
	private boolean doSearchConnect() {
		boolean bDlnaConnectOk = go_search_connect();
		if (bDlnaConnectOk) {
			doRemoteConnect2();
		}
		return bDlnaConnectOk;
	}

	private void NotifyUiUpdateStatus() {
		Intent intent = new Intent();
		intent.setAction("tcl.intent.ACTION.updatedlna");
		sendBroadcast(intent);
	}

	private void NotifyUiSearchFinished() {
		Intent intent = new Intent();
		intent.setAction("tcl.intent.ACTION.searchfinished");
		sendBroadcast(intent);
	}

	public void test() {
		Dbg_print("zyd2", "############### ApolloService Run Test !");
	}

	@Override
	public IBinder onBind(Intent intent) {

		Dbg_print("zyd2", "############### ApolloService onBind!");
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Dbg_print("zyd2", "############### ApolloService onUnbind!");
		return super.onUnbind(intent);
	}

	/**
	 * Init runs before super.onCreate, so the worker thread is already running when creation
	 * finishes.
	 */
	@Override
	public void onCreate() {
		Init();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		DeInit();
		super.onDestroy();
	}

	/**
	 * Reports whether the worker has actually reached the skip branch, which can lag
	 * SetEnterMainSvcSkip by up to a pass.
	 */
	public boolean GetEnterMainSvcSkip() {
		return m_bMainThreadSkipOk;
	}

	/**
	 * Interrupts with NONE so the worker reaches the skip check without waiting out its
	 * five-second sleep. Writing NONE also overwrites any pending SEARCH or network status.
	 */
	public void SetEnterMainSvcSkip() {
		m_bMainThreadSkip = true;
		setInterruptDlnaWorkThread(CON_STATUS.NONE);
	}

	public void SetExitMainSvcSkip() {
		m_bMainThreadSkip = false;
		setInterruptDlnaWorkThread(CON_STATUS.NONE);
	}

	/**
	 * Returns -1 without searching until the network is up and onNetworkChanged has started the
	 * media stack. A return of 0 only means the worker was told; the outcome arrives as a
	 * searchfinished broadcast.
	 */
	public int SearchDevice() {
		int iRet = -1;
		if (m_conInfo.bNetworkOk && m_bDlnaInited) {
			setInterruptDlnaWorkThread(CON_STATUS.SEARCH);
			Dbg_print("zyd2", "----------- mDlnaWorkThread.interrupt 2 !");
			iRet = 0;
		}
		return iRet;
	}

	/**
	 * Acts only while SEARCH is pending or running. If the worker is in the three-second wait, the
	 * interrupt makes go_search_connect return false, which clears the device id and name.
	 */
	public int StopSearchDevice() {
		if (m_con_status == CON_STATUS.SEARCH) {
			setInterruptDlnaWorkThread(CON_STATUS.NONE);
		}
		return 0;
	}

	/**
	 * iCurIndex is the index stored at the last successful connect; after a search that found
	 * nothing, it still holds that index while iNum is 0.
	 */
	public DeviceListInfo GetDevListInfo() {
		DeviceListInfo devlistInfo = new DeviceListInfo();
		devlistInfo.lDevList = m_DeviceList;
		devlistInfo.iNum = m_DeviceList.size();
		devlistInfo.iCurIndex = m_conInfo.iIndex;
		Dbg_print("zyd2","----- GetDeviceProfile  !");
		return devlistInfo;
	}

	/**
	 * The UI path for picking a device. It connects and, for a renderer, opens the remote channel
	 * right away instead of waiting for the worker. An update is broadcast even on failure.
	 */
	public boolean ConnectDevice(int index) {
		boolean bRes;
		bRes = ConnectToDevice(index);
		if (bRes) {
			doRemoteConnect();
		}

		NotifyUiUpdateStatus();
		Dbg_print("zyd2","----- ConnectDevice  !");
		return bRes;
	}

	public boolean ConnectDevice(String devIp) {
		boolean bRes;
		bRes = ConnectToDevice(devIp, true);
		if (bRes) {
			doRemoteConnect();
		}

		NotifyUiUpdateStatus();
		Dbg_print("zyd2","----- ConnectDevice  !");
		return bRes;
	}

	public DevConInfo GetCurConnectInfo(){
		Dbg_print("zyd2","----- GetCurConnectInfo  !");
		return m_conInfo;
	}

	/**
	 * For a peer, returns the stored flag; for a renderer with an id, runs a fresh online probe
	 * with arguments 2 and 2000.
	 */
	public boolean GetConnectTest() {
		if (!m_conInfo.bIsDlna) {
			return m_conInfo.bMainConnect;
		} else {
			if (m_conInfo.sDevId == null) {
				return false;
			} else {
				return rmc.isDeviceOnline(m_conInfo.sDevId, 2, 2000);
			}
		}
	}

	public boolean GetWifiTest() {
		return isNetworkOK();
	}

	/**
	 * event and keycode are ordinals into the two IpMessageConst enums and index values()
	 * directly. The action goes over the renderer's remote channel, so m_remoteConnect must be
	 * set.
	 */
	public boolean SendKeyAction(int event, int keycode) {
		return m_remoteConnect.sendKeyAction(
				IpMessageConst.TCL_TREVENTACTION.values()[event],
				IpMessageConst.TCL_TRKEYCODE.values()[keycode]);
	}

	/**
	 * Escapes the five XML special characters, with & first so the entities added afterwards
	 * aren't escaped again. For example, a<b&c becomes a&lt;b&amp;c.
	 */
	public boolean SendTextInput(String text) {
		String temp = text.replaceAll("&", "&amp;");
		temp = temp.replaceAll("<", "&lt;");
		temp = temp.replaceAll(">", "&gt;");
		temp = temp.replaceAll("'", "&apos;");
		temp = temp.replaceAll("\"", "&quot;");

		return m_remoteConnect.sendTextInput(temp);
	}

	public boolean SendTouchAction(int event, int x, int y) {
		return m_remoteConnect.sendTouchAction(
				IpMessageConst.TCL_TREVENTACTION.values()[event], x, y);
	}

	/**
	 * Scans every audio row in title_key order and returns the cursor positioned on the first row
	 * whose DATA path equals filePath, or null when none matches; callers read columns from that
	 * current row.
	 */
	private static Cursor getCursorfromPath(String filePath) {
		Cursor c_r = null;
		Cursor c = m_context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
		if (c.moveToFirst()) {
			do {
				String tempfilePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				if (tempfilePath.equals(filePath)) {
					c_r = c;
					break;
				}
			} while (c.moveToNext());
		}
		return c_r;
	}

	/**
	 * Builds the metadata map sent with a renderer play: this phone's model as the sender name,
	 * plus the file name. For music, the MediaStore title, album and artist are used when the file
	 * is indexed, and "Unknown" when it is not. For example, an unindexed "/x/song.mp3" gives
	 * remotefilename "song.mp3".
	 */
	private static HashMap<String, String> getExtraInfo(String mediaType, String path) {
		HashMap<String, String> extraInfo = new HashMap<String, String>();
		String tempstr = path.substring(path.lastIndexOf("/") + 1);
		extraInfo.clear();

		String sourceString = android.os.Build.MODEL;
		String result;
		if (sourceString == null) {
			result = "Unknown Device";
		} else {
			result = android.os.Build.MODEL;
		}
		extraInfo.put("tcl_extrainfo_remotedevicename", result);

		if (mediaType.contains("music")) {
			String Album = "Unknown";
			String Artist = "Unknown";
			String MusicTitle = tempstr;
			Cursor cursor = getCursorfromPath(path);
			if (cursor != null) {
				Album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
				Artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
				MusicTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			}

			extraInfo.put("tcl_extrainfo_remotefilename", MusicTitle);
			extraInfo.put("tcl_extrainfo_media_albume", Album);
			extraInfo.put("tcl_extrainfo_media_artist", Artist);

			Log.v("zxs", MusicTitle + "===MusicTitle");
			Log.v("zxs", Album + "===Album");
			Log.v("zxs", Artist + "===Artist");
		} else {
			extraInfo.put("tcl_extrainfo_remotefilename", tempstr);
		}
		Log.v("zyd", "extraInfo: " + extraInfo);
		return extraInfo;
	}

	/**
	 * Takes the text after the last dot, lower-cased, and asks the renderer whether it supports
	 * that type; "a/b.MP4" asks about "mp4". An empty path, no dot, or a trailing dot gives false
	 * without asking.
	 */
	private boolean isFileSupported(String filepath) {
		boolean bRes = false;

		int ilen = filepath.length();
		if (ilen > 0) {
			int dotIndex = filepath.lastIndexOf(".");
			if (dotIndex >= 0 && dotIndex < (ilen - 1)) {
				String end = filepath.substring(dotIndex + 1, filepath.length()).toLowerCase();
				bRes = rmc.isRendererSupporttedMediaType(m_conInfo.sDevId, end);
			}
		}
		return bRes;
	}

	/**
	 * Plays a file on a renderer through the local media server. An unsupported extension gives
	 * -4003 without trying; otherwise the play result is mapped by UpnpErroCode2Ours. Then -4003
	 * becomes ERROR_FILE_NOT_SUPPORT, any non-negative result becomes ERROR_NONE, and anything
	 * else, -4001 included, stays ERROR_TRANSMIT. An exception keeps whatever tempRes had reached,
	 * so a throw before the play call reports ERROR_TRANSMIT.
	 */
	public int PlayFile(String filepath, String sType) {
		int ret = IpMessageConst.ERROR_TRANSMIT;
		int tempRes = -4001;
		try {
			ArrayList<MediaServerItem> list = ms.getLocalItemList(filepath);
			if (isFileSupported(filepath)) {
				tempRes = rmc.playWithExtraInfo(ms.getUdn(), m_conInfo.sDevId, list, getExtraInfo(sType, filepath));
				tempRes = UpnpErroCode2Ours(tempRes);
			} else {
				tempRes = -4003;
			}
			if (tempRes == -4003) {
				ret = IpMessageConst.ERROR_FILE_NOT_SUPPORT;
			} else if (tempRes >= 0) {
				ret = IpMessageConst.ERROR_NONE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (tempRes == -4003) {
				ret = IpMessageConst.ERROR_FILE_NOT_SUPPORT;
			} else if (tempRes >= 0) {
				ret = IpMessageConst.ERROR_NONE;
			}
		}
		return ret;
	}

	public void PlayMultyFiles(String filepath, int iType) {
		Dbg_print("zyd2","--------- PlayMultyFiles  !");
	}

	public long PlayGetDuration() {
		return rmc.getMediaDuration(m_conInfo.sDevId);
	}

	public long PlayGetPosition() {
		return rmc.getCurPlayPosition(m_conInfo.sDevId);
	}

	/**
	 * null becomes 0. Otherwise the argument's string form is parsed, so a Long, an Integer or a
	 * numeric String all work, and anything else throws NumberFormatException.
	 */
	private static Long getLong(Object obj) {
		return obj == null ? 0L : Long.valueOf("" + obj);
	}

	private static int getInt(Object obj) {
		return obj == null ? 0 : Integer.valueOf("" + obj);
	}

	/**
	 * Forwards a playback command to the current renderer. Only the two getters return the
	 * renderer's answer; every other command, and an unknown cmd, returns -1.
	 */
	public int PlayCmd(int cmd, Object arg) {

		int iResCode = -1;
		switch (cmd) {
		case IpMessageConst.MEDIA_play:
			rmc.play(m_conInfo.sDevId);
			break;
		case IpMessageConst.MEDIA_seek:
			rmc.seek(m_conInfo.sDevId, getLong(arg));
			break;
		case IpMessageConst.MEDIA_stop:
			rmc.stop(m_conInfo.sDevId);
			break;
		case IpMessageConst.MEDIA_pause:
			rmc.pause(m_conInfo.sDevId);
			break;
		case IpMessageConst.MEDIA_getPlayStatus:
			iResCode = rmc.getPlayState(m_conInfo.sDevId);
			break;

		case IpMessageConst.MEDIA_getVolume:
			iResCode = rmc.getVolume(m_conInfo.sDevId);
			break;
		case IpMessageConst.MEDIA_setVolume:
			rmc.setVolume(m_conInfo.sDevId, getInt(arg));
			break;
		default:
			break;
		}
		return iResCode;

	}

	/**
	 * Consecutive failed renderer probes; doConnectionCheck allows one before reporting a
	 * disconnect.
	 */
	private int iDlnaFailCnt = 0;
	private final int RECHECK_NUM = 2;
	/**
	 * TV info from the remote channel goes through the same parser as the peer's client-type
	 * reply.
	 */
	RemoteConnect.TvInfoCallBackFun m_TvInfoCallback = new RemoteConnect.TvInfoCallBackFun() {
		@Override
		public void callback(String tvinfo) {
			FreshDeviceType(tvinfo);
		}

	};

	/**
	 * Applies a parsed type only when it is known and differs from the current one, so an
	 * unparseable string never erases a type found earlier. Unlike refreshTvType, it sends no
	 * different.tvtype broadcast.
	 */
	private void FreshDeviceType(String tvinfo) {
		TV_TYPE iType = TV_TYPE.UNKNOW;
		Log.v("zyd2", "TvInfoCallBackFun: " + tvinfo);
		iType = GetTvTypeByProtocal(tvinfo);
		if ((iType != m_conInfo.iDevType) && (iType != TV_TYPE.UNKNOW)) {
			m_conInfo.iDevType = iType;
			Log.v("zyd2", "SetLastTvType2: " + iType);
			m_saveInfo.SetLastTvType(iType);
		}
	}

	/**
	 * Returns as soon as any interface has a non-loopback IPv4 address, but the string returned is
	 * the Wi-Fi address from WifiManager. That int holds the lowest octet in its lowest byte:
	 * 0x0101A8C0 gives 192.168.1.1. Without any IPv4 interface, the result is null.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						String ipString = "";
						int ipAddress = wifiInfo.getIpAddress();
						if (ipAddress != 0) {
							ipString = ((ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff));
						}
						Log.e("zwh", "obj2>>" + ipString);
						if (inetAddress.getHostAddress().toString().equals(ipString)) {
							ipString = inetAddress.getHostAddress().toString();
						}
						return ipString;
					}
				}
			}
		} catch (SocketException e) {
		    e.printStackTrace();
		}

		return null;
	}

	/**
	 * Restarts the file server on a new thread. Any old server is stopped, then after half a
	 * second a new NanoHTTPD serves the external storage root on HTTPSERVER_PORT. link is built
	 * right away on the calling thread, so it can be set before the server is listening; when no
	 * IPv4 address is found, link keeps its old value.
	 */
	private void tcl_CreateHttpServer() {
		// only the shared storage is served, not the whole filesystem
		final File wwwroot = Environment.getExternalStorageDirectory().getAbsoluteFile();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (httpServer != null) {
						httpServer.stop();
						httpServer = null;
						delaySeconds(0.5);
					}
					httpServer = new NanoHTTPD(IpMessageConst.HTTPSERVER_PORT, wwwroot);
					httpServer.start();
					// a server started as the service is destroyed is stopped here, not left running
					if (bDlnaWorkThreadExit)
						httpServer.stop();
					android.util.Log.w("MainSevice", "httpServer");
				} catch (IOException e) {
				    e.printStackTrace();
				}
			}
		}).start();
		String ip = getLocalIpAddress();
		if (ip != null) {
			link = "http://" + ip + ":" + IpMessageConst.HTTPSERVER_PORT;
		}
	}

	/**
	 * Produces the "->album->artist->title" suffix sent to a peer, with "Unknown" for a missing
	 * album or artist and the file name for a missing title. An unindexed "/m/a.mp3" gives
	 * "->Unknown->Unknown->a.mp3".
	 */
	private static String getMusicInfo(String path) {
		String mytitle = path.substring(path.lastIndexOf("/") + 1);
		String Album = null;
		String Artist = null;
		String MusicTitle = null;
		Cursor cursor = getCursorfromPath(path);
		if (cursor != null) {
			Album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
			Artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
			MusicTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		}
		if (Album == null)
			Album = "Unknown";
		if (Artist == null)
			Artist = "Unknown";
		if (MusicTitle == null)
			MusicTitle = mytitle;
		return "->" + Album + "->" + Artist + "->" + MusicTitle;
	}

	private static String enCodePath(String source) {
		String string;
		String path = source;
		String temp;
		try {
			String paths[] = path.split("/");
			int size = paths.length;
			string = paths[0] + "//" + paths[2];
			for (int i = 3; i < size; i++) {
				System.out.println(paths[i]);
				temp = URLEncoder.encode(paths[i], "utf-8");
				string = string + "/" + temp;
			}
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
			string = path;
		}
		return string;
	}

	private static int transImage(String path) {
		int res = 0;
		File file = new File(path);
		long l = file.length();
		if (l < 1024 * 600) {
			return res;
		}

		return 0;
	}

	/**
	 * Plays on a peer by sending it a URL into this phone's file server: preparePlay announces the
	 * media type, then play carries the encoded URL. A file under external storage is addressed
	 * relative to the served root; with root "/sdcard", the file "/sdcard/v/a.mp4" gives link +
	 * "/v/a.mp4". Files elsewhere are appended with their full path, and music also gets the album
	 * suffix. Returns ERROR_NONE whether or not the sends succeeded.
	 */
	public int tcl_PlayFile(String filepath, String sType) {
		String strLink = link;
		if (strLink == null) {
			return IpMessageConst.ERROR_HTTPSEV;
		}
		// the file's path under the served storage
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		String urlPath = filepath.startsWith(root + "/") ? filepath.substring(root.length()) : filepath;
		if (sType.contains("movie")) {
			tcl_sendCommand(IpMessageConst.MEDIA_preparePlay, IpMessageConst.MEDIA_TYPE_VIDEO);
			strLink = strLink + urlPath;
			String temp = enCodePath(strLink);
			tcl_sendCommand(IpMessageConst.MEDIA_play, temp);
		} else if (sType.contains("music")) {
			tcl_sendCommand(IpMessageConst.MEDIA_preparePlay, IpMessageConst.MEDIA_TYPE_AUDIO);
			String temp = enCodePath(strLink + urlPath);
			String albumString = getMusicInfo(filepath);
			String resString = temp + albumString;
			tcl_sendCommand(IpMessageConst.MEDIA_play, resString);
		} else {
			tcl_sendCommand(IpMessageConst.MEDIA_preparePlay, IpMessageConst.MEDIA_TYPE_IMAGE);
			strLink = strLink + urlPath;
			String temp = enCodePath(strLink);
			tcl_sendCommand(IpMessageConst.MEDIA_play, temp);

		}
		// Replaced so the listener fills a fresh record for this file.
		m_play_info = null;
		m_play_info = new tcl_play_info();
		return IpMessageConst.ERROR_NONE;
	}

	/**
	 * Returns false when no peer socket exists; otherwise returns what NetSocket.sendCommand
	 * reports.
	 */
	public static boolean tcl_sendCommand(int cmdType, String info) {
		if (socket == null) {
			return false;
		}
		return socket.sendCommand(cmdType, info);
	}

	/**
	 * Sends, sets bit mask in m_iTcl_play_mask, then polls every 100 ms, up to ten times, for the
	 * listener to clear it, so the wait is at most about one second. For example, mask 2 waits for
	 * the duration reply, which clears bit 2 (value 4). The result shows only whether the send
	 * worked, not whether the reply came.
	 */
	public static boolean tcl_sendCommandSync(int cmdType, String info, int mask) {
		boolean bRes = false;

		if (socket == null) {
			return bRes;
		}

		if (socket.sendCommand(cmdType, info)) {
			m_iTcl_play_mask |= 1 << mask;
			int iCnt = 0;
			bRes = true;
			while ((iCnt++ < 10) && ((m_iTcl_play_mask & (1 << mask)) != 0)) // 1秒超时
			{
				delaySeconds(0.1);
			}
		}
		return bRes;
	}

	/**
	 * Only TR_DOWN sends, as a KEY command with the key code as text; every other event returns
	 * false.
	 */
	public static boolean tcl_SendKeyAction(int event, int keycode) {
		boolean bRes = false;
		if (event == IpMessageConst.TCL_TREVENTACTION.TR_DOWN.ordinal()) {
			bRes = tcl_sendCommand(IpMessageConst.KEY,
					String.valueOf(keycode));
		}
		return bRes;
	}

	/**
	 * Only TR_MOVE sends, as MOUSE "x>>y", so (120, 45) sends "120>>45"; every other event returns
	 * false.
	 */
	public boolean tcl_SendTouchAction(int event, int x0, int y0) {
		boolean bRes = false;
		if (event == IpMessageConst.TCL_TREVENTACTION.TR_MOVE.ordinal()) {
			bRes = tcl_sendCommand(IpMessageConst.MOUSE, x0 + ">>"
					+ y0);
		}
		return bRes;
	}

	/**
	 * Binding is asynchronous: mIpMsgService stays null until onServiceConnected, and
	 * go_search_connect skips the peer search while it is.
	 */
	private void tcl_startCustomService() {
		Intent i = new Intent(this, NetThreadHelper.class);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
		m_play_info = new tcl_play_info();
	}

	/**
	 * Unbinds only once the connection was made, so DeInit can run before onServiceConnected.
	 */
	private void tcl_stopCustomService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * onServiceDisconnected clears mIpMsgService but leaves mIsBound set, so tcl_stopCustomService
	 * still releases the binding.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIpMsgService = ((NetThreadHelper.LocalBinder) service).getService();
            mIsBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mIpMsgService = null;
        }
    };
    
    private boolean tcl_isconnected() {
    	return mbTclTvconnect;
    }
    
    /**
     * Marks the peer connected at once and lets CheckTVIsAlive clear the flag if the query fails,
     * so doConnectionCheck can see connected until the answer comes.
     */
    private boolean tcl_ConnectToTv() {
    	mbTclTvconnect = true;//current not need to validate
    	new CheckTVIsAlive().start();
    	return mbTclTvconnect;
    }
    
    /**
     * Closes and drops the static socket; tcl_sendCommand then returns false until CheckTVIsAlive
     * opens a new one.
     */
    private void tcl_DisconnectToTv() {
    	mbTclTvconnect = false;//current not need to validate
    	if (socket != null) {
			socket.stop();
			socket = null;
		}
    }
    
    /**
     * Created along with the service, so the socket callbacks' disconnect messages run on the main
     * thread.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TCL_DEVICE_DISCONNECT:
				tcl_DisconnectToTv();
				break;
			default:

				break;
			}
		}
	};


	/* class end */
}
