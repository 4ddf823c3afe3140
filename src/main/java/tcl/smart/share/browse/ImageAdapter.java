/*
 * Adapts a map whose keys are paths and whose values are compared with folderPath into grid cells.
 * The constructor filters the map once into two parallel lists, filePath and fileName, keeping
 * entries whose value equals folderPath, or every entry when folderPath is null; list order
 * follows the map's iteration order. getItem returns the path string, which DragGridView reads on
 * drop, while getView shows a fixed icon chosen by displayType and FileType and the name cut to 23
 * characters.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
	private Context context = null;
	private Map<String, String> list = null;
	private List<String> filePath = new ArrayList<String>();
	private List<String> fileName = new ArrayList<String>();
	private String folderPath = null;
	private int FileType = 0;
	private ImageView functionImage = null;
	private TextView functionText = null;
	private int displayType = 0;
	/**
	 * Indexes 0 to 2 are folder icons for FileType 0, 1 and any other value; index 3 is the single
	 * icon used for every file row.
	 */
	private Integer[] ImageIds = { R.drawable.picturefolder,
			R.drawable.musicfolder, R.drawable.videofolder,
			R.drawable.picture_undecoded};

	public ImageAdapter(Context c, Map<String, String> map, int displaytype,
			String path, int fileType) {// 当displayType值等于0时是显示文件夹，
		// 值等于1显示文件
		context = c;
		list = map;
		displayType = displaytype;
		folderPath = path;
		FileType = fileType;
		changeMapToList();
	}

	public String getname(int position) {
		return fileName.get(position);
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Example: with folderPath "/a", the entry ("/a/b.jpg", "/a") is kept with name "b.jpg" in
	 * file mode, while ("/c/d.jpg", "/c") is dropped. Both lists are appended together, so
	 * position i in one always matches position i in the other.
	 */
	private void changeMapToList() {
		String key = null;
		String value = null;

		if (!list.isEmpty()) {
			Iterator<Map.Entry<String, String>> ito = list.entrySet().iterator();
			while (ito.hasNext()) {
				Map.Entry<String, String> mapentry = ito.next();
				key = mapentry.getKey().toString();
				if (key == null) {
					System.out.println("key is empty");
					continue;
				}
				value = mapentry.getValue().toString();
				String name = getFileName(key, value);
				if (folderPath == null) {
					filePath.add(key);
					fileName.add(name);
				} else if (value.equals(folderPath)) {
					filePath.add(key);
					fileName.add(name);
				}
			}
		} else {
			System.out.println("data is empty!");
		}
	}

	private String getFileName(String path, String value) {
		String filename = null;
		if (displayType == 0) {
			filename = value;
		} else if (displayType == 1) {
			// Drops the parent path and its separator: "/a/b.jpg" with value "/a" gives "b.jpg".
			// For any other displayType the name is null.
			filename = path.substring(value.length() + 1);
		}
		return filename;
	}

	public int getCount() {
		return filePath.size();
	}

	public Object getItem(int position) {
		return filePath.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Same truncation rule as MultySkin.getSubName, here as an instance method.
	 */
	String getSubName(String srcName,int len){
        String setName = " ";
        if (srcName == null || len < 0)
			return setName;
        if(len ==0 || len >= srcName.length())
        	setName = srcName;
        else{
        	setName = srcName.substring(0, len);
        	setName += "...";
        }
		return setName;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is offered; its two child views are
		// cached in a ViewHolder tag so reused rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.viewitem, null);
			viewHolder = new ViewHolder();
			viewHolder.ImageView1 = (ImageView)convertView.findViewById(R.id.item_image);
			viewHolder.TextView1 = (TextView)convertView.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		functionImage = viewHolder.ImageView1;
		functionText = viewHolder.TextView1;		
		if (displayType == 0) {
			if (FileType == 0) {
				functionImage.setImageResource(ImageIds[0]);
			} else if (FileType == 1) {
				functionImage.setImageResource(ImageIds[1]);
			} else {
				functionImage.setImageResource(ImageIds[2]);
			}
		} else {
			// In file mode all three FileType branches set the same picture_undecoded icon.
			if (FileType == 0) {
				functionImage.setImageResource(ImageIds[3]);
			} else if (FileType == 1) {
				functionImage.setImageResource(ImageIds[3]);
			} else {
				functionImage.setImageResource(ImageIds[3]);
			}
		}
		// Names longer than 23 characters show their first 23 plus "..."; a null name shows a
		// single space.
		functionText.setText(getSubName(fileName.get(position), 23));

		return convertView;

	}

	public final class ViewHolder {
		ImageView ImageView1;
		TextView TextView1;
	}

}
