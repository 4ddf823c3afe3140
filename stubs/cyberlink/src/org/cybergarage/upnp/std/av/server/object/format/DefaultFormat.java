/*
 * Stand-in for CyberLink's default format plug-in (not served): MIME types by file extension, for the
 * picture, music and video extensions the app browses.
 */
package org.cybergarage.upnp.std.av.server.object.format;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.std.av.server.object.Format;

public class DefaultFormat implements Format
{
	/** Lower-case extension without the dot to MIME type. */
	public static Map<String, String> mmtypes = new HashMap<String, String>();

	static {
		String[] table = {
			"jpg", "image/jpeg", "bmp", "image/bmp", "png", "image/png", "gif", "image/gif", "webp", "image/webp",
			"flac", "audio/flac", "mp3", "audio/mpeg", "aac", "audio/aac", "mid", "audio/midi", "ogg", "audio/ogg",
			"wma", "audio/x-ms-wma", "wav", "audio/wav", "m4a", "audio/mp4", "pcm", "audio/L16",
			"avi", "video/x-msvideo", "wmv", "video/x-ms-wmv", "mkv", "video/x-matroska",
			"rmvb", "video/vnd.rn-realvideo", "rm", "video/vnd.rn-realvideo", "mp4", "video/mp4", "3gp", "video/3gpp",
			"ts", "video/mp2t", "tts", "video/vnd.dlna.mpeg-tts", "asf", "video/x-ms-asf", "flv", "video/x-flv",
			"mov", "video/quicktime", "mpg", "video/mpeg" };
		for (int n = 0; n < table.length; n += 2)
			mmtypes.put(table[n], table[n + 1]);
	}

	public String getMimeType(File file)
	{
		String name = file.getName();
		return mmtypes.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
	}
}
