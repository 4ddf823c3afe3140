package tcl.smart.share.browse.picture;

import android.graphics.Bitmap;

/**
 * The picture ImageManager holds: its name, path and bitmap; isNull when no bitmap is held,
 * isUse while it is on screen.
 */
public class ImageMessage {
	public String name;
	public String path;
	private Bitmap image;
	private boolean isNull;
	private boolean isUse;

	/**
	 * An empty message has no name, path or bitmap, so isNull is true, and it is not on screen.
	 */
	public ImageMessage() {
		this(null, null, null, true, false);
	}

	public ImageMessage(String name, String path, Bitmap image, boolean isNull, boolean isUse) {
		this.name = name;
		this.path = path;
		this.image = image;
		this.isNull = isNull;
		this.isUse = isUse;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public void setIsuse(boolean isUse) {
		this.isUse = isUse;
	}
}
