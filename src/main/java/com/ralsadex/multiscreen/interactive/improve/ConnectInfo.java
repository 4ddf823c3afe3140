/*
 * Keeps one device name in the private "connectInfo" SharedPreferences under the key "DeveName";
 * the save method writes it with commit and always returns true, and the read method returns it,
 * or null when nothing was saved.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.content.SharedPreferences;

public class ConnectInfo {
	Context ct = null;

	public ConnectInfo(Context context) {
		ct = context;
	}

	public String GetConnectInfoFromFile() {
		SharedPreferences userInfo = ct.getSharedPreferences("connectInfo",
				Context.MODE_PRIVATE);
		String DeveName = userInfo.getString("DeveName", null);

		return DeveName;
	}

	public boolean SaveConneceInfoToFile(String DeviceName) {
		SharedPreferences userInfo = ct.getSharedPreferences("connectInfo",
				Context.MODE_PRIVATE);
		userInfo.edit().putString("DeveName", DeviceName).commit();
		return true;
	}

}
