/*
 * Shows a status panel with the device link state taken from the shared ConnectObj in main, the
 * current Wi-Fi SSID and the IPv4 address. The link state is refreshed in onResume and whenever
 * the "tcl.intent.ACTION.updatedlna" broadcast arrives; the receiver is registered in onStart and
 * unregistered in onDestroy. The connect button opens ConnectActivity and closes this panel.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.ConnectObj;

public class connectpanelActivity extends Activity {

	/**
	 * Maximum SSID characters shown before getSubName cuts the name and adds "...".
	 */
	private int subNum = 14;
	
	Button btn_multiscreen;
	TextView connect_text;
	ImageView connect_status;
	TextView wifidev_text;
	ImageView tip;
	TextView tip_text;
	ImageView dis_line;
	Button btn_connect;
	private ConnectObj m_conobj = null;
	/**
	 * Rounds to the nearest pixel for positive input; for example 10.3 dp at density 1.5 gives
	 * 15.45 + 0.5 = 15.95, which truncates to 15.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px, rounding the same way; for example 45 px at density 1.5 gives 30 + 0.5,
	 * which truncates to 30.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectpanel);
		Log.v("lyr", "connectpanelActivity onCreate");

		// Called before m_conobj is copied from main's static field, because fresh_connect_status
		// dereferences it right away.
		main.ConnectObjCheck(this);
		m_conobj = main.m_conobj;

		// 连接状态
		connect_status = (ImageView) findViewById(R.id.connect_icon);
		connect_text = (TextView) findViewById(R.id.connect_text);
		fresh_connect_status();

		wifidev_text = (TextView) findViewById(R.id.wifi_text);
		String wifi_ssid = getWifiSSID();
		// The SSID is replaced by the disconnected text when either the SSID or the local IP is
		// unavailable.
		if (wifi_ssid == null || getLocalIpAddress() == null) {
			wifi_ssid = getString(R.string.network_disconnect);
		}
		wifidev_text.setText(getText(R.string.wifidev_text) + "  "  + getSubName(wifi_ssid, subNum));
		wifidev_text.setTextColor(Color.WHITE);
		wifidev_text.setTextSize(18);

		TextView ipinfo_text = (TextView) findViewById(R.id.ip_text);
		String ip_info = getLocalIpAddress();
		if (ip_info == null) {
			ip_info = getString(R.string.network_disconnect);
		}
		ipinfo_text.setText(getText(R.string.ipinfo_text)+ "  "  + ip_info);

		btn_connect = (Button) findViewById(R.id.connect_btn);
		btn_connect.setOnClickListener(enterSetup);

	}

	
	private void fresh_connect_status() {
		// A null info result or one without bMainConnect is shown as disconnected.
		ApolloService.DevConInfo devConInfo = m_conobj.GetConnectInfo();
		if (devConInfo != null && devConInfo.bMainConnect) {
			connect_status.setImageResource(R.drawable.device_connected);
			connect_text.setText(getString(R.string.Connected)
					+ devConInfo.sDevName);
		} else {
			connect_status.setImageResource(R.drawable.device_disconnected);
			connect_text.setText(getString(R.string.disconnect_text));
		}
	}

	private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("tcl.intent.ACTION.updatedlna")) {
				fresh_connect_status();
			}
		}
	};

	/**
	 * Null name or negative n gives " ". n of 0, or a name no longer than n, comes back unchanged.
	 * Otherwise the first n characters are kept, so "MyHomeNetwork5G_ext" with n=14 becomes
	 * "MyHomeNetwork5...".
	 */
	String getSubName(String name, int n) {
		if (name == null || n < 0) {
			name = " ";
			return name;
		}
		if (n != 0 && n < name.length()) {
			String s = name.substring(0, n);
			name = s + "...";
		}
		return name;
	}
//wifi
	
	
	  public String getWifiSSID(){
	        WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
	        return info.getSSID();
	    }
	
	/**
	 * finish() after starting ConnectActivity keeps this panel off the back stack.
	 */
	private View.OnClickListener enterSetup= new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("tagbutton", "click!!!!!!!");
			Intent intent = new Intent();
		    intent.setClass(connectpanelActivity.this, ConnectActivity.class);
			startActivity(intent);
			connectpanelActivity.this.finish();
		}

	};

	// 获取本地ip地址
	private String getLocalIpAddress() {
		// The interface scan only checks that some non-loopback IPv4 address exists. The returned
		// text always comes from WifiManager. The method returns null when the Wi-Fi address is 0,
		// when no such interface address is found, or on SocketException.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {

						// 最新wifi state
						android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) getSystemService(Context.WIFI_SERVICE);
						android.net.wifi.WifiInfo wifiInfo = wifiManager
								.getConnectionInfo();
						String wifiIp = "";
						int ipAddr = wifiInfo.getIpAddress();
						if (ipAddr == 0)
							wifiIp = null;
						else
							wifiIp = ((ipAddr & 0xff) + "." + ((ipAddr >> 8) & 0xff)
									+ "." + ((ipAddr >> 16) & 0xff) + "." + ((ipAddr >> 24) & 0xff));
						Log.e("zwh", "obj2>>" + wifiIp);
						if (inetAddress.getHostAddress().equals(wifiIp)) {
							wifiIp = inetAddress.getHostAddress();
						}
						// Returns at the first qualifying address without scanning further
						// interfaces.
						return wifiIp;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mNetworkStateIntentReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("lyr", "connectpanelActivity onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume shows the current link state after returning from other screens.
		fresh_connect_status();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("tcl.intent.ACTION.updatedlna");
		// The receiver is registered on every onStart; fresh_connect_status runs only for this
		// action.
		registerReceiver(mNetworkStateIntentReceiver, filter);
	}
}
