/*
 * Builds folder preview records from a map of folder paths: for each folder it picks up to four
 * decodable image files and decodes them at a reduced size for a stacked thumbnail. getfilemap
 * drives the work. It first copies the map keys into the shared filePath list through
 * changeMapToList, then calls getPicturePaths and bmchange for each folder. Inside
 * getPicturePaths, bmchange also serves as a decode check, so each chosen image is decoded twice.
 * The filePath and fileName lists are overwritten on every getfilemap call.
 */
package tcl.smart.share.browse;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicFileMap {
	
	private Map<String, String> list = null;
	private List<String> filePath = new ArrayList<String>();
	private List<String> fileName = new ArrayList<String>();
	/**
	 * Each suffix is compared with the lowercased tail of a path, so JPG or Png also match.
	 */
	private String[] PictrueType = {"jpeg","jpg","bmp","png","gif"};
	private ContentResolver cr;
	/**
	 * Decodes in two passes. The first only reads the dimensions; the second decodes with a sample
	 * size of outHeight/103, truncated and at least 1. An 800-pixel-tall image gives 800/103 = 7,
	 * and a 50-pixel one gives 0, raised to 1. A null result makes getPicturePaths skip the file.
	 */
	public Bitmap bmchange(String str1 )
	 { 

	          BitmapFactory.Options options = new BitmapFactory.Options(); 

	          options.inJustDecodeBounds = true; 

	          Bitmap bitmap= BitmapFactory.decodeFile(str1, options); 
	           options.inJustDecodeBounds = false; 

	          int be = (int)(options.outHeight/(float)103); 

	          if (be <= 0) 
	                  be = 1; 
	          options.inSampleSize = be; 
	          bitmap= BitmapFactory.decodeFile(str1, options); 
	          return bitmap; 
	 } 

	// 通过图片路径在媒体库中查找对应的缩略图
	private Bitmap getBitmap_pic(String imagePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Cursor cur;
		Bitmap bitmap = null;
		long image_id=-1;
		String[] projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		// Queries every external image row and scans them linearly for an exact DATA match, so
		// lookup time grows with the size of the media library.
		cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (cur.moveToFirst()) {
			int ImageIdcolnum = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int DataPathcolnum = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String datapath;
			do {
				datapath = cur.getString(DataPathcolnum);
				if(datapath.equals(imagePath)){
					image_id = Long.parseLong( cur.getString(ImageIdcolnum));
					Log.v("psm", String.valueOf(image_id));
					break;
				}
				
			} while (cur.moveToNext());
		}
			cur.close();
			// image_id stays -1 when no row matched, and the method then returns null.
			if(image_id==-1){
				Log.v("psm", "System has not this picture's thumbnail");
			}
			else{
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, image_id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
			}
			
		return bitmap;
		
	}
	/**
	 * Replaces filePath with the map keys in iteration order; fileName gets the map value for each
	 * key.
	 */
	private void changeMapToList(){
		filePath.clear();
		fileName.clear();
		if(!list.isEmpty()){
			Iterator<Map.Entry<String, String>> ito = list.entrySet().iterator();
			while(ito.hasNext()){
				Map.Entry<String, String> mapentry = ito.next();
				String key = mapentry.getKey().toString();
				
				if(key==null){
					System.out.println("key is empty");
					continue;
				}
				String value = mapentry.getValue().toString();
				
				String name = getFileName(key,value);
				filePath.add(key);
				fileName.add(name);			
			}
		}else{
			System.out.println("data is empty!");
		}
		
	}
	private String getFileName(String filePath,String path){
		
		return path;
	}
	/**
	 * Sets list, rebuilds filePath from its keys, and builds one FileMap per key. Folders with
	 * fewer than four images reuse earlier ones, so all four slots are filled whenever at least
	 * one image exists: three images give 0,1,2,1, two give 0,1,1,0, and one fills all four. With
	 * no images, p1 to p4 are not assigned here.
	 */
	public  List<FileMap> getfilemap(Map<String, String> pathli){
		list = pathli;
		changeMapToList();	
		List<String> path=filePath;
		List<FileMap> bimaplist=new ArrayList<FileMap>() ;
		for (int i = 0; i < path.size(); i++) {			
			FileMap fim = new FileMap();
			fim.path = path.get(i);
			fim.bimap = this.getPicturePaths(fim.path);
			if(fim.bimap.size()>=4){
				fim.p1 = bmchange(fim.bimap.get(0));
				fim.p2 = bmchange(fim.bimap.get(1));
				fim.p3 = bmchange(fim.bimap.get(2));
				fim.p4 = bmchange(fim.bimap.get(3));
			 }
			else if(fim.bimap.size()==3){
				fim.p1 = bmchange(fim.bimap.get(0));
				fim.p2 = bmchange(fim.bimap.get(1));
				fim.p3 = bmchange(fim.bimap.get(2));
				fim.p4 = bmchange(fim.bimap.get(1));
			}	
			else if(fim.bimap.size()==2){
				fim.p1 = bmchange(fim.bimap.get(0));
				fim.p2 = bmchange(fim.bimap.get(1));
				fim.p3 = bmchange(fim.bimap.get(1));
				fim.p4 = bmchange(fim.bimap.get(0));
			}	
			else if(fim.bimap.size()==1){
				fim.p1 = bmchange(fim.bimap.get(0));
				fim.p2 = bmchange(fim.bimap.get(0));
				fim.p3 = bmchange(fim.bimap.get(0));
				fim.p4 = bmchange(fim.bimap.get(0));
			}	
			bimaplist.add(fim);
		}	
		return bimaplist;		
	}
	
	/**
	 * Lists the direct entries of path, giving an empty list when listFiles returns null. Returns
	 * up to four absolute paths that end in a PictrueType suffix and that bmchange can decode;
	 * listing order decides which four.
	 */
	public  List<String> getPicturePaths(String path){
		
		List<String> bimap=new ArrayList<String>();
		

		File[] files =new File(path).listFiles();
		for(int i=0;files!=null && i<files.length;i++)
		{
			File f=files[i];
			String FilePath=null;
				 if(f!=null){
					FilePath= f.getAbsolutePath();
				}
				int filepathlength=FilePath.length();				
				if(files.length!=0){
					for(int j=0;j<PictrueType.length;j++){
						// Only the trailing characters are compared, so a dot before the suffix is
						// not required.
						if(FilePath.substring(filepathlength-PictrueType[j].length()).toLowerCase().equals(PictrueType[j])){
							try {
								// 解码失败时 getWidth 会抛出异常，该文件不计入
								Bitmap bit = bmchange(FilePath);
								bit.getWidth();
								bimap.add(FilePath);
							} catch (Exception e) {
							}        
							// Stops at the first matching suffix, whether or not the decode
							// succeeded.
							break;
						} 	
				}	
				// Caps the result at four, the number of slots getfilemap fills.
				if(bimap.size()>=4){
					break;
				}	
					
			}		
			
			
		}				
	
		
		return bimap;
	}
	
}
