/*
 * Reads the shared stream's URI and MIME type, records them in static fields that main reads,
 * starts main and closes itself.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralsadex.multiscreen.interactive.improve.main;

/**
 * Target of another app's share (ACTION_SEND): keeps the shared file's path and kind for main,
 * which sends it to the TV when connected (g_iShareCall 0 none, 1 pending, 2 ready).
 */
public class shareActivity extends Activity {
	public static int g_iShareCall = 0;
	public static String g_sSharePath = null;
	public static String g_sType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		String type = intent.getType();
		if (uri != null && type != null) {
			if (type.startsWith("image")) {
				g_sType = "picture";
			} else if (type.startsWith("audio")) {
				g_sType = "music";
			} else {
				g_sType = "movie";
			}
			g_sSharePath = getPath(uri);
			g_iShareCall = 1;
			startActivity(new Intent(this, main.class));
		}
		// finish runs whether or not anything was shared, so this screen never stays open.
		finish();
	}

	/**
	 * file: URIs give their path directly; any other scheme is looked up in the provider's DATA
	 * column. The result is null when there is no cursor or no row, and onCreate still marks the
	 * share pending.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
