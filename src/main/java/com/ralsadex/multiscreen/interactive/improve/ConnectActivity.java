/*
 * Lists the devices found by a search on the shared connection object and lets the user pick one
 * to connect to. onCreate checks Wi-Fi, then StartSearch shows the progress layout and starts a
 * SearchDevice thread, which always ends by posting message 1 to hd on the UI thread. hd then
 * hides the progress layout and rebuilds the rows from GetDevListInfo. A searchfinished broadcast,
 * the back key or onDestroy interrupt that thread early, which leads to the same refresh. The show
 * flag records whether the search layout is visible and gates both new searches and the back-key
 * handling.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.ConnectObj;
import tcl.smart.connectapi.MyDeviceInfo;
import tcl.smart.share.browse.shareActivity;

public class ConnectActivity extends ListActivity implements View.OnClickListener {

	Button flushButton;
	SimpleAdapter adapter;

	Context ct;
	/**
	 * Most characters of the Wi-Fi SSID kept in the searching message before getSubName cuts it.
	 */
	private int subNum = 14;
	/**
	 * Most characters of a device name kept in a list row.
	 */
	private int titleSubNum = 50;

	private ConnectObj m_conobj = null;
	/**
	 * Null until the first search thread ends and hd calls fresh_device_list; taps and rebuilds do
	 * nothing with it while null.
	 */
	private ApolloService.DeviceListInfo m_devLists = null;

	private LinearLayout lay_search = null;
	private TextView txtSearch = null;

	private static final void Dbg_print(String TAG, String Content) {
		Log.v(TAG, Content);
	}

	/**
	 * Returns " " for a null name or negative num, the whole name when num is 0 or not shorter
	 * than it, and otherwise the first num characters plus "..."; for example ("LivingRoomTV", 6)
	 * gives "Living..." and ("TV", 14) gives "TV".
	 */
	String getSubName(String name, int num) {
		if (name == null || num < 0) {
			return " ";
		} else if (num == 0 || num >= name.length()) {
			return name;
		}
		String lName = name.substring(0, num);
		lName += "...";
		name = lName;
		return name;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	int Num = 0;
	ListView listView = null;
	int before = 0;

	/**
	 * Rows behind adapter; each map holds the five keys bound to the devicelist layout, and
	 * rebuilds mutate this same list because the adapter keeps a reference to it.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	int n = 0;
	/**
	 * Also used as the loop counter in fresh_dev_list_view.
	 */
	int i = 0;
	/**
	 * Starts true so the first StopProgress in onCreate really hides the layout and leaves
	 * ShowProgress free to show it again.
	 */
	private boolean show = true;
	SearchDevice searchDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect);

		main.AddConnectStatusBar(this, R.string.connect_setup);

		lay_search = (LinearLayout) findViewById(R.id.SearchLayout);
		txtSearch = (TextView) findViewById(R.id.msgTextId);
		
		txtSearch.setText(getString(R.string.searching));

		ct = this;
		flushButton = (Button) findViewById(R.id.flushId);
		flushButton.setOnClickListener(this);

		adapter = new SimpleAdapter(this, list, R.layout.devicelist,
				new String[] { "img", "info", "state", "title", "stateImage" },
				new int[] { R.id.Deviceimg, R.id.DeviceInfo, R.id.DeviceState,
						R.id.Devicetitle, R.id.ConnectedId });
		setListAdapter(adapter);

		// The connection object comes from main, so searches and connections made here act on the
		// same object main holds.
		m_conobj = main.m_conobj;
		fresh_connect_status();

		m_conobj.SetEnterMainSvcSkip();
		m_conobj.SetEnterMainSvcSkip();
		// Must run before StartSearch: show begins true, and ShowProgress only makes the layout
		// visible when show is false.
		StopProgress();
		if(checkNetworkInfo() == false)
		{
			// No Wi-Fi: hd is handed to the alert, and hd answers message 3 by opening the system
			// Wi-Fi settings.
			alert at = new alert(ConnectActivity.this, hd, ConnectActivity.this.getString(R.string.warmTips),
					ConnectActivity.this.getString(R.string.No_WIFI), 3, 4);
			at.show();
			
		}
		else
		{
			StartSearch();
		}
	}
	/**
	 * True while Wi-Fi is connected or still connecting; every other state, including
	 * disconnected, gives false.
	 */
	public boolean checkNetworkInfo() { 
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
		if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) 
		{
			return true; 
		}
		return false; 

	} 

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Before any search has finished there is no device list to index, so taps are ignored.
		if (m_devLists != null) {
			m_conobj.SetConnectDev(position);

			// Marks the tapped row as current so the rebuild below shows it connected and every
			// other row disconnected.
			m_devLists.iCurIndex = position;

			fresh_dev_list_view();
		}
		super.onListItemClick(l, v, position, id);
	}

	private void fresh_connect_status() {
		main.fresh_connect_status(this);
	}

	/**
	 * Rebuilds the rows from m_devLists: name cut to titleSubNum characters, the IP, and connect
	 * or disconnect text and icon depending on whether the row index equals iCurIndex. With a null
	 * m_devLists the list stays empty.
	 */
	private void fresh_dev_list_view() {

		list.clear();
		MyDeviceInfo devinf = null;
		Map<String, Object> map = null;
		if (m_devLists != null) {

			for (i = 0; i < m_devLists.iNum; i++) {
				devinf = m_devLists.lDevList.get(i);
				map = new HashMap<String, Object>();
				map.put("img", R.drawable.device);
				map.put("title", getSubName(devinf.getName(), titleSubNum));
				map.put("info", "IP:" + devinf.getIp());
				if (i == m_devLists.iCurIndex) {
					map.put("state", getString(R.string.connect_text));
					map.put("stateImage", R.drawable.connect);
				} else {

					map.put("state", getString(R.string.disconnect_text));
					map.put("stateImage", R.drawable.disconnect);
				}
				list.add(map);
			}
		}

		// Setting the same adapter again makes the ListView redraw the rows changed above.
		setListAdapter(adapter);
		// When share mode 2 is active and the DLNA connection is up, the screen closes itself
		// after a rebuild.
		if (shareActivity.g_iShareCall == 2) {
			if(m_conobj.GetDlnaConnectStatus())
			{
				this.finish();
			}
		}

	}

	private void fresh_device_list() {
		m_devLists = m_conobj.GetDevListInfo();
		fresh_dev_list_view();
	}

	private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// updatedlna refreshes the connection status through main; searchfinished ends the
			// search early by interrupting the thread, whose finally block then triggers the list
			// refresh.
			if (intent.getAction().equals("tcl.intent.ACTION.updatedlna")) {
				fresh_connect_status();
			} else if (intent.getAction().equals(
					"tcl.intent.ACTION.searchfinished")) {
				StopSearchNotify();
				Dbg_print("zyd2", "tcl.intent.ACTION.searchfinished  !");
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("tcl.intent.ACTION.updatedlna");
		filter.addAction("tcl.intent.ACTION.searchfinished");
		registerReceiver(mNetworkStateIntentReceiver, filter);

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Interrupting the thread makes its sleep throw, so it ends and still posts message 1 to
		// hd.
		if (searchDevice != null) {
			searchDevice.interrupt();
		}
		StopProgress();
		unregisterReceiver(mNetworkStateIntentReceiver);
		m_conobj.SetExitMainThdSkip();
		super.onDestroy();
	}

	void StopProgress() {
		if (show == true) {
			lay_search.setVisibility(View.GONE);
			show = false;
		}
	}

	/**
	 * Makes the search layout visible and sets show. The message becomes the searching text
	 * followed by the SSID cut to subNum characters, so a 20-character SSID shows its first 14
	 * plus "...".
	 */
	void ShowProgress(String str) {

		if (show != true) {
			lay_search.setVisibility(View.VISIBLE);
			if(getWifiSSID() == null)
			{
				show = true;
			}
			else
			{
				txtSearch.setText(getString(R.string.SearchDev)+getSubName(getWifiSSID(),subNum));
				show = true;
			}
			
		}

	}
	
	/**
	 * The previous thread, if any, is interrupted first; it still posts its own message 1 when it
	 * ends.
	 */
	private boolean StartSearch()
	{
		ShowProgress(null);
		if (searchDevice != null){
			searchDevice.interrupt();
		}
		searchDevice = new SearchDevice();
		searchDevice.start();
		return true;
	}
	/**
	 * Hides the progress layout and interrupts the thread; the rows are refreshed only when that
	 * thread's finally block posts message 1 to hd.
	 */
	private boolean StopSearchNotify()
	{
		StopProgress();
		if (searchDevice != null){
			searchDevice.interrupt();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retvalue = false;
		// Back during a search stops the search instead of leaving the screen; when no search is
		// showing, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& show == true) {
			m_conobj.SetStopSearch();
			StopSearchNotify();
			retvalue = true;
		} else {
			retvalue = super.onKeyDown(keyCode, event);
		}
		return retvalue;
	}

	class SearchDevice extends Thread {

		@Override
		public void run() {

			try {
				int loop = 0;
				// Up to 20 tries 200 ms apart, about 4 s in total, waiting for GetEnterMainSvcSkip
				// to be true and SetSearch to return zero or more; each failed try calls
				// SetEnterMainSvcSkip again.
				while (loop < 20) {
					if (m_conobj.GetEnterMainSvcSkip() == true) {
						if (m_conobj.SetSearch() < 0) {
							loop++;
							m_conobj.SetEnterMainSvcSkip();
							Thread.sleep(200);
							Dbg_print("zyd2", "SearchDevice" + " waiting ...");
							continue;
						}
						break;
					} else {
						loop++;
						m_conobj.SetEnterMainSvcSkip();
						Thread.sleep(200);
						Dbg_print("zyd2", "SearchDevice" + " waiting ...");
					}
				}
				// Reached after a successful SetSearch or after all 20 tries; waits up to 10 s for
				// results unless an interrupt cuts it short.
				Thread.sleep(10000);
				Dbg_print("zyd2", "SearchDevice" + " Timeout !");

			} catch (InterruptedException e) {
				e.printStackTrace();
				Dbg_print("zyd2", "SearchDevice" + " Interrupt !");
			} finally {

				// Runs on every exit, normal or interrupted, so hd always gets message 1 and
				// refreshes the rows.
				Message msg = new Message();
				msg.what = 1;
				hd.sendMessage(msg);
				Dbg_print("zyd2", "SearchDevice" + " thread end !");
			}
		}
	}

	/**
	 * Created in a field initializer on the UI thread, so handleMessage runs there and can touch
	 * views in response to messages posted from the search thread.
	 */
	private Handler hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int arg = msg.what;
			switch (arg) {
			case 1:
				Dbg_print("zyd2", "hd" + " fresh_device_list!");
				StopProgress();
				fresh_device_list();
				break;
			case 3:
				   startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				break;
			default:

			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		if (v == flushButton) {
			if(checkNetworkInfo() == false)
			{
				alert at = new alert(ConnectActivity.this, hd, ConnectActivity.this.getString(R.string.warmTips),
						ConnectActivity.this.getString(R.string.No_WIFI), 3, 4);
				at.show();
				
			}
			else
			{
				// A refresh is ignored while a search is showing; otherwise the rows are cleared
				// and a new search starts.
				if (show != true) {
					list.clear();
					StartSearch();
				}
			}
		}
	}

	/**
	 * Only when Wi-Fi is connected and SearchDeviceService holds a Wi-Fi name, compares that name
	 * with the current SSID; on a mismatch a dialog warns, and its OK button ends the whole
	 * process with System.exit.
	 */
	void CheckWifiName() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String WifiName = info.getSSID();

			if (SearchDeviceService.GetWifiName() != null) {

				if (WifiName.equals(SearchDeviceService.GetWifiName()) == false) {
					Dialog wealert = new AlertDialog.Builder(this)
							.setTitle(getString(R.string.Tip_Title))
							.setMessage(getString(R.string.warn_wifi))
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											System.exit(0);

										}
									}).create();
					wealert.show();
				}
			}
		}

	}

	/**
	 * Never returns null: a missing SSID becomes "unKnown".
	 */
	private String getWifiSSID() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String ssid = info.getSSID();
		if(ssid == null)
		{
		    ssid = "unKnown";	
		}
		return ssid;
	}

}
