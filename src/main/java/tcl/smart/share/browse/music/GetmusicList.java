/*
 * Builds a list of milist entries for the audio files in one folder. Each entry gets a name and
 * type from the display name, plus duration, artist, album art and a matching lyrics path from the
 * MediaStore audio table. The constructor does all the work, so getseriallist only wraps the
 * finished list in a Serialmilist. Only map entries whose value equals folderpath are kept, and
 * each key is matched against the DATA column.
 */
package tcl.smart.share.browse.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetmusicList {

	private Map<String, String> list ;
	private Map<String, String> Lrclist;
	private List<milist> milist = new ArrayList<milist>();
	private String folderpath;
	
	private Context con;
	public GetmusicList(Context c ,Map<String, String> list ,Map<String, String> Lrclist,String folderpath){
		con = c;
		this.list = list;
		this.Lrclist = Lrclist;
		this.folderpath = folderpath;
		milist.clear();
		changeMapToList();
	}
	
	public Serialmilist getseriallist(){
		return new Serialmilist(milist);
	}

	private void changeMapToList(){
		if(!list.isEmpty()){
			Iterator<Map.Entry<String, String>> ito = list.entrySet().iterator();
			int i = 0;
			// Columns are read by index below in projection order: 1 DURATION, 2 ARTIST, 4
			// DISPLAY_NAME, 5 DATA, 6 ALBUM_ID.
			Cursor c = con.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { 
		    		MediaStore.Audio.Media.TITLE,
		    		MediaStore.Audio.Media.DURATION,
		    		MediaStore.Audio.Media.ARTIST,
		    		MediaStore.Audio.Media._ID,
		    		MediaStore.Audio.Media.DISPLAY_NAME,
		    		MediaStore.Audio.Media.DATA,
		    		MediaStore.Audio.Media.ALBUM_ID
		    		}, null, null,
		    	       null);
			while(ito.hasNext()){
				// Counts every map entry, including those in other folders, so numbers can skip:
				// the third entry gets 3 even if the first two were not in folderpath.
				i++;
				Map.Entry<String, String> mapentry = ito.next();
				String key = mapentry.getKey().toString();
				
				if(key==null){
					System.out.println("key is empty");
					continue;
				}
				String value = mapentry.getValue().toString();
				
		 		if(value.equals(this.folderpath)){
		 			// The cursor is rewound for each matching key, so the whole table is scanned
		 			// once per entry.
		 			c.moveToFirst();
		 			boolean found =false;
			 		for(int j = 0;j<c.getCount();j++){
			 			
			 			if(key.equals(c.getString(5))){
			 				found =true;
			 				milist mi = new milist();

					 		mi.setMusicpath(key);
					 		String fname = c.getString(4);					 		
					 		// A display name of song.mp3 gives name song and type mp3.
					 		mi.setMusicname(	fname.substring(0,fname.lastIndexOf(".")));
					 		mi.setMusictype(fname.substring(fname.lastIndexOf(".")+1));
					 		mi.setNumber(i);
					 		mi.setMusictime(ShowTime(c.getInt(1)));
					 		mi.setSonger(c.getString(2));
					 		long albumId = c.getLong(6);
					 		String album_uri = "content://media/external/audio/albumart";
					 		// If opening or decoding the album art fails, the entry keeps a null
					 		// cover.
					 		Uri albumUri = ContentUris.withAppendedId(Uri.parse(album_uri), albumId);					
					 		InputStream is = null;
					 		Bitmap coverPhoto = null;
							try {
								is = con.getContentResolver().openInputStream(albumUri);
								if (is != null) {
									coverPhoto = BitmapFactory.decodeStream(is);
									is.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					 		mi.setartAlbum(coverPhoto);
			 				// Looks for a lyrics key whose last path segment is the name plus
			 				// .lrc, or whose whole text is that when it has no slash after index
			 				// 0. lrcPath stays empty when nothing matches, and musiclrc is never
			 				// set when Lrclist is empty.
			 				if(!Lrclist.isEmpty()){
				 					String lrcname = fname.substring(0,fname.lastIndexOf("."));
				 					lrcname = lrcname + ".lrc";
				 					
				 			Iterator<Map.Entry<String, String>> lrcito = Lrclist.entrySet().iterator();			 					
				 				String lrcPath = "";
				 				while(lrcito.hasNext()){
					 				Map.Entry<String, String> lrcmapentry = lrcito.next();
					 				String lrckey = lrcmapentry.getKey().toString();
					 				if(lrckey==null){
					 					System.out.println("key is empty");
					 					continue;
					 				}else{
					 					if(lrckey.lastIndexOf("/")>0){
										
							 			String lrcFileName = lrckey.substring(lrckey.lastIndexOf("/")+1);
					 					if(!lrcname.equals(lrcFileName)){
					 						continue;
					 					}else{
					 						lrcPath = lrckey;
					 						break;
					 					}
					 					}
					 					else if(!lrcname.equals(lrckey)){
					 					continue;
					 					
					 					}else{
					 						lrcPath = lrckey;
					 						break;
					 					}
					 					
					 					
					 				}
				 				}
					 			
				 			mi.setMusiclrc(lrcPath);
				 			}	
						milist.add(mi);
				 		}	
			 			
			 	 				c.moveToNext();
			 				
				 	}
			 		// Files absent from MediaStore still get an entry, named from the path after
			 		// the last slash, with time 00:00 and an empty artist.
			 		if(!found){
			 			milist mi = new milist();
				 		mi.setMusicpath(key);
				 		String fname = key.substring(key.lastIndexOf("/")+1);
				 		mi.setSonger("");
				 		mi.setMusicname(fname.substring(0,fname.lastIndexOf(".")));
				 		mi.setMusictime(ShowTime(0));
				 		mi.setMusictype(fname.substring(fname.lastIndexOf(".")+1));
				 		milist.add(mi);
			 		}
				 	
		 		}
			}
			c.close();
		}else{
			System.out.println("data is empty!");
		}
	}
	


	  /**
	   * Converts milliseconds to mm:ss without an hour field. For example, 3725000 ms is 3725 s,
	   * or 62 minutes and 5 seconds, shown as 02:05.
	   */
	  public  String ShowTime(int time) {
	    time /= 1000;
	    int minute = time / 60;
	    int hour = minute / 60;
	    int second = time % 60;
	    minute %= 60;
	    return String.format("%02d:%02d", minute, second);
	  }



	/**
	 * Strips a folder prefix and its separator: /m/a.mp3 with /m gives a.mp3.
	 */
	private String getFileName(String filePath,String path){
		
		return filePath.substring(path.length()+1);
	}
	
	
}
