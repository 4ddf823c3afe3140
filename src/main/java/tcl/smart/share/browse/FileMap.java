/*
 * Groups a path, four preview bitmaps and a string list, without behavior.
 */
package tcl.smart.share.browse;

import android.graphics.Bitmap;

import java.util.List;

public class FileMap {
	/**
	 * 文件图片的路径
	 */
	String path;
	/**
	 * 前四张图片
	 */
	Bitmap p1, p2, p3, p4;

	/**
	 * 所有图片的信息
	 */
	List<String> bimap;
}
