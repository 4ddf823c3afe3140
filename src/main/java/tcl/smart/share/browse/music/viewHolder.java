/*
 * Holds seven ImageButton references in static fields, each starting null, so they are shared
 * process-wide by any class that assigns them.
 */
package tcl.smart.share.browse.music;

import android.widget.ImageButton;

public class viewHolder
{
	public static ImageButton playlist = null;
	public static ImageButton last = null;
	public static ImageButton playtype = null;
	public static ImageButton start = null;
	public static ImageButton next = null;
	public static ImageButton vio = null;
	public static ImageButton tv = null;
}
