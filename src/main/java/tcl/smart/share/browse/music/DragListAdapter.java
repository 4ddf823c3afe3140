/*
 * Binds rows of string-keyed maps to the vlist layout for the music list, showing title, info,
 * artist and cover art. DragListView reads the same rows through getItem when a drag is dropped.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DragListAdapter extends ArrayAdapter<Map<String, Object>> {
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private boolean landscape;
	public DragListAdapter(Context context, List<Map<String, Object>> objects,boolean landscape) {
		super(context, 0, objects);
		rows = objects;
		this.landscape =landscape;
	}
	/**
	 * Reuses convertView when one is given. Each row must hold non-null title and info values and
	 * the chosen artist key, since toString is called on them. A missing img falls back to the
	 * default music icon.
	 */
	@Override
	public  View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.vlist, null);
		}

		TextView textview = (TextView) view.findViewById(R.id.title);
		textview.setText(getItem(position).get("title").toString());
		TextView info = (TextView) view.findViewById(R.id.info);
		info.setText(getItem(position).get("info").toString());
		TextView songer = (TextView) view.findViewById(R.id.songer);
		String son;
		// The landscape flag picks which artist key is read, "songer1" or "songer".
		if(landscape){
		son = getItem(position).get("songer1").toString();
		}else{
		 son = getItem(position).get("songer").toString();
		}
		// Any artist text containing unknown is shown as blank spaces.
		if(son.indexOf("unknown")>=0){
			songer.setText("  ");
		}else{
		songer.setText(son );
		}
		ImageView igv = (ImageView) view.findViewById(R.id.img);
		Object artAlbum = getItem(position).get("img");
		if (artAlbum != null) {
			igv.setImageBitmap((Bitmap) artAlbum);
		} else {
			igv.setImageResource(R.drawable.muisc_icon);
		}

		return view;
	}

	/**
	 * Reads from rows, the list given to the constructor, which is also the list handed to
	 * ArrayAdapter.
	 */
	@Override
	public Map<String, Object> getItem(int position) {
		return rows.get(position);
	}

}
