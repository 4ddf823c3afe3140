/*
 * Scans the device's storage volumes for picture, music, video and lyric files by file extension,
 * groups them by the folder that holds them, and shows them in a three-tab grid, first as folders
 * and then as the files of a chosen folder. A background thread runs search(), which fills static
 * maps from file path to folder path plus per-tab folder maps, then posts a message so the UI
 * thread builds the grid in disPlayView. Clicking a picture or video folder switches worklayer
 * from 0 to 1, lists that folder's files with getFolderFile, and starts a decoder thread that
 * swaps placeholder bitmaps in picList for thumbnails and asks the handler to refresh the adapter.
 * The shared flags bThreadrunning, mainthread_sync, m_bDT_need_exit and m_bDT_is_exit tell the
 * search and decoder threads when to stop. Static helpers give other classes the scanned lists, a
 * file's media type, and album art or video thumbnails from the media store.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.MainMenu;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.ShakeDetector;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.multiscreen.interactive.improve.translucentButton;
import com.ralsadex.nscreen.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import tcl.smart.share.browse.music.GetmusicList;
import tcl.smart.share.browse.music.MyListView3;
import tcl.smart.share.browse.music.Serialmilist;
import tcl.smart.share.browse.picture.PictureShowActivity;
import tcl.smart.share.browse.video.VideoPlayerActivity;

public class BrowseActivity extends Activity  {
	/**
	 * Limit in bytes (5 * 1024 * 1024 = 5,242,880) that getscaleImg compares against row bytes
	 * times width before it swaps in the placeholder image.
	 */
	private static final int PICTURE_MAX_SIZE = 5 * 1024 * 1024;
	private static final int UNDECODE_PIC_ID = R.drawable.undecode_pic_id;
	private static final int UNDECODE_VIDEO_ID = R.drawable.undecode_video_id;
	/**
	 * Extension tables checked in the order picture, music, video. The suffix taken from a path is
	 * lowercased before it is compared with these entries.
	 */
	public static String[] PictrueType = { ".jpg", ".bmp", ".png", ".gif", ".FLAC", ".webp" };
	public static String[] MusicType = { ".mp3", ".aac", ".mid", ".ogg", ".wma", ".wav", ".m4a", ".pcm" };
	/**
	 * Lyric suffixes, checked after the three media tables. Matching files go only to
	 * mLRCPathFiles and never become a tab entry or a folder.
	 */
	private static String[] MusicLRC = { ".LRC", ".lrc" };
	public static String[] VideoType = { ".avi", ".wnv", ".wmv", ".mepg4", ".mkv", ".rmvb", ".mp4",
			".3gp", ".ts", ".tts", ".asf", ".flv", ".mov", ".mpg", ".rm" };
	public static int g_milistIndex; // 全局变量，歌曲索引号。
	/**
	 * Filled by the music folder click handler from GetmusicList before MyListView3 is started, so
	 * the list activity can read it.
	 */
	public static Serialmilist g_sermilist; // 全局变量，样本缓冲
	
	/**
	 * True while the search loop in RunThread should keep going. search() clears it when a pass
	 * ends, so each started thread normally runs one pass.
	 */
	private static boolean bThreadrunning = true;
	/**
	 * Static maps from absolute file path to the path of its folder. They are static so
	 * GetAllFilePath can read them, and onCreate clears them before a new scan.
	 */
	private static Map<String, String> mPicPathFiles = new HashMap<String, String>(); // picture file path and folder
	private static Map<String, String> mMusicPathFiles = new HashMap<String, String>(); // music file path and folder
	private static Map<String, String> mVideoPathFiles = new HashMap<String, String>(); // video file path and folder
	private static Runnable RunThread = null;
	public static TabHost tabHost;
	/**
	 * Static layer switch read by the handler, key and click code: 0 shows folder tiles, 1 shows
	 * the files of folderpath.
	 */
	public static int worklayer = 0; // 0--TabHost 1--Picture
	static Context horizontalactivity = null;

	static Handler handler = new Handler();
	/**
	 * Static, so the intro activity is started only on the first onCreate in this process.
	 */
	private static boolean isFirstEnter = true;
	private ContentResolver cr;
	private Thread thread;
	public static String rendererId;
	private Thread decFilesThread;
	PowerManager.WakeLock wakeLock;
	static TextView tx;
	DragGridView gridviewDrag = null;
	private String[] TabName = { "Picture_Tab", "Music_Tab", "Video_Tab" };
	private String[] TabDisplayName = new String[3];
	private static final int SHOULDHANDLER = 1;
	private static final int UPDATEPICS = 3;
	private static final int CLIQUEVALUE = 0;
	protected static final int MENU_ABOUT = 1;
	protected static final int MENU_Quit = 2;
	private TabId mSearchTabId = TabId.PICTURE;
	/**
	 * Zero-length array that the tab-id and running-state setters use only as a lock object.
	 */
	private byte[] msynchroize = new byte[0];
	/** Interface of Phone shake */
	ShakeDetector.OnShakeListener shake_listener = null;
	
	/**
	 * Volume roots from getVolumePaths; when null, search falls back to the external storage
	 * directory.
	 */
	private String[] m_StoragePaths = null;
	/**
	 * Count of '/'-separated parts in the root now being scanned, so searchFile can measure folder
	 * depth below that root.
	 */
	private int m_iSkipPathLev = 0;

	/**
	 * Calls StorageManager's getVolumePaths by reflection, as it is not reached through a plain
	 * method call here. A missing method returns null at once; a failed invoke leaves paths null,
	 * and search then scans only the external storage directory.
	 */
	public String[] getVolumePaths() {
		String[] paths = null;
		StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		Method method;
		try {
			method = sm.getClass().getMethod("getVolumePaths");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
		try {
			paths = (String[]) method.invoke(sm);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return paths;
	}

	/**
	 * Starts as lyric path to folder path; reGetMusicLRC then replaces the value with the path of
	 * the music file that has the same base name.
	 */
	private Map<String, String> mLRCPathFiles = new HashMap<String, String>();
	/**
	 * Folder maps for the three tabs: folder path to its last path segment. A folder is added
	 * once, and only when it holds a file of that tab's type.
	 */
	private Map<String, String> mFolderPicture = new HashMap<String, String>(); // picture
																				// list
																				// folder
																				// path
																				// and
																				// name
	private Map<String, String> mFolderMusic = new HashMap<String, String>(); // music
																				// list
																				// folder
																				// path
																				// and
																				// name
	private Map<String, String> mFolderVideo = new HashMap<String, String>(); // video
																				// list
																				// folder
																				// path
																				// and
																				// name

	private boolean bUpdated = false;
	private boolean bShouldUpdated = false;

	private boolean landscape = true;

	/**
	 * Handler created with the activity on the UI thread, so grid work posted from the search and
	 * decoder threads runs there. SHOULDHANDLER rebuilds the grid and UPDATEPICS redraws
	 * thumbnails. A message left with what = 0 goes to the default handling, so nothing is
	 * rebuilt.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SHOULDHANDLER) {
				disPlayView();
			}
			else if (msg.what == UPDATEPICS) {
				if(m_bmpadapter!=null)
				{
					m_bmpadapter.notifyDataSetChanged();
				}
			}
			else {
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * One-shot stop signal for searchFile, held as the text "true" or "false". getSynchronizeFlag
	 * resets it to "false" once it reads "true".
	 */
	private String mainthread_sync = "false";

	/**
	 * The getters and setters below lock the activity; the two setters for thread state and tab id
	 * also lock msynchroize.
	 */
	private synchronized boolean getThreadRunningState() {
		return bThreadrunning;
	}

	private synchronized void setThreadRunningState(boolean state) {
		synchronized (msynchroize) {
			bThreadrunning = state;
		}
	}

	private synchronized TabId getCurrentTabId() {
		return mSearchTabId;
	}

	private synchronized void setCurrentTabId(TabId id) {
		synchronized (msynchroize) {
			mSearchTabId = id;
		}
	}

	/**
	 * Non-null while a scan shows its progress dialog. RunThread's finally block dismisses it and
	 * sets it back to null, and the shake listener uses that null to know the scan is over.
	 */
	private ProgressDialog mDlgSearch = null;

	private synchronized boolean getUpdateState() {
		return bShouldUpdated;
	}

	private synchronized void setUpdateState(boolean state) {
		bShouldUpdated = state;
	}

	private synchronized boolean getUpdated() {
		return bUpdated;
	}

	private synchronized void setUpdated(boolean state) {
		bUpdated = state;
	}
	private String folderpath = null;
	private int updateTime = 0;
	private int selectedTab = -1;
	private Runnable DecodeRunThread = null;
	private Runnable DecodeFilesThread = null;
	/**
	 * picList runs in parallel with totalFile and totalFileName: the same index refers to the same
	 * file. It holds placeholders first and decoded thumbnails later.
	 */
	private List<Bitmap> picList = new ArrayList<Bitmap>();

	private List<String> totalFile = new ArrayList<String>();
	private List<String> totalFileName = new ArrayList<String>();
	private List<String> musicplayerTime = new ArrayList<String>();
	private List<FileMap> FileMapli = new ArrayList<FileMap>();

	private ProgressDialog mDlgdecoding = null;
	/**
	 * Item id of the folder last clicked; FromFolderId is reset to -1 on every tab change.
	 */
	private long CurrentFolderId = -1;
	private long FromFolderId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browse_main);
		
		//检测系统横，竖屏状态
        Display display = getWindowManager().getDefaultDisplay();
        // Orientation is taken from the display size; a square display counts as portrait.
        int mCurrentWidth = display.getWidth();
        int mCurrentHeight = display.getHeight();
        if(mCurrentWidth > mCurrentHeight)
        	landscape = true;
        else
        	landscape = false;
        
		m_StoragePaths = getVolumePaths();

		main.AddConnectStatusBar(this, R.string.app_name_fileshare);
		
		// Only the first instance in this process shows the intro screen, with a fade-in
		// transition.
		if (isFirstEnter) {
			isFirstEnter = false;
			Intent intent = new Intent(BrowseActivity.this,
					transalucent_first.class);
			startActivityForResult(intent, CLIQUEVALUE);
			this.overridePendingTransition(R.anim.fade, R.anim.hold);
		}
		TabDisplayName[0] = getString(R.string.picture);
		TabDisplayName[1] = getString(R.string.music);
		TabDisplayName[2] = getString(R.string.video);
		horizontalactivity = this;
		cr = getContentResolver();

		// The static maps can still hold entries from an earlier instance, so all lists are
		// emptied before the new scan fills them.
		if (!mPicPathFiles.isEmpty()) {
			mPicPathFiles.clear();
		}

		if (!mMusicPathFiles.isEmpty()) {
			mMusicPathFiles.clear();
		}

		if (!mVideoPathFiles.isEmpty()) {
			mVideoPathFiles.clear();
		}

		if (!mLRCPathFiles.isEmpty()) {
			mLRCPathFiles.clear();
		}

		if (!mFolderPicture.isEmpty()) {
			mFolderPicture.clear();
		}

		if (!FileMapli.isEmpty()) {
			FileMapli.clear();
		}

		if (!mFolderMusic.isEmpty()) {
			mFolderMusic.clear();
		}

		if (!mFolderVideo.isEmpty()) {
			mFolderVideo.clear();
		}

		// The progress dialog is shown before the worker starts, so the worker's finally block
		// always has a dialog to dismiss.
		mDlgSearch = ProgressDialog.show(this,
				getString(R.string.tips),
				getString(R.string.files_searching)
				);
		mDlgSearch.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					
					// Back during a scan: clears the tab id, clears the running flag and raises
					// the one-shot stop flag so the searchFile loops end. The writes repeat while
					// the running state still reads true. Returning true keeps the dialog open
					// until RunThread dismisses it.
					setCurrentTabId(TabId.NOSEARCH);
					setThreadRunningState(false);
					setSynchronizeFlag("true");
					while(getThreadRunningState()){
						setCurrentTabId(TabId.NOSEARCH);
						setThreadRunningState(false);
						setSynchronizeFlag("true");
					}			
					return true;
				} else {
					return false;
				}
			}
		});

		// Runs search() while the running flag is set. Both a normal end and an exception clear
		// the flag, so the loop body usually runs once, and the dialog is dismissed in either
		// case.
		RunThread = new Runnable() {
			public void run() {
				while (getThreadRunningState()) {

					try {
						search(getCurrentTabId());
					} catch (Exception e) {
						Log.v("zyd", "################## search Exception");
						setThreadRunningState(false);
						e.printStackTrace();
					} finally {

						if (mDlgSearch != null) {
							mDlgSearch.dismiss();
							mDlgSearch = null;
						}
					}
				}
			}
		};
		setThreadRunningState(true);
		thread = new Thread(RunThread);
		thread.start();
		
		/*
		 * 解码相册等图片的综合线程
		 */
		DecodeFilesThread = new Runnable() {
			public void run() {
				try {
					m_bDT_need_exit = true;
					DecodeFiles();
				} catch (Exception e) {
					e.printStackTrace();
					m_bDT_is_exit = true;
				}
			}
		};
		
		

		FromFolderId = CurrentFolderId;

		// init builds the tabs and posts the first grid rebuild; the scan results come in later
		// through the search thread's message.
		init();

	} // OnCreate end
	/**
	 * Returns " " for a null name or a negative n. When 0 < n < length it keeps the first n
	 * characters and adds "...", for example ("holiday", 3) gives "hol...". With n = 0 or n at or
	 * beyond the length the name is returned unchanged.
	 */
	private String getSubName(String name, int n) {
		if (name == null || n < 0) {
			name = " ";
		} else {
			if (n != 0 && n < name.length()) {
				String s = name.substring(0, n);
				name = s + "...";
			}

		}
		return name;
	}
    
	/**
	 * Opens RemotePlayer for the first item of the current tab. At layer 0 the path is a folder
	 * path, and at layer 1 it is the first path in totalFile. The type joins tab and layer, for
	 * example tab 1 at layer 0 gives "music_folder". Nothing starts when no path is found.
	 */
	private void shake_to_playfirst(){
		String path=null;        
		String sType;        
		int tab_id = tabHost.getCurrentTab();
		  if(worklayer == 0){
	        	Map<String, String> list;
		        if (tab_id == 0) {
	  				list = mFolderPicture;
	  			} else if (tab_id == 1) {
	  				list = mFolderMusic;
	  			} else {
	  				list = mFolderVideo;
	  			}
			    if (!list.isEmpty()) {  
		 		   // Takes just one entry, the first one the HashMap iterator yields; which folder
		 		   // that is depends on the map, not on the order shown in the grid.
		 		   Iterator<Entry<String, String>>  ito =list.entrySet().iterator(); 
		           {  
		              Entry<String, String> mapentry = ito.next();  
		              String key = mapentry.getKey().toString();   
		              path = key;
		           }
			    }
		  }else{
			  if(totalFile.size()>0){
				  path = totalFile.get(0);
			  }
	     }
		  if(path != null){
			if(tab_id == 0){
			    if(worklayer == 0){
				    sType = "picture_folder"; 
			    }else{
			    	sType = "picture";
			    }
			}else if(tab_id== 1){
				if(worklayer == 0){
				    sType = "music_folder"; 
			    }else{
			    	sType = "music";
			    }    
			}else{
				if(worklayer == 0){
				    sType = "movie_folder"; 
			    }else{
			    	sType = "movie";
			    }                               
			}

			Intent intent = new Intent(); 
		    intent.setClass(this, RemotePlayer.class); 
		    Bundle bundle = new Bundle();     
		    bundle.putString("path",path); 
		    bundle.putString("type",sType);
	    	intent.putExtras(bundle);  
	   	    startActivity(intent);
		}
	}
	/**
	 * Shared by onCreate and onConfigurationChanged. It binds the status text, reads the device
	 * id, refreshes the connection status and builds the tabs. upto_root comes last because it
	 * needs tabHost for the rebuild it posts.
	 */
	private void init() {
		horizontalactivity = this;
		cr = getContentResolver();
		tx = (TextView) findViewById(R.id.connect_name);
		rendererId = SearchDeviceService.GetDeviceUuidID();
		
		fresh_connect_status();
		parseHorizontalTab();
		upto_root();
	}

	private void parseHorizontalTab() {
		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();
		if (landscape)
			createHorizontalTab(tabHost);
		else
			createHorizontalTab_port(tabHost);
	}

	/**
	 * Adds the picture, music and video tabs in that order; the indexes 0, 1 and 2 used everywhere
	 * in this class follow this order. selectedTab, kept across rotation, picks the tab to open,
	 * or tab 0 on first use.
	 */
	private void createHorizontalTab(TabHost tabHost) {
		tabHost.addTab(tabHost
				.newTabSpec(TabName[0])
				.setIndicator(
						createIndicatorView(getApplicationContext(), tabHost,
								TabDisplayName[0], 0))
				.setContent(R.id.framelayoutpicturecontent));
		tabHost.addTab(tabHost
				.newTabSpec(TabName[1])
				.setIndicator(
						createIndicatorView(getApplicationContext(), tabHost,
								TabDisplayName[1], 1))
				.setContent(R.id.framelayoutmusiccontent));
		tabHost.addTab(tabHost
				.newTabSpec(TabName[2])
				.setIndicator(
						createIndicatorView(getApplicationContext(), tabHost,
								TabDisplayName[2], 2))
				.setContent(R.id.framelayoutvideocontent));
		tabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
		if (selectedTab == -1) {
			tabHost.setCurrentTab(0);
		} else {
			tabHost.setCurrentTab(selectedTab);
		}

		// Changing tab returns to the folder layer and drops the open folder. It then records the
		// tab for searching, and upto_root frees thumbnails and posts a rebuild of the new tab's
		// grid.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabid) {

				selectedTab = tabHost.getCurrentTab();
				FromFolderId = -1;
				worklayer = 0;
				folderpath = null;

				FrameLayout framelayout = null;
				framelayout = (FrameLayout) tabHost
						.findViewById(R.id.framelayoutmusiccontent);
				framelayout.removeAllViews();

				switch (selectedTab) {
				case 0:
					setCurrentTabId(TabId.PICTURE);
					break;
				case 1:
					setCurrentTabId(TabId.MUSIC);
					break;
				case 2:
					setCurrentTabId(TabId.VIDEO);
					break;
				default:
					break;
				}

				upto_root();
			}
		});
	}

	/**
	 * Portrait variant: the same three tabs and listener, with portrait indicator views and the
	 * tab widget's default orientation.
	 */
	private void createHorizontalTab_port(TabHost tabHost) {
		tabHost.addTab(tabHost
				.newTabSpec(TabName[0])
				.setIndicator(
						createIndicatorView_port(getApplicationContext(),
								tabHost, TabDisplayName[0], 0))
				.setContent(R.id.framelayoutpicturecontent));
		tabHost.addTab(tabHost
				.newTabSpec(TabName[1])
				.setIndicator(
						createIndicatorView_port(getApplicationContext(),
								tabHost, TabDisplayName[1], 1))
				.setContent(R.id.framelayoutmusiccontent));
		tabHost.addTab(tabHost
				.newTabSpec(TabName[2])
				.setIndicator(
						createIndicatorView_port(getApplicationContext(),
								tabHost, TabDisplayName[2], 2))
				.setContent(R.id.framelayoutvideocontent));
		if (selectedTab == -1) {
			tabHost.setCurrentTab(0);
		} else {
			tabHost.setCurrentTab(selectedTab);
		}

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabid) {

				selectedTab = tabHost.getCurrentTab();
				FromFolderId = -1;
				worklayer = 0;
				folderpath = null;

				FrameLayout framelayout = null;
				framelayout = (FrameLayout) tabHost
						.findViewById(R.id.framelayoutmusiccontent);
				framelayout.removeAllViews();

				switch (selectedTab) {
				case 0:
					setCurrentTabId(TabId.PICTURE);
					break;
				case 1:
					setCurrentTabId(TabId.MUSIC);
					break;
				case 2:
					setCurrentTabId(TabId.VIDEO);
					break;
				default:
					break;
				}

				upto_root();
			}
		});
	}

	/**
	 * Inflates one tab indicator with the portrait background; temp picks the icon: 0 photo, 1
	 * music, anything else video.
	 */
	private View createIndicatorView_port(Context context, TabHost tabHost,
			String title, int temp) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(
				R.layout.tab_indicator_horizontal, tabHost.getTabWidget(),
				false);
		TextView tabTextView = (TextView) tabIndicator
				.findViewById(R.id.tab_text);
		ImageView tabImageView = (ImageView) tabIndicator
				.findViewById(R.id.icon_image);
		tabTextView.setText(title);
		tabIndicator.setBackgroundResource(R.drawable.tab_logo_port);
		if (temp == 0) {
			tabImageView.setImageResource(R.drawable.tab_photo_icon);
		} else if (temp == 1) {
			tabImageView.setImageResource(R.drawable.tab_music_icon);
		} else {
			tabImageView.setImageResource(R.drawable.tab_video_icon);
		}
		return tabIndicator;
	}

	/**
	 * Landscape indicator: same layout, but the icon goes into tab_icon and every tab uses the
	 * tab_pic background.
	 */
	private View createIndicatorView(Context context, TabHost tabHost,
			String title, int temp) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(
				R.layout.tab_indicator_horizontal, tabHost.getTabWidget(),
				false);
		ImageView view = (ImageView) tabIndicator.findViewById(R.id.tab_icon);
		((TextView) tabIndicator.findViewById(R.id.tab_text)).setText(title);
		if (temp == 0) {
			tabIndicator.setBackgroundResource(R.drawable.tab_pic);
			view.setImageResource(R.drawable.tab_photo_icon);
		} else if (temp == 1) {
			tabIndicator.setBackgroundResource(R.drawable.tab_pic);
			view.setImageResource(R.drawable.tab_music_icon);
		} else {
			tabIndicator.setBackgroundResource(R.drawable.tab_pic);
			view.setImageResource(R.drawable.tab_video_icon);
		}
		return tabIndicator;
	}

	// get medialist from SD
	private void search(TabId tabid) {
		// Scans every non-null volume root in turn, setting the depth base for each root first.
		// Example: "/mnt/sdcard" splits into "", "mnt", "sdcard", which is 3 parts.
		if( m_StoragePaths != null ){
			int iPaths = m_StoragePaths.length;
			for(int i=0; i<iPaths; i++)
			{
				if( m_StoragePaths[i]==null )
					continue;
				
				m_iSkipPathLev = m_StoragePaths[i].split("/").length;
				searchFile(m_StoragePaths[i], tabid);
			}
		}
		else{
			String StoragePath = Environment.getExternalStorageDirectory().toString();
			if( StoragePath != null ){
				m_iSkipPathLev = StoragePath.split("/").length;
				searchFile(StoragePath, tabid);
			}
		}
		// Clearing the running flag lets RunThread's loop end after this pass. The rebuild is
		// posted only at the folder layer; otherwise what stays 0 and the handler ignores it.
		// Lyrics are paired with music last.
		setCurrentTabId(TabId.NOSEARCH);
		setThreadRunningState(false);

		Message msg = new Message();
		if (worklayer == 0) {
			msg.what = SHOULDHANDLER; // 消息(一个整型值)
		}
		mHandler.sendMessage(msg);
		reGetMusicLRC();
	}

	/**
	 * Depth-first walk of path. The loop stops early when the running flag is cleared or when it
	 * consumes the one-shot stop flag. Because reading that flag resets it, a single raise ends
	 * only the loop that reads it.
	 */
	private void searchFile(String path, TabId type) {
		File[] files = new File(path).listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		
		for (int i = 0; i < files.length
				&& getThreadRunningState() && !getSynchronizeFlag(); i++) {
			File f = files[i];

			String FilePath = null;

			if (f != null) {
				FilePath = f.getAbsolutePath();
			}

			if (f != null && f.isDirectory()) {
				// A folder is skipped with all it holds when it contains a ".nomedia" file, when
				// its path has a "/." part, or when it lies more than 4 levels below the root.
				// Example: root "/mnt/sdcard" has 3 parts, so "/mnt/sdcard/a/b/c/d" (7 parts) is
				// scanned, and one level deeper is not.
				String nomedia = FilePath + "/.nomedia";
				boolean bNomedia = new File(nomedia).exists();
				if( !bNomedia ){
					int curlev = FilePath.split("/").length;
					if( curlev - m_iSkipPathLev <= 4 && FilePath.indexOf("/.") < 0 )
						searchFile(FilePath, type);
				}
			} else if (f != null && f.isFile()) {

				String folderName = null;
				// For an absolute path the last '/' gives a position above 0, so folderName is the
				// last segment, for example "/mnt/sdcard/DCIM" gives "DCIM".
				int pos = folderPosition(path);
				if (pos > 0) {
					folderName = path.substring(pos);
				}
				
				// Lyric and unknown files come back as NOSEARCH, so their folder is not listed
				// under any tab.
				TabId id = addFileToMapLists(FilePath, path, type);
				if( id != TabId.NOSEARCH ){
					addpathToFolders(path, folderName, id);
				}

			}
		}
	}

	/**
	 * Keeps the first name stored for a folder path and ignores later duplicates.
	 */
	private synchronized void addpathToFolders(String folderPath, String folderName,
			TabId type) {
		if (type == TabId.PICTURE) {
			if (!mFolderPicture.containsKey(folderPath)) {
				mFolderPicture.put(folderPath, folderName);
			}
		} else if (type == TabId.MUSIC) {
			if (!mFolderMusic.containsKey(folderPath)) {
				mFolderMusic.put(folderPath, folderName);
			}
		} else if (type == TabId.VIDEO) {
			if (!mFolderVideo.containsKey(folderPath)) {
				mFolderVideo.put(folderPath, folderName);
			}
		}
	}
	
	
	/**
	 * Type name for a path, as used by other classes. The suffix counts only when there is a dot,
	 * it is not the last character, and it is not directly after the last '/'. Example:
	 * "/a/song.MP3" gives ".mp3", so "music"; "/a/.mp3" gives null.
	 */
	public static String getTypeByPath(String filepath)
	{
		if (filepath == null || filepath.length() <= 0) {
			return null;
		}

		int dot = filepath.lastIndexOf('.');
		int span = filepath.lastIndexOf('/');
		String typename = null;

		if (dot > -1 && dot < (filepath.length() - 1) && dot > (span + 1)) {
			typename = filepath.substring(dot).toLowerCase();
		}

		if (typename == null) {
			return null;
		} else {
			for (int p = 0; p < BrowseActivity.PictrueType.length; p++) {
				if (typename.equals(BrowseActivity.PictrueType[p])) {
					return "picture";
				}
			}
			for (int p = 0; p < BrowseActivity.MusicType.length; p++) {
				if (typename.equals(BrowseActivity.MusicType[p])) {

					return "music";
				}
			}
			for (int p = 0; p < BrowseActivity.VideoType.length; p++) {
				if (typename.equals(BrowseActivity.VideoType[p])) {
					return "movie";
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the same suffix rule as getTypeByPath but stores the file in the matching static map
	 * and returns the tab. A path seen again replaces its folder value. Lyric files are stored but
	 * report NOSEARCH.
	 */
	private synchronized TabId AutoSelectFile(String filepath, String folder) {
		if (filepath == null || filepath.length() <= 0) {
			return TabId.NOSEARCH;
		}

		int dot = filepath.lastIndexOf('.');
		int span = filepath.lastIndexOf('/');
		String typename = null;

		if (dot > -1 && dot < (filepath.length() - 1) && dot > (span + 1)) {
			typename = filepath.substring(dot).toLowerCase();
		}

		if (typename == null) {
			return TabId.NOSEARCH;
		} else {
			for (int p = 0; p < PictrueType.length; p++) {
				if (typename.equals(PictrueType[p])) {
					mPicPathFiles.put(filepath, folder);
					return TabId.PICTURE;
				}
			}
			for (int p = 0; p < MusicType.length; p++) {
				if (typename.equals(MusicType[p])) {
					mMusicPathFiles.put(filepath, folder);
					return TabId.MUSIC;
				}
			}
			for (int p = 0; p < VideoType.length; p++) {
				if (typename.equals(VideoType[p])) {
					mVideoPathFiles.put(filepath, folder);
					return TabId.VIDEO;
				}
			}
			for (int p = 0; p < MusicLRC.length; p++) {
				if (typename.equals(MusicLRC[p])) {
					mLRCPathFiles.put(filepath, folder);
					return TabId.NOSEARCH;
				}
			}
		}
		return TabId.NOSEARCH;
	}

	private TabId addFileToMapLists(String filepath, String folder, TabId type) {
		return AutoSelectFile(filepath, folder);
	}

	// 从右往左查找'/',找着后返回正索引值
	private int folderPosition(String str) {
		if (str == null) {
			return -1;
		}
		for (int i = str.length() - 1; i >= 0; i--) {
			if (str.charAt(i) == '/') {
				return i + 1;
			}

		}
		return -1;
	}
	
	// 为每个歌词文件记下同名的音乐文件
	private void reGetMusicLRC() {
		// For each music file it compares the base name, without folder or extension, with each
		// lyric's base name, and on the first match it stores the music path as that lyric's
		// value. Example: "/s/A.mp3" pairs with "/s/lrc/A.lrc" even across folders. Putting to an
		// existing key only changes a value, so the iteration goes on without a
		// concurrent-modification error.
		if (mLRCPathFiles.isEmpty() || mMusicPathFiles.isEmpty()) {
			return;
		}

		Iterator<Entry<String, String>> ito = mMusicPathFiles.entrySet()
				.iterator();
		while (ito.hasNext()) {
			Entry<String, String> mapentry = ito.next();
			String key = mapentry.getKey().toString();

			if (key == null || folderPosition(key) <= 0) {
				continue;
			}
			// 得到音乐文件名字
			String musicName = key.substring(folderPosition(key));
			// 去掉后缀名
			musicName = musicName.substring(0, musicName.lastIndexOf("."));
			// 判断是 同名字
			Iterator<Entry<String, String>> itoLRC = mLRCPathFiles
					.entrySet().iterator();
			while (itoLRC.hasNext()) {
				Entry<String, String> mapentryLRC = itoLRC.next();
				String keyLRC = mapentryLRC.getKey().toString();
				if (keyLRC == null || folderPosition(keyLRC) <= 0) {
					continue;
				}
				String LRCName = keyLRC
						.substring(folderPosition(keyLRC));
				if (LRCName.substring(0, LRCName.lastIndexOf("."))
						.equals(musicName)) {
					mLRCPathFiles.put(keyLRC, key);
					break;
				}
			}
		}
	}


	/**
	 * Returns true only once per raise: reading "true" puts the flag back to "false".
	 */
	private boolean getSynchronizeFlag() {
		synchronized (mainthread_sync) {
			if (mainthread_sync.equals("true")) {

				mainthread_sync = "false";
				return true;
			} else {

				return false;
			}
		}
	}

	private void setSynchronizeFlag(String synch) {
		synchronized (mainthread_sync) {
			mainthread_sync = synch;
		}
	}

	/**
	 * The search key is swallowed. Back at the file layer returns to the folder grid; at the
	 * folder layer it resets all state and finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Log.v("zxs", "KeyCode Search");
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if (worklayer == 1) {
				worklayer = 0;
				Message msg = new Message();
				msg.what = SHOULDHANDLER;
				mHandler.sendMessage(msg);
			} else {
				releaseResource();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * Shows the dialog if none is open, then starts a new search thread. If one is running, it
	 * raises the stop flag and waits until the running flag is clear before starting the next, so
	 * two scans never fill the maps at once.
	 */
	private void StartThread() {
		if (mDlgSearch == null) {
			mDlgSearch = ProgressDialog.show(getApplicationContext(),
					getString(R.string.tips),
					getString(R.string.files_searching)
					);
			mDlgSearch.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						
						setCurrentTabId(TabId.NOSEARCH);
						setThreadRunningState(false);					
						setSynchronizeFlag("true");						
						while(getThreadRunningState()){
							setCurrentTabId(TabId.NOSEARCH);
							setThreadRunningState(false);
							setSynchronizeFlag("true");
						}			
						return true;
					} else {
						return false;
					}
				}
			});
		}
		if (!getThreadRunningState()) {
			Log.v("Thread", "Thread has dead, recreating thread!");
			setThreadRunningState(true);
			thread = new Thread(RunThread);
			thread.start();
		} else {
			this.setSynchronizeFlag("true");
			while (getThreadRunningState());
			setThreadRunningState(true);
			thread = new Thread(RunThread);
			thread.start();
		}
	}

	/**
	 * Runs on the UI thread through SHOULDHANDLER. It inflates a new grid each time and picks the
	 * adapter from the tab and worklayer; the ImageAdapter arguments are the map, the layer, the
	 * folder and the tab index. The grid gets an adapter only when it has items, but it is added
	 * to the frame even when empty.
	 */
	private synchronized void disPlayView() {
		FrameLayout framelayout = null;
		gridviewDrag = null;
		
		 

			LayoutInflater mInflater = LayoutInflater.from(this);
			View view = mInflater.inflate(R.layout.displayview, null);
			gridviewDrag = (DragGridView) view.findViewById(R.id.gridview);
			gridviewDrag.setNumColumns(GridView.AUTO_FIT);
			gridviewDrag.setHdle(mHandler);
			gridviewDrag.setSelector(R.drawable.gridview_selector);
			
			ImageAdapter adapter = null;

			int tabid = tabHost.getCurrentTab();

			gridviewDrag
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View v, int position, long id) {

							// A music folder opens the MyListView3 list built from the music and
							// lyric maps for that folder, so the music tab never moves to layer 1
							// here. The other tabs switch to layer 1 and load the folder's files.
							if (tabHost.getCurrentTab() == 1) {
								ImageAdapter adapter = (ImageAdapter) parent
										.getAdapter();
								Intent intent = new Intent(adapter.getContext(),
										MyListView3.class);

								folderpath = adapter.getItem(position).toString(); // 获取文件夹名字。路径。
								GetmusicList gml = new GetmusicList(BrowseActivity.this,
										mMusicPathFiles, mLRCPathFiles, folderpath);

								g_sermilist = gml.getseriallist();

								startActivityForResult(intent, CLIQUEVALUE);

							} else {
								worklayer = 1;
								updateTime = 0;
								ImageAdapter adapter = (ImageAdapter) parent
										.getAdapter();
								
								folderpath = adapter.getItem(position).toString();

								CurrentFolderId = adapter.getItemId(position);
								setUpdateState(true);
								 
								DealwithGridviewClick(folderpath);
								
							}
						}
					});
			
			switch (tabid) {
			case 0:
				framelayout = (FrameLayout) tabHost
						.findViewById(R.id.framelayoutpicturecontent);
				framelayout.removeAllViews();
				if (worklayer == 0) {
					// Folder tiles use three columns; at the file layer the AUTO_FIT set above
					// stays.
					gridviewDrag.setNumColumns(3);
				 
					adapter = new ImageAdapter(this, mFolderPicture, 0, null, 0);
				}
				if (worklayer == 1) {
					adapter = new ImageAdapter(this, mPicPathFiles, 1,
							folderpath, 0);
				}
				break;
			case 1:
				framelayout = (FrameLayout) tabHost
						.findViewById(R.id.framelayoutmusiccontent);
				framelayout.removeAllViews();
				if (worklayer == 0) {
					
					gridviewDrag.setNumColumns(3);
					
					adapter = new ImageAdapter(this, mFolderMusic,
							0, null, 1);
				}
				if (worklayer == 1) {
					adapter = new ImageAdapter(this, mMusicPathFiles,
							1, folderpath, 1);
				}
				break;
		
			case 2:
				framelayout = (FrameLayout) tabHost
						.findViewById(R.id.framelayoutvideocontent);
				framelayout.removeAllViews();
				if (worklayer == 0) {
					
					gridviewDrag.setNumColumns(3);
					
					System.out.println("mFolderVideo's size = " + mFolderVideo.size());
					adapter = new ImageAdapter(this, mFolderVideo,
							0, null, 2);
				}
				if (worklayer == 1) {
					adapter = new ImageAdapter(this, mVideoPathFiles,
							1, folderpath, 2);
				}
				break;
			default:
				// An unknown tab index gets an empty map, so getCount is 0 and no adapter is set.
				adapter = new ImageAdapter(this,
						new HashMap<String, String>(), 0, null, -1);
				break;
			}
			
			if (adapter != null && adapter.getCount() > 0) {
				gridviewDrag.setAdapter(adapter);
				gridviewDrag.invalidate();
			}
			if (framelayout != null) {
				framelayout.addView(gridviewDrag);
			}			
	}

	

	/**
	 * Adapter over the shared picList, totalFile and totalFileName lists, so thumbnails stored by
	 * the decoder show after UPDATEPICS calls notifyDataSetChanged.
	 */
	LoadBitbmpAdapter m_bmpadapter = null;
	
	/**
	 * Builds the file grid of one folder for the picture or video tab; the music tab returns
	 * before any frame is touched. It fills totalFile and totalFileName from the tab's map.
	 * picList was emptied by releaseDecode just before and is filled by the decoder thread started
	 * after this.
	 */
	private void setPicAdaptor(String path) {
		int tabid = tabHost.getCurrentTab();

		LayoutInflater mInflater = LayoutInflater.from(this);
		View view = mInflater.inflate(R.layout.displayview, null);
		DragGridView gridview = (DragGridView) view
				.findViewById(R.id.gridview);
		gridview.setHdle(mHandler);
		gridview.setSelector(R.drawable.gridview_selector);
		String floderpath = path;
		FrameLayout framelayout = null;
		if (tabid == 1) {
			// 音频不支持单独显示图片
			return;
		} else {
			framelayout = (FrameLayout) tabHost
					.findViewById(tabid == 0 ? R.id.framelayoutpicturecontent
							: R.id.framelayoutvideocontent);
		}
		framelayout.removeAllViews();

		gridview.setNumColumns(3);

		
		getFolderFile(tabid == 0 ? mPicPathFiles : mVideoPathFiles,
				folderpath);
		m_bmpadapter = new LoadBitbmpAdapter(this, picList, totalFile, totalFileName);
		gridview.setAdapter(m_bmpadapter);
		gridview.invalidate();

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// A video tap passes the chosen path and name, plus every path and name of the
				// folder, to the player.
				if (tabHost.getCurrentTab() == 2) {
					Intent intent = new Intent();
					LoadBitbmpAdapter adapter = (LoadBitbmpAdapter) parent
					.getAdapter();
					intent.setClass(adapter.getContext(), VideoPlayerActivity.class);
					intent.putExtra("path", adapter.getallfile(position));
					intent.putExtra("name", adapter.getfilename(position));
					intent.putStringArrayListExtra("alllist", (ArrayList<String>) adapter.getAllFile());
					intent.putStringArrayListExtra("allname", (ArrayList<String>) adapter.getFileName());
			    	BrowseActivity.this.startActivity(intent);
				}else if (tabHost.getCurrentTab() == 0) {
					// Both this list and totalFile are built by walking mPicPathFiles with the
					// same folder filter, so while the map does not change they hold the same
					// paths in the same order.
					worklayer = 1;
					ArrayList<String> it = new ArrayList<String> ();
					LoadBitbmpAdapter adapter = (LoadBitbmpAdapter) parent
							.getAdapter();
					if (!mPicPathFiles.isEmpty()) {
						   Iterator<Entry<String, String>>  ito =mPicPathFiles.entrySet().iterator(); 
						   while (ito.hasNext()) 
						   {  
				                Entry<String, String> mapentry = ito.next();  
				                String key = mapentry.getKey().toString();   
				                String value = mapentry.getValue().toString(); 
				                if(value.equals(floderpath))
				                {

				                	it.add(key);

				                }
						   }
					}
					
					Intent intent = new Intent();
					intent.setClass(BrowseActivity.this, PictureShowActivity.class);
					intent.putStringArrayListExtra("list", it);
					String position1  = String.valueOf(adapter.getItemId(position));
					intent.putExtra("position", position1);
					BrowseActivity.this.startActivity(intent);
				}
			}
		});
		if (framelayout != null) {
			framelayout.addView(gridview);
		}
	}

	/**
	 * Order matters: old thumbnails are freed and the old decoder is told to stop, then the new
	 * lists are built, then a decoder starts that waits for the old one to exit.
	 */
	private void DealwithGridviewClick(String path) {
		
		if (worklayer != 0) {
			releaseDecode();
			setPicAdaptor(path);
			startDecodeThread();
		}
	}

	/**
	 * is to start a decode file thread
	 */
	private void startDecodeThread() {
		// The wait runs on its own thread, so the click handler returns at once and the UI thread
		// never sleeps.
		Thread t = new Thread() {
			@Override
			public void run() {
				// Asks any decoder that is still running to stop, then waits in steps of 100 ms
				// for it to report that it has exited. After more than eleven waits (about 1.1 s)
				// it interrupts the thread and marks it exited before starting the new decoder.
				if (!m_bDT_is_exit) {
					m_bDT_need_exit = true;
				}

				int i = 0;
				while (true) {
					if (m_bDT_is_exit) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (i++ > 10) {
						if (decFilesThread != null && decFilesThread.isAlive()) {
							decFilesThread.interrupt();
						}
						m_bDT_is_exit = true;
						break;
					}
				}

				// The new decoder reads the totalFile that setPicAdaptor has just filled.
				decFilesThread = new Thread(DecodeFilesThread);
				decFilesThread.start();
			}

		};

		t.start();
	}

	
	/**
	 * Clears both lists first, so a null path or empty map leaves them empty. The name is the key
	 * without its folder and the slash: folder "/s/DCIM" and key "/s/DCIM/a.jpg" give "a.jpg".
	 * Order follows the map's iteration.
	 */
	private void getFolderFile(Map<String, String> maplist, String path) {
		totalFile.clear();
		totalFileName.clear();
		if( path == null || maplist.isEmpty()){
			return;
		}
		
		 Iterator<Entry<String, String>>  ito
		           = maplist.entrySet().iterator();       
		   {   
			   while (ito.hasNext())   
	           {  
				   Entry<String, String> mapentry = ito.next();  
				   String key = mapentry.getKey().toString();   
				   if(key == null){
					   System.out.println("getFolderFile: key is empty");
					   continue;
				   }
				   String value = mapentry.getValue().toString(); 
				   if(value.equals(path))
				   {
					   totalFile.add(key);
					   totalFileName.add(key.substring(value.length()+1));
				   }
	        }
		}
	}

	/**
	 * Stop handshake between startDecodeThread, releaseDecode and the decoder: need_exit asks the
	 * loop to stop, and is_exit is true whenever no decode loop is running.
	 */
	private boolean m_bDT_need_exit = false;
	private boolean m_bDT_is_exit = true;
	
	
	/**
	 * to decode file and display file thumbnail on the grid view
	 */
	
	private void DecodeFiles() {
		// Works only at the file layer on the picture or video tab, and returns at once for an
		// empty folder. picList gets one placeholder per file so the decoders can use set(i) at
		// totalFile's indexes. is_exit goes back to true when the run ends, including after a stop
		// request.
		int tabid = tabHost.getCurrentTab();
		if (worklayer == 1 && tabid != 1) {
			int size = totalFile.size();
			if (size == 0) {
				return;
			}

			m_bDT_is_exit = false;
			m_bDT_need_exit = false;

			Bitmap defPicBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.undecode_pic_id);
			Bitmap defVdoBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.undecode_video_id);

			int iPage = tabHost.getCurrentTab();

			picList.clear();

			for (int j = 0; j < size; j++) {
				picList.add(iPage == 0 ? defPicBmp : defVdoBmp);
			}

			if (iPage == 0) {
				updatePhotos();
			} else {
				updateVideos();
			}

			m_bDT_is_exit = true;

		}
	}
	
    /*
	 * 解码相册等图片综合函数
	 */
    private void updatePhotos() {

		// Decodes the files in order; a failed decode keeps the placeholder, and a stop request is
		// checked after each file. It refreshes for each of the first 12 files, then every 12th
		// index, and then the last. Example: 30 files give refreshes at 0 to 11, 12, 24 and 29.
		int size = totalFile.size();
		Bitmap bitmap = null;
		for (int i = 0; i < size; i++) {
			bitmap = getBitmap_pic(totalFile.get(i));
			if (bitmap != null) {
				picList.set(i, bitmap);
			}
			if (m_bDT_need_exit) {
				break;
			}
			if (i < 12 || i % 12 == 0 || i == size - 1) {
				Message mess = new Message();
				mess.what = UPDATEPICS;
				mHandler.sendMessage(mess);
			}
		}
	}
    
    /**
     * Thumbnails straight from the video files through ThumbnailUtils, only when main.m_AndroidVer
     * is at least 8, with the same refresh spacing as updatePhotos.
     */
    private void updateVideos2() {
		int size = totalFile.size();
		Bitmap bitmap = null;

		for (int i = 0; i < size; i++) {

			if( main.m_AndroidVer >= 8 ){
				bitmap = ThumbnailUtils.createVideoThumbnail(totalFile.get(i),
					MediaStore.Video.Thumbnails.MINI_KIND);
			}
			if (bitmap != null) {
				picList.set(i, bitmap);
			}
			if (m_bDT_need_exit) {
				break;
			}
			if (i < 12 || i % 12 == 0 || i == size - 1) {
				Message mess = new Message();
				mess.what = UPDATEPICS;
				mHandler.sendMessage(mess);
			}
		}
	}
	/*
	 * 解码视频函数函数
	 */
	private void updateVideos() {
		// 得到数据库，查询有哪些 video是可以播放的
		String[] mediaColumns = { MediaStore.Video.Media.DATA,
				BaseColumns._ID };

		// Walks every external video row in the media store and matches its DATA path exactly
		// against totalFile. Only matched files get a media-store thumbnail, and the others keep
		// the placeholder. The grid refreshes after each match and once more at the end.
		Cursor cursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				null, null, null);
		int iIndex = -1;
		while (cursor.moveToNext()) {

			String filePath = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			int id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));

			BitmapFactory.Options options = new BitmapFactory.Options();

			// 高质量
			options.inDither = false;
			// Asks for full 32-bit colour without dithering for the thumbnail.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			iIndex = totalFile.indexOf(filePath);
			if( iIndex > -1 ){
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					getContentResolver(), id,
					MediaStore.Video.Thumbnails.MINI_KIND, options);
				if (bitmap != null) {
					picList.set(iIndex, bitmap);
				}
			}

			if (m_bDT_need_exit) {
				break;
			}

			if(iIndex > -1){
				Message mess = new Message();
				mess.what = UPDATEPICS;
				mHandler.sendMessage(mess);
			}
		}
		Message mess = new Message();
		mess.what = UPDATEPICS;
		mHandler.sendMessage(mess);
	}



	 
	/*
	 * 对等比图片缩放
	 */
	private Bitmap getscaleImg(String filename) {
		// 根据选项得到缩略图
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bmImg;

		options.inJustDecodeBounds = true;
		bmImg = BitmapFactory.decodeFile(filename, options);

		// calculate sample size for thumbnail image
		int be = options.outHeight / 100;
		// First guess of the sample size from the height alone: 1200 pixels gives 12, and anything
		// under 100 gives 1.
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;

		int ImgSize = 0;
		if (bmImg != null) {
			ImgSize = bmImg.getRowBytes() * bmImg.getWidth();
		}

		if (ImgSize > PICTURE_MAX_SIZE) {
			bmImg = BitmapFactory.decodeResource(getResources(),
					UNDECODE_PIC_ID);
		}

		int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		int newWidth = windowWidth / 3; // 单个图片要显示的宽度长度

		int width = bmImg.getWidth();
		int height = bmImg.getHeight();

		// 等比例缩放
		options.inJustDecodeBounds = false;

		int scale = width;
		if (width > height)
			scale = width;
		else
			scale = height;

		// The longest side is compared with a third of the screen width. Example: a screen 720
		// wide gives 240; a longest side of 2000 is over 480, so inSampleSize becomes 2000 / 240 =
		// 8.
		if (scale > (newWidth * 2)) {
			be = scale / newWidth;
		} else {
			be = 1;
		}

		options.inSampleSize = be;

		bmImg = BitmapFactory.decodeFile(filename, options);
		return bmImg;
	}

	/**
	 * The target size comes from the screen, not from the arguments: a square a third of the
	 * screen width. One factor from the longer side keeps the aspect ratio. Example: width 720
	 * gives 240, and an 800 x 600 image scales by 0.3 to 240 x 180.
	 */
	private Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null)
			return null;
		// 获得原图的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();

		int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		newWidth = windowWidth / 3; // 单个图片要显示的宽度长度
		newHeight = newWidth;

		// 计算比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		if (width > height) {
			scaleWidth = ((float) newWidth) / width;
			scaleHeight = ((float) newWidth) / width;

		} else {
			scaleHeight = ((float) newHeight) / height;
			scaleWidth = ((float) newHeight) / height;
		}

		// 取得想要的图片的数据
		Matrix matrix = new Matrix();
		// 缩放
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return bm;
	}

	/**
	 * Every result, whatever the request code, goes to MainMenu as its result code; this covers
	 * the intro, the menu and the music list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		MainMenu mainmenu = new MainMenu(this);
		mainmenu.menuaction(resultCode);
	}

	/**
	 * Puts shared static and instance state back to its starting values so the next instance
	 * begins clean. It then frees the thumbnails and finishes.
	 */
	private void releaseResource() {
		bThreadrunning = true;
		mSearchTabId = TabId.PICTURE;
		bUpdated = false;
		bShouldUpdated = false;
		thread = null;
		mainthread_sync = "false";

		worklayer = 0;
		folderpath = null;
		updateTime = 0;
		CurrentFolderId = -1;
		FromFolderId = -1;

		mPicPathFiles.clear();
		mMusicPathFiles.clear();
		mVideoPathFiles.clear();

		mFolderPicture.clear();
		FileMapli.clear();
		mFolderMusic.clear();
		mFolderVideo.clear();

		totalFile.clear();
		totalFileName.clear();
		musicplayerTime.clear();

		releaseDecode();

		super.finish();
	}

	/*
	 * To release picture decoding thread
	 */
	private void releaseDecode() {

		// Asks a running decoder to stop, recycles the decoded bitmaps and empties picList and
		// both path lists, so the next folder starts with nothing.
		if (!m_bDT_is_exit)
			m_bDT_need_exit = true;

		for( int i = 0; i < picList.size(); i++ ){
			if( picList.get(i) != null ){
				picList.get(i).recycle();
			}
			picList.remove(i);
		}
		
		picList.clear();

		totalFile.clear();
		totalFileName.clear();
	}

	/**
	 * Returns to the folder layer, frees the file-layer thumbnails, and posts a rebuild that runs
	 * after the current UI work.
	 */
	private void upto_root() {
		worklayer = 0;
		releaseDecode();

		Message mess = new Message();
		mess.what = SHOULDHANDLER;
		mHandler.sendMessage(mess);
	}

	/*
	 * 菜单键打开菜单
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key opens the translucent menu activity; its result comes back through
		// onActivityResult.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			Intent intent = new Intent(BrowseActivity.this, translucentButton.class);
			startActivityForResult(intent, CLIQUEVALUE);
			this.overridePendingTransition(R.anim.menu_in, R.anim.menu_out);
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}


	private void fresh_connect_status() {
	    	main.fresh_connect_status(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//registe BrodcastReceiver
		IntentFilter filter = new IntentFilter();
		// Listens for the broadcast action named here and refreshes the connection status when it
		// arrives.
		filter.addAction("tcl.intent.ACTION.updatedlna");
		registerReceiver(mNetworkStateIntentReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pw = (PowerManager) getSystemService(POWER_SERVICE);
		// A new wake lock on each resume keeps the screen bright while the activity is shown;
		// onPause releases it.
		wakeLock = pw.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
		wakeLock.acquire();
		fresh_connect_status();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mNetworkStateIntentReceiver);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock taken in onResume and drops the reference to the folder grid.
		if (wakeLock != null) {
			wakeLock.release();
			gridviewDrag = null;
		}
	}

	
	/**
	 * Wraps a single path in a one-node list.
	 */
	public static DoubleLinked GetOneFilePath( String filePath ) {
		DoubleLinked dl = new DoubleLinked();
		dl.addLast(new Node(filePath)); 
		return dl;
	}

	/**
	 * mediaType is matched by substring, and a later match wins, so "picture_folder" picks the
	 * picture map. It returns the files of folderPath in map order, an empty list if none match,
	 * and null when the chosen map is empty.
	 */
	public static DoubleLinked GetAllFilePath( String mediaType, String folderPath ){
		DoubleLinked dl = new DoubleLinked();
		Map<String, String> map = null;
		if(mediaType.contains("picture")){
			map = mPicPathFiles;
		}
		if(mediaType.contains("music")){
			map = mMusicPathFiles;
			Log.v("zxs", "add nusic list");
		}
		if(mediaType.contains("movie")){
			map = mVideoPathFiles;
		}
		
		if( !map.isEmpty() )
		{
			Iterator<Entry<String, String>>  ito = map.entrySet().iterator();       
		   
			while (ito.hasNext())   
	           {  
		            Entry<String, String> mapentry = ito.next();  
		            String key = mapentry.getKey().toString();   
		            if( key != null )
		            {
		                String value = mapentry.getValue().toString(); 
		                if(value.equals(folderPath)){
		                	dl.addLast(new Node(key));
		                }
		            }
	           }
			
			return dl;
		}
		
		return null;
	}

	/**
	 * On the update action the connection status bar is refreshed.
	 */
	private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	String action = intent.getAction(); 
            if (action.equals("tcl.intent.ACTION.updatedlna") ) {
            	fresh_connect_status();
            	Log.v("zyd", "############### Brower activity updated!");
            }
        }  
    };
    
    /**
     * The shake direction is only logged. While a scan dialog is open the shake is ignored;
     * otherwise it plays the shake tone and opens the first item.
     */
    private void create_shake_listener(){
	    shake_listener = new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake(boolean direction) {

				if (direction) {
					Log.v("zyd", "Shake Detected browser ===> Prev");
				} else {
					Log.v("zyd", "Shake Detected browser ===> Next");
				}
				// 搜索中不响应摇一摇
				if( mDlgSearch == null ){
					main.mShakeDetector.start_shake_tone();
					shake_to_playfirst();
				}
				
			}
		};
	}
    
    /**
     * Creates the listener on first use, then registers it when the window gains focus and
     * unregisters it on loss. Nothing happens when main.mShakeDetector is null.
     */
    private void set_shake_listener( boolean bOn ){
    	if( shake_listener == null ){
    		create_shake_listener();
    	}
    	
    	if( shake_listener == null || main.mShakeDetector == null ){
    		return;
    	}
    	
    	if( bOn ){
    		main.mShakeDetector.registerOnShakeListener(shake_listener);	
    	}else{
    		main.mShakeDetector.unregisterOnShakeListener(shake_listener);
    	}
    }
    
    @Override  
	public void onWindowFocusChanged(boolean hasFocus)  { 
	    set_shake_listener(hasFocus);
	}

    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
            super.onConfigurationChanged(newConfig);  
            // Reloads the layout on rotation and records the new orientation, then rebuilds the
            // status bar and the tabs on it.
            setContentView(R.layout.browse_main);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            	landscape = true;
            else
            	landscape = false;
            main.AddConnectStatusBar(this, R.string.app_name_fileshare);
            // selectedTab survives, so the same tab reopens. The scanned maps are kept, and no new
            // search starts.
            init();
    }  
    
    
    /**
     * A bounds-only pass first; a size below 0 means the file could not be read, and null is
     * returned. The sample size is the longest side divided by 100, at least 1: 3000 x 2000 gives
     * 30, and 80 x 60 gives 1.
     */
    private Bitmap getBitmap_images(String path) {
    	
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		float realWidth = opts.outWidth;
		float realHeight = opts.outHeight;
		if ((realWidth < 0) || (realHeight < 0)) {
			return null;
		}
		float base = realWidth;
		if (realHeight > realWidth) {
			base = realHeight;
		}
		int scale = (int) (base / 100.0F);
		scale = scale <= 0 ? 1 : scale;
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(path, opts);

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		return bmp;
	}
	
	/**
	 * Any exception from decoding, such as the null bitmap from a file that cannot be decoded, is
	 * printed and turned into null, so the caller keeps its placeholder.
	 */
	private Bitmap getBitmap_pic(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = getBitmap_images(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Scans the whole audio table for a row whose DATA equals filePath. It returns the cursor
	 * positioned on that row, which the caller must close, or null when no row matches, including
	 * for an empty table.
	 */
	private static Cursor getCursor(ContentResolver crv, String filePath){
		boolean bFind = false;

		Cursor c = crv.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, // 表,用于选类型
				null, // SELECT x,x,x
				null, // WHERE y = ?,y为列名
				null, // ?处的内容
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER // ORDER BY xxx
		);
		
		
		if (c.moveToFirst()) {
			do {
				if( c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)).equals(filePath) ){
					bFind = true;
					break;
				}
			} while (c.moveToNext());
		}
		
		if( !bFind ){
			c.close();
			c = null;
		}
		
		return c;
	}
	/**
	 * Reads the album id of the matched audio row, closes the cursor and decodes that album's art
	 * from the albumart content URI. Any failure, or no matching row, gives null.
	 */
	public static Bitmap getArtAlbum(Context con, String path) {
		Bitmap coverPhoto = null;
		ContentResolver crv = con.getContentResolver();
		if( crv == null || path == null ){
			return null;
		}
		
		Cursor currentCursor = getCursor(crv, path);
		if( currentCursor == null )
			return null;

		int album_id = currentCursor.getInt(currentCursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
		currentCursor.close();
		
		String album_uri = "content://media/external/audio/albumart";
		Uri albumUri = ContentUris.withAppendedId(Uri.parse(album_uri),
				album_id);
		try {
			InputStream is = crv.openInputStream(albumUri);
			if (is != null) {
				coverPhoto = BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coverPhoto;
	}

	/**
	 * Video version of getCursor: projects only _ID and DATA and returns the cursor on the
	 * matching row, or null.
	 */
	private static Cursor getVideoCursor(ContentResolver crv, String filePath){
		boolean bFind = false;

		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA };
		Cursor c = crv.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // 表,用于选类型
				projection, // SELECT x,x,x
				null, // WHERE y = ?,y为列名
				null, // ?处的内容
				null // ORDER BY xxx
		);
		if (c.moveToFirst()) {
			do {
				if( c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(filePath) ){
					bFind = true;
					break;
				}
			} while (c.moveToNext());
		}
		
		if( !bFind ){
			c.close();
			c = null;
		}
		
		return c;
	}
	/**
	 * Looks up the media-store id of the video at path and returns its MINI_KIND thumbnail, or
	 * null when the video is not in the store.
	 */
	public static Bitmap getVideoPreview(Context con, String path) {
		
		Bitmap coverPhoto = null;
		ContentResolver crv = con.getContentResolver();
		if (crv == null || path == null) {
			return null;
		}

		Cursor currentCursor = getVideoCursor(crv, path);
		if (currentCursor == null)
			return null;

		int video_id = currentCursor.getInt(currentCursor
				.getColumnIndexOrThrow(MediaStore.Video.Thumbnails._ID));
		currentCursor.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		coverPhoto = MediaStore.Video.Thumbnails.getThumbnail(crv, video_id,
				MediaStore.Video.Thumbnails.MINI_KIND, options);
		
		return coverPhoto;
	}
}
