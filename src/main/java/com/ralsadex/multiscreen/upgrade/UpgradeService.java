/*
 * Checks in the background whether the server lists a different app version. onCreate starts a
 * thread that reads the installed versionName and downloads an XML file from the
 * multiscreen.upgrade.url system property or, if that is unset, from mXmlURL. getUpdataInfo pulls
 * the version, url and description elements from it into the static fields. If both steps succeed
 * and the versions differ, the thread starts UpgradeActivity with those values, and that activity
 * stops this service.
 */
package com.ralsadex.multiscreen.upgrade;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class UpgradeService extends Service {
    private static String TAG = "UpgradeService";
    private static int mHttpTimeOut = 5 * 1000;
    private static String mXmlURL = "http://updates.example/app/upgrade.xml";
    private static String mApkUrl = "";
    private static String mUpgradeTips= "";
    private static UpdataInfo mUpgradeInfo = new UpdataInfo();
    /**
     * No binding is offered; the service is only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"upgrade service start...");
        new Thread() {
            public void run() {
                // Sentinel kept when try_get_pkgver throws, which the check below treats as
                // failure.
                String pkg_ver = "getpkgstrerr";
                try {
                   pkg_ver = try_get_pkgver();
                } catch (Exception e) {

                }
                Log.d(TAG, "this apk version = " + pkg_ver);
                String serv_ver = try_get_upgrade_version(System.getProperty("multiscreen.upgrade.url", mXmlURL));
                Log.d(TAG, "server xml version = " + serv_ver);
                // Either sentinel ends the thread without launching anything.
                if (serv_ver.equals("downxmlerr") || pkg_ver.equals("getpkgstrerr")) {
                    Log.d(TAG,"upgrade service err,quit...");
                    return;
                }
                // Plain string inequality decides, so a server version of "1.0" against an
                // installed "1.1" also opens the upgrade screen.
                if (!pkg_ver.equals(serv_ver)) {
                    Log.d(TAG,"find new apk versiong = " + serv_ver);
                    Intent i = new Intent();
                    // A Service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setClass(UpgradeService.this,UpgradeActivity.class);
                    Bundle b = new Bundle();
                    b.putString("newver", serv_ver);
                    b.putString("apkurl", mApkUrl);
                    b.putString("uptips", mUpgradeTips);
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"upgrade service stop");
        super.onDestroy();
    }
    /**
     * Returns the server's version text, or "downxmlerr" on any exception. On success it also
     * stores the APK URL and tips for the launch.
     */
    private String try_get_upgrade_version(String xmlUrl) {
        URL url;
        String version = "downxmlerr";
        HttpURLConnection conn = null;
        try {
            url = new URL(xmlUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(mHttpTimeOut);
            conn.setReadTimeout(mHttpTimeOut);
            InputStream is = conn.getInputStream();
            mUpgradeInfo = getUpdataInfo(is);
            version = mUpgradeInfo.getVersion();
            mApkUrl = mUpgradeInfo.getUrl();
            mUpgradeTips = mUpgradeInfo.getDescription();
        } catch (Exception e) {
            return "downxmlerr";
        } finally {
            if (conn != null) {
                // The finally block releases the connection on both the success path and the
                // failure path.
                conn.disconnect();
            }
        }
        return version;
    }
    /**
     * Walks the parser events and, at each start tag named version, url or description, stores
     * that element's text. Other tags are skipped, so a file like
     * <update><version>2.1</version></update> yields version "2.1".
     */
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        int type = parser.getEventType();
        UpdataInfo info = new UpdataInfo();
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
            case XmlPullParser.START_TAG:
                if ("version".equals(parser.getName())) {
                    info.setVersion(parser.nextText());
                } else if ("url".equals(parser.getName())) {
                    info.setUrl(parser.nextText());
                } else if ("description".equals(parser.getName())) {
                    info.setDescription(parser.nextText());
                }
                break;
            }
            type = parser.next();
        }
        return info;
    }
    /**
     * Reads the versionName of this app's own package; a failed lookup throws to the caller.
     */
    private String try_get_pkgver() throws Exception {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
        String version = packInfo.versionName;
        return version;
    }
}
