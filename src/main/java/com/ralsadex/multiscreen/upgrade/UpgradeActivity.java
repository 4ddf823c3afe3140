/*
 * Shows the upgrade flow. onCreate stops UpgradeService and publishes this activity through the
 * static instance field, which UpdateManager uses for files and finishing. When the launching
 * Intent carries extras, it passes the tips, new version and APK URL to a new UpdateManager and
 * shows its notice.
 */
package com.ralsadex.multiscreen.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class UpgradeActivity extends Activity {
    private static String TAG = "UpgradeActivity";
    private static String mUpTips = "";
    private static String mNewVer = "";
    private static String mApkURL = "";
    /**
     * Set in onCreate before UpdateManager is built. UpdateManager calls it for getFilesDir,
     * openFileOutput, startActivity and finish.
     */
    static Activity instance = null;
    protected static final int GET_DOWNLOAD_POSITION = 0;
    protected static final int GET_BTNOK_CLICK = 1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, UpgradeService.class);
        stopService(intent);

        Bundle bundle = getIntent().getExtras();
        instance = this;
        // Without extras, no dialog is shown and the activity is not finished.
        if (null != bundle) {
            mUpTips = bundle.getString("uptips");
            mNewVer = bundle.getString("newver");
            mApkURL = bundle.getString("apkurl");
            Log.d(TAG, "mUpTips = " + mUpTips);
            Log.d(TAG, "mNewVer = " + mNewVer);
            Log.d(TAG, "mApkURL = " + mApkURL);
            UpdateManager mUpdateManager = new UpdateManager(this, mUpTips,
                    mNewVer, mApkURL);
            mUpdateManager.checkUpdateInfo();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Logs a fixed message under the psm tag; the landscape branch and the other branch
            // log the same text.
            Log.v("psm", "\ufffd\ufffd\u01f0\ufffd\ufffd\u013b\u03aa\ufffd\ufffd\ufffd\ufffd");
        } else {
            Log.v("psm", "\ufffd\ufffd\u01f0\ufffd\ufffd\u013b\u03aa\ufffd\ufffd\ufffd\ufffd");
        }
    }

}
