/*
 * Builds the remote pages from the skin's tabs and binds every button listed in KEYS to one click
 * listener, which sends a key press to the TV. Two switches start and stop the touchpad and motion
 * modes, and each mode opens its own socket and threads. A single heartbeat thread is shared by
 * both modes and runs while either is on. The handler counts heartbeat ticks that get no reply,
 * per mode. At the limit it unchecks that mode's switch, which, like onPause, goes through the
 * checked-change listener that tears the mode down.
 */
package tcl.smart.share.rc_new;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralsadex.multiscreen.interactive.improve.ScrollLayout;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.multiscreen.somatosensorycontrol.client.ClientInteraction;
import com.ralsadex.multiscreen.somatosensorycontrol.client.SensorRecieveThread;
import com.ralsadex.multiscreen.somatosensorycontrol.client.SensorSendingThread;
import com.ralsadex.multiscreen.somatosensorycontrol.client.TouchDataExchangeThread;
import com.ralsadex.multiscreen.somatosensorycontrol.handlerdata.MouseAndTouchPadGestureDetector;
import com.ralsadex.multiscreen.somatosensorycontrol.handlerdata.ObtainSensorData;
import com.ralsadex.multiscreen.somatosensorycontrol.tcptest.HeartTestThread;
import com.ralsadex.multiscreen.somatosensorycontrol.tcptest.TouchHeartSendingThread;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;
import com.ralsadex.nscreen.R;

import java.util.ArrayList;
import java.util.List;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.IpMessageConst.TCL_TREVENTACTION;
import tcl.smart.connectapi.IpMessageConst.TCL_TRKEYCODE;
import tcl.smart.multskin.MultySkin;

/**
 * The remote-control screen: the tabs MultySkin picks for the TV's type, one page each; a key
 * button sends its TCL_TRKEYCODE to the TV through the shared ConnectObj. The mouse_switch bar
 * sends text, and switches the touchpad (pointer moves through ConnectObj, gestures to the TV's
 * touch port) and the motion mode (sensor readings to the TV's sensor port) on and off.
 */
public class RcNewMain extends MultySkin {
	/**
	 * Maps a button's view id to the key it sends. It is built from two parallel arrays, so the
	 * i-th id goes with the i-th code, and any insertion or removal in one array must be mirrored
	 * in the other.
	 */
	private static final SparseArray<TCL_TRKEYCODE> KEYS = new SparseArray<TCL_TRKEYCODE>();
	static {
		int[] ids = { R.id.key_num1, R.id.key_num2, R.id.key_num3, R.id.key_num4, R.id.key_num5,
				R.id.key_num6, R.id.key_num7, R.id.key_num8, R.id.key_num9, R.id.key_num0,
				R.id.key_up, R.id.key_down, R.id.key_left, R.id.key_right, R.id.key_ok,
				R.id.key_back, R.id.key_3d, R.id.key_menu, R.id.key_power, R.id.key_v_up,
				R.id.key_v_down, R.id.key_mute, R.id.key_epg, R.id.key_display, R.id.key_p_up,
				R.id.key_p_down, R.id.key_source, R.id.key_scale, R.id.key_picture, R.id.key_fav,
				R.id.key_search, R.id.key_red, R.id.key_green, R.id.key_yellow, R.id.key_blue,
				R.id.key_info, R.id.key_smarttv, R.id.key_home, R.id.key_exit, R.id.key_usb,
				R.id.key_prech, R.id.key_list, R.id.key_option, R.id.key_tv, R.id.key_lang,
				R.id.key_text, R.id.key_play_pre, R.id.key_play_next, R.id.key_play_stop,
				R.id.key_play_playpause, R.id.key_play_rewind, R.id.key_play_forward,
				R.id.key_play_record, R.id.key_subtitle, R.id.key_media, R.id.key_guide,
				R.id.key_sound, R.id.key_mts, R.id.key_input, R.id.key_dot, R.id.key_amazon,
				R.id.key_mgo, R.id.key_vudu, R.id.key_tuner, R.id.key_cc, R.id.key_sleep,
				R.id.key_apps, R.id.key_at, R.id.key_aircable, R.id.key_i, R.id.key_format,
				R.id.key_play_play, R.id.key_play_pause, R.id.key_appstore, R.id.key_allapp };
		TCL_TRKEYCODE[] codes = { TCL_TRKEYCODE.TR_KEY_1, TCL_TRKEYCODE.TR_KEY_2, TCL_TRKEYCODE.TR_KEY_3,
				TCL_TRKEYCODE.TR_KEY_4, TCL_TRKEYCODE.TR_KEY_5, TCL_TRKEYCODE.TR_KEY_6, TCL_TRKEYCODE.TR_KEY_7,
				TCL_TRKEYCODE.TR_KEY_8, TCL_TRKEYCODE.TR_KEY_9, TCL_TRKEYCODE.TR_KEY_0, TCL_TRKEYCODE.TR_KEY_UP,
				TCL_TRKEYCODE.TR_KEY_DOWN, TCL_TRKEYCODE.TR_KEY_LEFT, TCL_TRKEYCODE.TR_KEY_RIGHT,
				TCL_TRKEYCODE.TR_KEY_OK, TCL_TRKEYCODE.TR_KEY_BACK, TCL_TRKEYCODE.TR_KEY_3D,
				TCL_TRKEYCODE.TR_KEY_MAINMENU, TCL_TRKEYCODE.TR_KEY_POWER, TCL_TRKEYCODE.TR_KEY_VOL_UP,
				TCL_TRKEYCODE.TR_KEY_VOL_DOWN, TCL_TRKEYCODE.TR_KEY_MUTE, TCL_TRKEYCODE.TR_KEY_EPG,
				TCL_TRKEYCODE.TR_KEY_DISPLAY, TCL_TRKEYCODE.TR_KEY_CH_UP, TCL_TRKEYCODE.TR_KEY_CH_DOWN,
				TCL_TRKEYCODE.TR_KEY_SOURCE, TCL_TRKEYCODE.TR_KEY_SCALE, TCL_TRKEYCODE.TR_KEY_PICTURE,
				TCL_TRKEYCODE.TR_KEY_FAVORITE, TCL_TRKEYCODE.TR_KEY_SEARCH, TCL_TRKEYCODE.TR_KEY_RED,
				TCL_TRKEYCODE.TR_KEY_GREEN, TCL_TRKEYCODE.TR_KEY_YELLOW, TCL_TRKEYCODE.TR_KEY_BLUE,
				TCL_TRKEYCODE.TR_KEY_INFOWINDOW, TCL_TRKEYCODE.TR_KEY_SMARTTV, TCL_TRKEYCODE.TR_KEY_HOME,
				TCL_TRKEYCODE.TR_KEY_EXIT, TCL_TRKEYCODE.TR_KEY_USB, TCL_TRKEYCODE.TR_KEY_PRE_CH,
				TCL_TRKEYCODE.TR_KEY_LIST, TCL_TRKEYCODE.TR_KEY_OPTION, TCL_TRKEYCODE.TR_KEY_TV,
				TCL_TRKEYCODE.TR_KEY_LANG, TCL_TRKEYCODE.TR_KEY_TEXT, TCL_TRKEYCODE.TR_KEY_PREVIOUS,
				TCL_TRKEYCODE.TR_KEY_NEXT, TCL_TRKEYCODE.TR_KEY_SUSPEND, TCL_TRKEYCODE.TR_KEY_PLAYPAUSE,
				TCL_TRKEYCODE.TR_KEY_REW, TCL_TRKEYCODE.TR_KEY_FF, TCL_TRKEYCODE.TR_KEY_REC,
				TCL_TRKEYCODE.TR_KEY_SUBTITLE, TCL_TRKEYCODE.TR_KEY_MEDIA, TCL_TRKEYCODE.TR_KEY_GUIDE,
				TCL_TRKEYCODE.TR_KEY_SOUND, TCL_TRKEYCODE.TR_KEY_MTS, TCL_TRKEYCODE.TR_KEY_INPUT,
				TCL_TRKEYCODE.TR_KEY_DOT, TCL_TRKEYCODE.TR_KEY_AMAZON, TCL_TRKEYCODE.TR_KEY_MGO,
				TCL_TRKEYCODE.TR_KEY_VUDU, TCL_TRKEYCODE.TR_KEY_TUNER, TCL_TRKEYCODE.TR_KEY_CC,
				TCL_TRKEYCODE.TR_KEY_SLEEP, TCL_TRKEYCODE.TR_KEY_APP, TCL_TRKEYCODE.TR_KEY_AT,
				TCL_TRKEYCODE.TR_KEY_AIRCABLE, TCL_TRKEYCODE.TR_KEY_I, TCL_TRKEYCODE.TR_KEY_FORMAT,
				TCL_TRKEYCODE.TR_KEY_PLAY, TCL_TRKEYCODE.TR_KEY_PAUSE, TCL_TRKEYCODE.TR_KEY_APPSTORE,
				TCL_TRKEYCODE.TR_KEY_ALLAPP };
		for (int i = 0; i < ids.length; i++) {
			KEYS.put(ids[i], codes[i]);
		}
	}

	private View.OnClickListener mKeyListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only views whose id is in KEYS get this listener (see bindKeys), so the lookup is
			// not null here; the enum's ordinal is the number sent.
			int keycode = KEYS.get(v.getId()).ordinal();
			// A down followed at once by an up makes one press on the TV.
			main.m_conobj.SendKeyAction(TCL_TREVENTACTION.TR_DOWN.ordinal(), keycode);
			main.m_conobj.SendKeyAction(TCL_TREVENTACTION.TR_UP.ordinal(), keycode);
		}
	};

	private LinearLayout mTouchArea;
	private CompoundButton mTouchSwitch, mMotionSwitch;
	private ClientInteraction mTouchClient, mSensorClient;
	private TouchDataExchangeThread mTouchThread;
	private TouchHeartSendingThread mTouchHeart;
	private MouseAndTouchPadGestureDetector mGesture;
	private SensorSendingThread mSensorThread;
	private SensorRecieveThread mSensorRecieve;
	private ObtainSensorData mSensorData;
	private HeartTestThread mHeartTest;
	// heart tests in a row with no line from the TV's touch / sensor port
	private int mTouchSilent, mSensorSilent;

	/**
	 * Created on the main thread, so the worker threads' reports land there; the silence counters
	 * are only touched here and in the UI callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.Handler.BACK_STRING:
				String back = msg.getData().getString("backKey");
				// Any non-empty line back from the touch port counts as a sign of life.
				if (back != null && back.length() > 0)
					mTouchSilent = 0;
				break;
			case Constant.Handler.SENSOR_HEART_RECEIVING:
				mSensorSilent = 0;
				break;
			case Constant.Handler.TOUCH_HEART_TEST:
				// The count runs only while the touch heartbeat exists, so a pad whose socket
				// failed to open is never dropped. Reaching NET_DISCONNECT_NUMBER_LIMIT silent
				// ticks unchecks the switch.
				if (mTouchHeart != null && ++mTouchSilent >= Constant.HeartTest.NET_DISCONNECT_NUMBER_LIMIT)
					lost(mTouchSwitch);
				break;
			case Constant.Handler.SENSOR_HEART_TEST:
				// The sensor count runs only while a sensor socket is open, that is, between a
				// successful startMotion and stopMotion.
				if (mSensorClient != null && ++mSensorSilent >= Constant.HeartTest.NET_DISCONNECT_NUMBER_LIMIT)
					lost(mMotionSwitch);
				break;
			}
		}
	};

	private View.OnTouchListener mTouchpad = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			// ACTION_DOWN, ACTION_UP, ACTION_MOVE are 0, 1, 2 as TR_DOWN, TR_UP, TR_MOVE are
			if (action <= MotionEvent.ACTION_MOVE)
				main.m_conobj.SendTouchAction(action, (int) event.getX(), (int) event.getY());
			// Every event, pointer events included, also goes to the gesture detector, whose
			// result decides whether the view keeps receiving this gesture.
			return mGesture.onTouch(v, event);
		}
	};

	private CompoundButton.OnCheckedChangeListener mModeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton button, boolean on) {
			// One listener serves both switches, so a setChecked from code (onPause, lost, a
			// failed start) runs the same start or stop path as a tap.
			if (button == mTouchSwitch) {
				if (on)
					startTouchpad();
				else
					stopTouchpad();
			} else if (!on) {
				stopMotion();
			} else if (!startMotion()) {
				// Unchecking after a failed start re-enters this listener with on false;
				// stopMotion then does nothing because mSensorClient was reset to null.
				button.setChecked(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rc_new_main);
		main.AddConnectStatusBar(this, R.string.app_name_controller);
		main.fresh_connect_status(this);
		ScrollLayout pages = (ScrollLayout) findViewById(R.id.vPager);
		List<View> tabs = new ArrayList<View>();
		SkinGetViewFromLayout(tabs);
		for (View tab : tabs) {
			// bindKeys walks each tab's whole view tree, so keys nested inside layouts are found
			// before the tab joins the pager.
			bindKeys(tab);
			pages.addView(tab);
		}
		SkinAutoAdapterMouseKeyboard();
		mTouchArea = (LinearLayout) findViewById(R.id.touch_area);
		mTouchSwitch = (CompoundButton) findViewById(R.id.mouse);
		mMotionSwitch = (CompoundButton) findViewById(R.id.gsensor);
		mTouchSwitch.setOnCheckedChangeListener(mModeListener);
		mMotionSwitch.setOnCheckedChangeListener(mModeListener);
		findViewById(R.id.commitId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main.m_conobj.SendTextInput(((EditText) findViewById(R.id.EditTextId)).getText().toString());
			}
		});
	}

	@Override
	protected void onPause() {
		// Unchecking both switches stops the modes through mModeListener, which closes their
		// sockets and threads and unregisters the sensors while the screen is paused.
		mTouchSwitch.setChecked(false);
		mMotionSwitch.setChecked(false);
		super.onPause();
	}

	/** The connected TV's address, null when none. */
	private String tvIp() {
		ApolloService.DevConInfo info = main.m_conobj.GetConnectInfo();
		// A null info gives a null address, which startTouchpad and startMotion pass on unchanged.
		return info == null ? null : info.sDevIp;
	}

	private void lost(CompoundButton mode) {
		// Unchecking stops the mode through mModeListener before the soma_disconnect toast shows.
		mode.setChecked(false);
		Toast.makeText(this, R.string.soma_disconnect, Toast.LENGTH_SHORT).show();
	}

	private void startHeartTest() {
		// One HeartTestThread serves both modes; starting the second mode finds it already running
		// and leaves it.
		if (mHeartTest == null) {
			mHeartTest = new HeartTestThread();
			mHeartTest.setHandler(mHandler);
			mHeartTest.start();
		}
	}

	private void stopHeartTest() {
		// Stops the shared thread only when neither mode is left, so callers must clear their own
		// mTouchHeart or mSensorClient first, as stopTouchpad and stopMotion do.
		if (mTouchHeart == null && mSensorClient == null && mHeartTest != null) {
			mHeartTest.setThreadSwitch(false);
			mHeartTest = null;
		}
	}

	/** The pad sends pointer moves through ConnectObj, and its gestures to the TV's touch port when that answers. */
	private void startTouchpad() {
		mTouchClient = new ClientInteraction(tvIp(), Constant.Socket.TOUCH_PORT);
		mTouchThread = new TouchDataExchangeThread();
		mTouchThread.setHandler(mHandler);
		mTouchThread.setClientInteraction(mTouchClient);
		// The data thread is started, and later handed to the gesture detector, whether or not the
		// socket opened.
		mTouchThread.start();
		// Without a socket the pad still opens and pointer moves still go through ConnectObj, but
		// no heartbeat runs, so the handler never drops it. mTouchSilent is reset so that ticks
		// from an earlier session do not carry over.
		if (mTouchClient.isSuccessfullyCreated()) {
			mTouchSilent = 0;
			mTouchHeart = new TouchHeartSendingThread();
			mTouchHeart.setHandler(mHandler);
			mTouchHeart.setClientInteraction(mTouchClient);
			mTouchHeart.start();
			startHeartTest();
		} else {
			Toast.makeText(this, R.string.soma_unconnect, Toast.LENGTH_SHORT).show();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The detector is sized to the whole screen in pixels, not to the touch area.
		mGesture = new MouseAndTouchPadGestureDetector(mTouchArea, dm.widthPixels, dm.heightPixels);
		mGesture.setThread(mTouchThread);
		mGesture.setSensitivity(Constant.TouchPad.MOUSE_SENSITIVITY);
		mTouchArea.setOnTouchListener(mTouchpad);
		mTouchArea.setVisibility(View.VISIBLE);
		// The pager and the pad share the space: one is shown while the other is gone.
		findViewById(R.id.vPager).setVisibility(View.GONE);
	}

	private void stopTouchpad() {
		// A non-null mTouchClient marks the touchpad as on, so a repeated stop does nothing.
		if (mTouchClient != null) {
			mTouchArea.setOnTouchListener(null);
			mTouchArea.setVisibility(View.GONE);
			findViewById(R.id.vPager).setVisibility(View.VISIBLE);
			mTouchThread.setThreadSwitch(false);
			if (mTouchHeart != null)
				mTouchHeart.setThreadSwitch(false);
			mTouchClient.closeSocket();
			mTouchClient = null;
			mTouchHeart = null;
			stopHeartTest();
		}
	}

	private boolean startMotion() {
		mSensorClient = new ClientInteraction(tvIp(), Constant.Socket.SENSOR_PORT);
		// On failure the client is dropped, so stopMotion, the handler and stopHeartTest all see
		// motion as off, and false tells the listener to uncheck the switch.
		if (!mSensorClient.isSuccessfullyCreated()) {
			mSensorClient = null;
			Toast.makeText(this, R.string.soma_unconnect, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The silence count restarts so that ticks from a previous session do not count against
		// this one.
		mSensorSilent = 0;
		mSensorThread = new SensorSendingThread();
		mSensorThread.setClientInteraction(mSensorClient);
		mSensorThread.start();
		mSensorRecieve = new SensorRecieveThread();
		mSensorRecieve.setHandler(mHandler);
		mSensorRecieve.setClientInteraction(mSensorClient);
		mSensorRecieve.start();
		// Sensors are registered only after the sending thread runs, is attached and has sent the
		// sensor list, so every reading has a thread to go to.
		mSensorData = new ObtainSensorData((SensorManager) getSystemService(SENSOR_SERVICE));
		mSensorData.setThread(mSensorThread);
		mSensorData.sendSensorList();
		mSensorData.registSensor();
		startHeartTest();
		return true;
	}

	private void stopMotion() {
		if (mSensorClient != null) {
			// Readings stop first, then both threads, then the socket. Clearing mSensorClient also
			// stops the sensor silence count in the handler.
			mSensorData.unRegistSensor();
			mSensorThread.setThreadSwitch(false);
			mSensorRecieve.setThreadSwitch(false);
			mSensorClient.closeSocket();
			mSensorClient = null;
			stopHeartTest();
		}
	}

	private void bindKeys(View v) {
		// A view found in KEYS is bound and not searched further; any other group is walked child
		// by child, so keys at any depth of a tab are found.
		if (KEYS.get(v.getId()) != null) {
			v.setOnClickListener(mKeyListener);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindKeys(group.getChildAt(i));
			}
		}
	}
}
