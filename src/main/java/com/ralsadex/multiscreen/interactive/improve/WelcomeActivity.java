/*
 * Shows a cover screen with the app's version name, then after one second picks the next screen
 * from a private "firstload" preference. With no stored value it records "false" and opens
 * WhatsNewActivity with an installrun extra. With "false" it opens main. The splash finishes in
 * every case, and onDestroy drops the pending callback so a closed splash starts nothing.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.ralsadex.multiscreen.guide.WhatsNewActivity;
import com.ralsadex.nscreen.R;

public class WelcomeActivity extends Activity {
	/**
	 * If the stored value is neither null nor "false", no activity is started and the splash just
	 * finishes.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (GetLoadInfoFromFile()==null ) {
				Intent it = new Intent();
				it.setClass(getApplicationContext(), WhatsNewActivity.class);
				// The flag is saved before launching, so the next start goes straight to main.
				SaveLoadInfoToFile("false");
				it.putExtra("installrun", (short) 1);
				startActivity(it);
			} else if (GetLoadInfoFromFile().equals("false")) {
				Intent it = new Intent();
				it.setClass(getApplicationContext(), main.class);
				startActivity(it);
			}
			WelcomeActivity.this.finish();
		}
	};

	/**
	 * Created on the thread that builds the activity, so the delayed runnable runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	TextView versionCode;
	
	String versionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		versionCode=(TextView)findViewById(R.id.versionCode);
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// If the lookup fails, versionName stays null for the label set below.
			versionName=packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		versionCode.setText(getString(R.string.versionCode)+versionName);
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops a pending launch if the splash is closed within the one-second delay.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 监听屏幕方向 加载相应的界面 
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.v("psm", "\ufffd\ufffd\u01f0\ufffd\ufffd\u013b\u03aa\ufffd\ufffd\ufffd\ufffd");
			setContentView(R.layout.cover);
			versionCode=(TextView)findViewById(R.id.versionCode);
			versionCode.setText(getString(R.string.versionCode)+versionName);
		} else {
			Log.v("psm", "\ufffd\ufffd\u01f0\ufffd\ufffd\u013b\u03aa\ufffd\ufffd\ufffd\ufffd");
			setContentView(R.layout.cover);
			versionCode=(TextView)findViewById(R.id.versionCode);
			versionCode.setText(getString(R.string.versionCode)+versionName);
		}
	}

	/**
	 * 获取SharedPreferences文件中首次加载信息
	 */
	public String GetLoadInfoFromFile() {
		SharedPreferences userInfo = getSharedPreferences("firstload",
				MODE_PRIVATE);
		// A null default means the key was never written, which marks the first run.
		String isFirstLoad = userInfo.getString("isfirstload", null);
		return isFirstLoad;
	}

	/**
	 * 保存首次加载信息到SharedPreferences文件
	 */
	public boolean SaveLoadInfoToFile(String isFirstLoad) {
		SharedPreferences userInfo = getSharedPreferences("firstload",
				MODE_PRIVATE);
		// commit writes synchronously. The method returns true whatever commit reports.
		userInfo.edit().putString("isfirstload", isFirstLoad).commit();
		return true;
	}
}
