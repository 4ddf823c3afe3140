package tcl.smart.connectapi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.Arrays;
import java.util.List;

/**
 * The screens' front end to ApolloService: starts and binds it and forwards each call. DLNA TVs
 * are driven through PlayCmd and PlayGet*, private TVs through tcl_sendCommand(Sync), whose
 * answers land in m_play_info. The handler given to InitConnectObj gets message 10 once, when
 * the service first reports a TV connected.
 */
public class ConnectObj {
	// play states in the order of MediaControl's OPERATION_STATE_* (1 playing ... 4 paused)
	private static final List<String> PLAY_STATES = Arrays.asList(IpMessageConst.MEDIA_STATE_PLAYING,
			IpMessageConst.MEDIA_STATE_STOPPED, IpMessageConst.MEDIA_STATE_TRANSITIONING,
			IpMessageConst.MEDIA_STATE_PAUSED_PLAYBACK);

	private Context m_context;
	private Handler m_handler = null;
	private ApolloService m_service = null;

	/**
	 * m_service stays null until binding completes. bindService is asynchronous, so calls made
	 * right after InitConnectObj see null.
	 */
	private ServiceConnection m_connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			m_service = ((ApolloService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			m_service = null;
		}
	};

	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// a broadcast already queued may still arrive once the receiver is gone
			if (m_handler != null && GetDlnaConnectStatus()) {
				// Unregistering before sending makes message 10 go out only once.
				m_context.unregisterReceiver(this);
				m_handler.sendEmptyMessage(10);
				// Null marks the receiver as unregistered, so DeinitConnectObj does not unregister
				// it twice, which would throw IllegalArgumentException.
				m_handler = null;
			}
		}
	};

	public ConnectObj(Context context) {
		m_context = context;
	}

	public void InitConnectObj(Handler handler) {
		Intent intent = new Intent(m_context, ApolloService.class);
		// The service is both started and bound, so it outlives the unbind until the stopService
		// call in DeinitConnectObj.
		m_context.startService(intent);
		m_context.bindService(intent, m_connection, Context.BIND_AUTO_CREATE);
		m_handler = handler;
		// The receiver is registered only with a handler: m_handler is non-null exactly while it
		// is registered.
		if (handler != null) {
			m_context.registerReceiver(m_receiver, new IntentFilter("tcl.intent.ACTION.updatedlna"));
		}
	}

	public void DeinitConnectObj() {
		if (m_handler != null) {
			m_context.unregisterReceiver(m_receiver);
			m_handler = null;
		}
		m_context.unbindService(m_connection);
		m_context.stopService(new Intent(m_context, ApolloService.class));
		// onServiceDisconnected is not called on unbindService, so the reference is cleared here.
		m_service = null;
	}

	public boolean GetDlnaConnectStatus() {
		// False while the service is unbound.
		return m_service != null && m_service.m_conInfo.bMainConnect;
	}

	public ApolloService.DevConInfo GetConnectInfo() {
		return m_service == null ? null : m_service.GetCurConnectInfo();
	}

	public ApolloService.TV_TYPE GetTvType() {
		return m_service == null ? ApolloService.TV_TYPE.UNKNOW : m_service.m_conInfo.iDevType;
	}

	public ApolloService.DeviceListInfo GetDevListInfo() {
		return m_service == null ? null : m_service.GetDevListInfo();
	}

	/**
	 * Precondition: the service is bound. m_service is dereferenced here without a null check,
	 * unlike in SetSearch.
	 */
	public boolean SetConnectDev(int index) {
		return m_service.ConnectDevice(index);
	}

	public boolean SetConnectDev(String ip) {
		return m_service.ConnectDevice(ip);
	}

	public int SetSearch() {
		return m_service == null ? IpMessageConst.ERROR_SERVICE_NULL : m_service.SearchDevice();
	}

	public int SetStopSearch() {
		return m_service.StopSearchDevice();
	}

	public void SetEnterMainSvcSkip() {
		m_service.SetEnterMainSvcSkip();
	}

	public boolean GetEnterMainSvcSkip() {
		return m_service.GetEnterMainSvcSkip();
	}

	public void SetExitMainThdSkip() {
		m_service.SetExitMainSvcSkip();
	}

	public boolean GetWifiTest() {
		return m_service.GetWifiTest();
	}

	public boolean GetDlnaConnectTest() {
		return m_service.GetConnectTest();
	}

	/**
	 * Checks run in order, each with its own error: service, Wi-Fi, connection.
	 */
	public int SetPlayFile(String path, String type) {
		if (m_service == null)
			return IpMessageConst.ERROR_SERVICE_NULL;
		if (!m_service.GetWifiTest())
			return IpMessageConst.ERROR_WIFI;
		if (!GetDlnaConnectStatus())
			return IpMessageConst.ERROR_CONNECT;
		if (m_service.m_conInfo.bIsDlna)
			return m_service.PlayFile(path, type);
		return m_service.tcl_PlayFile(path, type);
	}

	private void PlayCmd(int cmd, Object arg) {
		if (m_service.m_conInfo.bIsDlna)
			m_service.PlayCmd(cmd, arg);
		else
			ApolloService.tcl_sendCommand(cmd, String.valueOf(arg));
	}

	public void SetPlayPlay() {
		PlayCmd(IpMessageConst.MEDIA_play, "");
	}

	public void SetPlayPause() {
		PlayCmd(IpMessageConst.MEDIA_pause, "");
	}

	public void SetPlayStop() {
		PlayCmd(IpMessageConst.MEDIA_stop, "");
	}

	public void SetPlaySeek(long time) {
		PlayCmd(IpMessageConst.MEDIA_seek, time);
	}

	public void SetPlayVolume(int volume) {
		PlayCmd(IpMessageConst.MEDIA_setVolume, volume);
	}

	/** Asks a private TV and waits up to 1 s for its answer, which ApolloService puts in m_play_info. */
	private ApolloService.tcl_play_info tcl_query(int cmd, int mask) {
		ApolloService.tcl_sendCommandSync(cmd, "", mask);
		return m_service.m_play_info;
	}

	public int GetPlayVolume() {
		// A DLNA TV's volume is the int that PlayCmd returns.
		if (m_service.m_conInfo.bIsDlna)
			return m_service.PlayCmd(IpMessageConst.MEDIA_getVolume, null);
		return tcl_query(IpMessageConst.MEDIA_getVolume, IpMessageConst.PM_GETVOL).mVolume;
	}

	public int GetPlayStatus() {
		// PlayCmd answers 138 with the renderer's transport state
		if (m_service.m_conInfo.bIsDlna)
			return m_service.PlayCmd(IpMessageConst.MEDIA_getPlayStatus, null);
		// indexOf gives -1 for an unknown state, so the result is 0 there; playing gives 1.
		return PLAY_STATES.indexOf(tcl_query(IpMessageConst.MEDIA_getPlayState, IpMessageConst.PM_GETSTATE).playstatus) + 1;
	}

	public long GetPlayDuration() {
		if (m_service.m_conInfo.bIsDlna)
			return m_service.PlayGetDuration();
		return tcl_query(IpMessageConst.MEDIA_getMediaDuration, IpMessageConst.PM_GETDURATION).TotalTime;
	}

	public long GetPlayPosition() {
		if (m_service.m_conInfo.bIsDlna)
			return m_service.PlayGetPosition();
		return tcl_query(IpMessageConst.MEDIA_getCurPlayPosition, IpMessageConst.PM_GETPOSITION).Curtime;
	}

	/** Whether a private TV's player has exited; a DLNA TV tells no such thing. */
	public boolean IsTvExit() {
		// Short-circuits, so a DLNA TV is never queried.
		return !m_service.m_conInfo.bIsDlna
				&& tcl_query(IpMessageConst.MEDIA_getPlayStatus, IpMessageConst.PM_GETTVSTATUS).isPlayerExit;
	}

	// key, pointer and text senders of the remote-control screen: event and key code are the
	// ordinals of IpMessageConst.TCL_TREVENTACTION and TCL_TRKEYCODE
	public boolean SendKeyAction(int event, int keycode) {
		if (m_service.m_conInfo.bIsDlna)
			return m_service.m_conInfo.bRemoteConnect && m_service.SendKeyAction(event, keycode);
		return ApolloService.tcl_SendKeyAction(event, keycode);
	}

	public boolean SendTouchAction(int event, int x, int y) {
		if (m_service.m_conInfo.bIsDlna)
			return m_service.m_conInfo.bRemoteConnect && m_service.SendTouchAction(event, x, y);
		return m_service.tcl_SendTouchAction(event, x, y);
	}

	public boolean SendTextInput(String text) {
		// Text input goes only to DLNA TVs; for a private TV the result is always false.
		return m_service.m_conInfo.bIsDlna && m_service.m_conInfo.bRemoteConnect && m_service.SendTextInput(text);
	}
}
