/*
 * Reads and writes one string in the app's private file shared_ip_info.dat. WriteSettings replaces
 * the file's content and opens it world-readable, so other packages can open it, while
 * ReadSettings returns the whole content. Neither method throws: failures are only logged.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ShareIpToOtherApk {
	/**
	 * 读取配置信息
	 */
	public String ReadSettings(Context context) {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		// Stays null if the file is missing or the read fails, so callers must treat null as "no
		// stored info".
		String info = null;
		try {
			fis = context.openFileInput("shared_ip_info.dat");
			isr = new InputStreamReader(fis);
			// The buffer is sized from the byte count the stream reports as still available, and
			// it is filled by one read call.
			char[] inputBuffer = new char[fis.available()];
			isr.read(inputBuffer);
			info = new String(inputBuffer);
			Log.v("shareIP", "Settings read from multiScreen" + info);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shareIP", "Settings not read from multiScreen");
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * 写入配置信息
	 */
	public void WriteSettings(Context context, String str) {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// Each call overwrites the previous content instead of appending. Callers cannot tell
			// whether the write succeeded, because exceptions end in the catch below.
			fos = context.openFileOutput("shared_ip_info.dat",
					Context.MODE_WORLD_READABLE );
			osw = new OutputStreamWriter(fos);
			osw.write(str);
			osw.flush();
			Log.v("shareIP", "Settings saved from multiScreen" + str);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("shareIP", "Settings not saved from multiScreen");
		} finally {
			try {
				// The writer is closed before the stream it wraps.
				if (osw != null)
					osw.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
