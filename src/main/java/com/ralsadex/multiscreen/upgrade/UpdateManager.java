/*
 * Takes the app from an update notice to a download and an install. checkUpdateInfo shows the
 * notice; choosing upgrade opens a progress dialog and starts a worker thread that streams the APK
 * over HTTP into the app's files as UpdateRelease.apk. The worker reaches the UI only through
 * mHandler messages: DOWN_UPDATE after each read, DOWN_OVER at end of stream, and DOWN_ERR when
 * the connection fails or an exception escapes. UpgradeActivity.instance must be set first, since
 * file access and every finish go through it. interceptFlag is the one signal from the cancel
 * button to the worker.
 */
package com.ralsadex.multiscreen.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralsadex.nscreen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
    private Context mContext;
    // 提示语
    private String updateMsg = "";
    // 返回的安装包url
    private String apkUrl = "";
    private String mNewVer = "";
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    // 文件存储
    private static final String saveFileName = "UpdateRelease.apk";
    /**
     * Five seconds, applied to both the connect timeout and the read timeout of the APK request.
     */
    private static int mHttpTimeOut = 5 * 1000;
    // 进度条
    private ProgressBar mProgress;
    /**
     * Message ids that the worker thread posts to mHandler.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERR = 3;
    String savePath = null;
    private Thread downLoadThread;
    /**
     * Download percentage, written by the worker before each DOWN_UPDATE and read by mHandler to
     * move the bar.
     */
    private int progress = 0;
    /**
     * Set by the cancel button. The download loop checks it after each written chunk and stops
     * once it is true.
     */
    private boolean interceptFlag = false;
    /**
     * Built without a Looper argument, this Handler binds to the thread that creates the
     * UpdateManager. That is the main thread in UpgradeActivity.onCreate, so the dialogs and the
     * bar are touched there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_UPDATE:
                if (null != mProgress)
                    mProgress.setProgress(progress);
                break;
            case DOWN_OVER:
                downloadDialog.dismiss();
                installApk();
                break;
            case DOWN_ERR:
                downloadDialog.dismiss();
                Toast.makeText(mContext, mContext.getString(R.string.download_err), Toast.LENGTH_LONG).show();
                UpgradeActivity.instance.finish();
                break;
            default:
                break;
            }
        };
    };

    public UpdateManager(Context context, String mUpTips, String mNewVer, String mApkURL) {
        this.mContext = context;
        this.apkUrl = mApkURL;
        this.updateMsg = mUpTips;
        this.mNewVer = mNewVer;
    }

    public void checkUpdateInfo() {
        showNoticeDialog();
    }

    /**
     * Returns the external storage root when it is mounted; otherwise it returns the parent of the
     * activity's files directory, which is the app's data directory.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
            return sdDir.toString();
        } else {
            return UpgradeActivity.instance.getFilesDir().getParent();
        }
    }

    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.SW_upgrade));
        builder.setMessage(updateMsg);
        builder.setPositiveButton(mContext.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UpgradeActivity.instance.finish();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.SW_upgrade));
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        builder.setNegativeButton(mContext.getString(R.string.cancal), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stops the worker's loop after its current chunk. Because the stream has not
                // ended, no DOWN_OVER is posted, so the installer does not open.
                interceptFlag = true;
                UpgradeActivity.instance.finish();

            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        // The download starts as soon as the dialog is shown, without a further tap.
        downloadApk();
    }

    /**
     * Runs getApkFromServer on a new thread with the apkUrl and savePath fields, and turns a null
     * result or any exception into DOWN_ERR.
     */
    private void start_update_thread(final String apkurl, final String apksavepath)
   {
        Thread updateThread = new Thread()
        {
            public void run()
            {
                try {
                    File apkfile = getApkFromServer(apkUrl, savePath);
                    if (apkfile == null) {
                        Log.d("zxs", "download faild:create file err");
                        mHandler.sendEmptyMessage(DOWN_ERR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("zxs", "download faild:download err");
                    mHandler.sendEmptyMessage(DOWN_ERR);
                }
            }
        };
        updateThread.start();
    }
    /**
     * Opens the connection, then copies the body in 1024-byte chunks into the app's files. It
     * returns null only if opening the connection or its input stream fails; errors from new URL,
     * reads or writes are thrown to the caller.
     */
    private File getApkFromServer(String apkUrl, String savepath)
            throws Exception {
    	URL url = new URL(apkUrl);
        File file = null;
        HttpURLConnection conn = null;
        int s_apk_total = 0;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(mHttpTimeOut);
            conn.setReadTimeout(mHttpTimeOut);
            // The header length in bytes is the denominator of the progress percentage.
            s_apk_total = conn.getContentLength();
            Log.d("zxs","the apk filelength = "+s_apk_total);
        }
        catch (Exception e) {
             return file;
        }
        InputStream is = null;
        try {
            is = conn.getInputStream();
        }catch(Exception e)
        {
             return file;
        }
        int total =0;
        FileOutputStream fos = UpgradeActivity.instance.openFileOutput(saveFileName,Context.MODE_WORLD_READABLE);
        byte[] buffer = new byte[1024];
        int len = 0;
        do {
            len = is.read(buffer);
            total += len;
            // For 512000 of 1024000 bytes read, 512000*1.0/1024000 is 0.5 and the progress is 50.
            progress = (int) ((total*1.0/s_apk_total)*100);
            mHandler.sendEmptyMessage(DOWN_UPDATE);
            // read returns -1 at end of stream. The check comes before the write, so that value is
            // never used as a length.
            if (len <= 0) {
                break;
            }
            fos.write(buffer, 0, len);
        } while (!interceptFlag);
        fos.flush();
        is.close();
        fos.close();
        // len is still positive when the loop left through interceptFlag, so only a download read
        // to the end posts DOWN_OVER.
        if (len <= 0) {
            mHandler.sendEmptyMessage(DOWN_OVER);
        }
        file = new File(saveFileName);
        return file;
    }

    private void downloadApk() {
        start_update_thread(apkUrl,savePath);
    }

    private void installApk() {
        // Rebuilds the path in getFilesDir() that openFileOutput wrote to, so the file saved by
        // the worker is the one installed.
        String apkname = UpgradeActivity.instance.getFilesDir() +"/"+saveFileName;
        File apkfile = new File(apkname);
        if (!apkfile.exists()) {
            return;
        }
        // ACTION_VIEW on a file URI with the package-archive MIME type hands the APK to the system
        // installer, and the upgrade screen then closes.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        UpgradeActivity.instance.startActivity(i);
        UpgradeActivity.instance.finish();
    }
}
