/*
 * Shows the cover layout with a label made of the app title string, " V" and the installed
 * package's version name, which onCreate reads once from PackageManager.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

public class AboutActivity extends Activity {
	String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cover layout must contain a TextView with id versionCode, or the setText below fails
		// on a null view.
		setContentView(R.layout.cover);
		TextView versionCode = (TextView) findViewById(R.id.versionCode);
		PackageManager pm = AboutActivity.this.getPackageManager();
		try {
			// If the package lookup fails, versionName stays null and the label reads " Vnull".
			versionName = pm.getPackageInfo(
					AboutActivity.this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCode.setText(getString(R.string.title_name) + " V"
				+ versionName);

	}

}
