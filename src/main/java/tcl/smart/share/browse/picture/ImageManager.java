/*
 * Keeps one decoded picture at a time in the static holder listmessage and loads pictures scaled
 * to the screen size stored in PictureShowActivity. getImage first recycles the held bitmap
 * through clearImage, decodes the file in two passes and stores the result back through addImage.
 * On a decode error, or if clearing fails, it returns whatever the holder has. clearImage_finish
 * recycles the bitmap and swaps in a new holder.
 */
package tcl.smart.share.browse.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageManager {
	public static int index = 0;

	public static ImageMessage listmessage;
	static {
		listmessage = new ImageMessage("", "", null, true, false);
	}

	public static void getallmessage(String uri) {

		// Both path arguments get uri and the bitmap slot starts null; the previous holder is
		// replaced as a whole.
		listmessage = new ImageMessage(uri, uri, null, true, false);

	}

	public static Bitmap getImage(String url) {
		BitmapFactory.Options options;

		if (ImageManager.clearImage()) {
			Bitmap bitmap;
			try {
				File f = new File(url);
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// first pass only reads the image bounds
				BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				int scriptWidth, scriptHeight;
				
				// The sample size divides the image by the screen's shorter side: the width on a
				// portrait screen, the height otherwise. A 3000-pixel-wide image on a 720-wide
				// portrait screen gives 3000/720 = 4. An image smaller than the screen gives 0,
				// which is raised to 1 so the image is not scaled.
				if (PictureShowActivity.screenHeight > PictureShowActivity.screenWidth) {
					scriptWidth = PictureShowActivity.screenWidth;
					options.inSampleSize = options.outWidth / scriptWidth;
					if (options.inSampleSize <= 0)
						options.inSampleSize = 1;
				} else {
					scriptHeight = PictureShowActivity.screenHeight;
					options.inSampleSize = options.outHeight / scriptHeight;
					if (options.inSampleSize <= 0)
						options.inSampleSize = 1;
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), 
					options);

				ImageManager.addImage(url, bitmap);
			} catch (Exception e) {

				bitmap = ImageManager.listmessage.getImage();

			}
			return bitmap;

		} else {
			return ImageManager.listmessage.getImage();
		}
	}

	public static void addImage(String uri, Bitmap bitmap) {

		setbitmap(uri, bitmap);

	}

	/**
	 * Stores the bitmap and uri in the holder and marks it empty when the bitmap is null. After
	 * clearImage has recycled the last bitmap, the holder is already marked empty, so the first
	 * branch stores without recycling again. Returns false only if the second branch throws.
	 */
	private static boolean setbitmap(String uri, Bitmap bitmap) {
		boolean ok = true;
		if (listmessage.isNull()) {
			listmessage.setImage(bitmap);
			listmessage.path = uri;
			listmessage.setNull(bitmap == null);
			listmessage.setIsuse(true);

		} else {

			try {

				// The old bitmap is recycled before being replaced. A holder without a bitmap is
				// marked empty, so the old image here is not null.
				listmessage.getImage().recycle();
				listmessage.setImage(bitmap);
				listmessage.path = uri;
				listmessage.setNull(bitmap == null);
				listmessage.setIsuse(true);
			} catch (Exception e) {
				ok = false;
			}

		}
		return ok;

	}

	/**
	 * The uri is not used; only the in-use flag is cleared, and the result is always true.
	 */
	public static boolean setfalse(String uri) {
		listmessage.setIsuse(false);
		return true;
	}

	/**
	 * Recycles the held bitmap and marks the holder empty and not in use. A null or already
	 * recycled bitmap leaves the flags untouched, and the method returns false only when an
	 * exception is caught.
	 */
	public static boolean clearImage() {
		boolean ok = true;

		try {
			if ((listmessage.getImage() == null)
					|| (listmessage.getImage().isRecycled())) {

			} else {
				listmessage.getImage().recycle();
				listmessage.setNull(true);
				listmessage.setIsuse(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ok = false;

		}
		return ok;
	}

	public static void clearImage_finish() {

		Bitmap bitmap = listmessage.getImage();

		if (bitmap != null) {
			try {
				if (bitmap.isRecycled()) {
				} else {
					bitmap.recycle();
					listmessage.setNull(true);
					listmessage.setIsuse(false);
				}

			} catch (Exception e) {

			}
		}
		// A new holder replaces the old one after its bitmap has been recycled.
		listmessage = new ImageMessage();

	}

}
