/*
 * The item count comes from the path list; the name list is read at the same positions, so it must
 * be at least as long, while the bitmap list may be shorter. Rows are reused, and getView sets
 * both the image and the text every time, so a reused row never keeps an old thumbnail.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

import java.util.List;

/**
 * Grid adapter for the files of one folder: a thumbnail and the name of each file. It keeps the
 * caller's lists, so thumbnails decoded into them later show on notifyDataSetChanged().
 */
public class LoadBitbmpAdapter extends BaseAdapter {
	private Context context;
	private List<Bitmap> bitmaps;
	private List<String> filePath;
	private List<String> fileName;

	/**
	 * The three lists are shared with the caller, so every list the adapter reads can change under
	 * it.
	 */
	public LoadBitbmpAdapter(Context c, List<Bitmap> bitmaps, List<String> paths, List<String> names) {
		context = c;
		this.bitmaps = bitmaps;
		filePath = paths;
		fileName = names;
	}

	public Context getContext() {
		return context;
	}

	public String getallfile(int position) {
		return filePath.get(position);
	}

	public String getfilename(int position) {
		return fileName.get(position);
	}

	public List<String> getAllFile() {
		return filePath;
	}

	public List<String> getFileName() {
		return fileName;
	}

	public int getCount() {
		// Only the path list decides the count; the bitmaps need not have caught up.
		return filePath.size();
	}

	public Object getItem(int position) {
		return filePath.get(position);
	}

	/**
	 * The id is the position, so ids move when the lists change.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.viewitem, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		// A position past the end of the bitmap list, a null entry or a recycled bitmap all show
		// the placeholder; drawing a recycled bitmap would throw.
		Bitmap bitmap = position < bitmaps.size() ? bitmaps.get(position) : null;
		if (bitmap != null && !bitmap.isRecycled()) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.picture_undecoded);
		}
		((TextView) convertView.findViewById(R.id.item_text)).setText(fileName.get(position));
		return convertView;
	}
}
