/*
 * Sends a local picture, song or movie to a connected TV player and mirrors its playback on the
 * phone. onCreate reads the "type" and "path" extras, builds a linked list of the folder's files
 * and picks the current node. It then starts SendPlayThread to request playback and
 * MainQueryThread to poll the player. Worker threads never touch views: they post what-codes to
 * hdtt, and exit requests to hd, both handled on the UI thread. m_bskip_check gates polling:
 * SetMainThreadOnOff(false) pauses it before each command, and PLAY_SENDOK resumes it. Next and
 * previous come from buttons, swipes, shakes or the slide-show timer, and go_exit stops the TV
 * before finishing.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.ShakeDetector;
import com.ralsadex.multiscreen.interactive.improve.alert;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

import tcl.smart.connectapi.ConnectObj;
import tcl.smart.connectapi.IpMessageConst;
import tcl.smart.share.browse.music.SoundView;

/**
 * m_context, m_dl, m_node, Progressshow and mToast are static, so a newer instance of this
 * activity overwrites what an older one still refers to.
 */
public class RemotePlayer extends Activity
{
	// UI Style
	private LinearLayout lay_prev = null;
	private LinearLayout lay_play = null;
	private LinearLayout lay_next = null;
	private LinearLayout lay_volume = null;
	private LinearLayout lay_playmode = null;
	private LinearLayout lay_list = null;
	private LinearLayout lay_totv = null;
	private LinearLayout music_control_layout = null;
	private LinearLayout lay_for_tv = null;
	private ImageButton nextplaybutton;
	private ImageButton prevplaybutton;
	private ImageButton playId;
	private ImageButton listId;
	ImageButton tvVolumeId;
	private ImageButton playtype;
	private LinearLayout linearLayout1_green;
	SeekBar seekTimebar;
	TextView playedtime;
	TextView totaltime;
	TextView titleview;
	SeekBar.OnSeekBarChangeListener osbcl; 
	/**
	 * Set to "file" in onCreate; UpdateCurrentPoint rewrites the title only while it equals
	 * "file".
	 */
	String type = null;
	String path = null;
	String title;
	/**
	 * Local view of the TV pause state: toggled by the play button, set by PLAY_PAUSE and cleared
	 * by UpdatePlayNotify when a poll reports playing.
	 */
	boolean ispause = false;
	/**
	 * Played percentage 0..100 written by MainQueryThread and shown as seek bar progress, matching
	 * the bar's max of 100.
	 */
	public int intCounter = 0;
	/**
	 * Duration and position are in milliseconds, since the formatters divide by 1000; both are
	 * zeroed by ResetPoint for each new file.
	 */
	long TotalTime = 0;
	long Curtime = 0;
	/**
	 * True from the start of a seek-bar drag until seekRun has sent the seek; while true,
	 * UpdateCurrentPoint leaves the thumb and played time alone so polling does not pull the thumb
	 * back.
	 */
	boolean isseeking = false;
	int playstatus = 0;
	/**
	 * Seek target in milliseconds, derived from the bar percentage when the drag ends.
	 */
	long seekto = 0;	
	long CurPlayPosition;
	Handler interruptHandle;
	private ConnectObj m_conobj = null; 
	
	// Render + Play File
	String renderer_uuid;
	static Context m_context = null;
     /**
      * Replaced in onCreate by the list for the current folder, or by a one-file list.
      */
     static DoubleLinked m_dl = new DoubleLinked();               // 保存文件夹下的所有歌曲路径

	/**
	 * Current entry of m_dl; moved by GetNextNode and GetPrevNode from worker threads.
	 */
	static Node m_node = null;								// 当前歌曲路径
	Handler myhandler = new Handler();
	
	/**
	 * Shared waiting dialog; created in onCreate before any thread starts, because every handler
	 * case uses it.
	 */
	private static ProgressDialog Progressshow;
	
	private boolean isSoundShow = false;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	
	/**
	 * Starts true, so the query thread only sleeps until the first PLAY_SENDOK switches polling
	 * on.
	 */
	private boolean m_bskip_check = true;		// skip check thread when waitting
	/**
	 * Loop flag of MainQueryThread; NextPlayThread and PrevPlayThread also check it and abort once
	 * it is cleared on exit.
	 */
	private boolean m_mainthread_on = true;
	/**
	 * Reset to 0 when polling is paused, set to 1 on each "playing" poll and incremented on stop
	 * or pause polls; above 30 the query thread stops playback.
	 */
	private int m_play_waitcnt = 0;			// Play wait time counting (in seconds)
	private int m_iPlayMode = 0;
	/**
	 * Started once in onCreate and ended through DestroyMainThread.
	 */
	private MainQueryThread mt = new MainQueryThread();

	String m_fileType = null;					// "Online_xxx", "music", "picture", "movie"
	String m_filePath = null;					// full path of file
	String m_playFolder = null;					// save folder path of file
	boolean m_bFolderPlay = false;				// false - select single file only; true - play whole folder of files
	boolean m_bIsPhoto = false;					// true if picture
	boolean m_bSlidShow = false;						// true if slide show is on
 	GestureDetector m_GestureDetector = null;

	private boolean landscape = true;
	private float dx;
	private float dy;
	private float ux;
	private float uy;
   
	// Runnable to start slide show
	private Runnable runSlidNext = new Runnable(){

	       public void run() {
	    	   if (	m_dl.getNodeNum() > 1) {
		    	   RemotePlayer.NextPlayThread next_play = new RemotePlayer.NextPlayThread();
		    	   next_play.start();
	    	   }
		 }
	};
	
	/**
	 * Delay in milliseconds before the volume popup auto-hides.
	 */
	private static final int TIME = 6868;
	private static final int HIDE_CONTROLER = 1019;
	protected static final int GUI_STOP_NOTIFIER = 264;
	protected static final int NET_ERROR = 263;
	protected static final int TV_STOP_NOTIFIER = 288;
	protected static final int GUI_THREADING_NOTIFIER = 265;
	protected static final int GUI_EXIT_STOP_NOTIFIER = 272;
    protected static final int GUI_PLAY_PAUSE = 273;

	// Define Function ID of message (for play function)
	private static final int PLAY_ERROR = 2001;
	private static final int PLAY_SENDOK = 2002;
	private static final int PLAY_WAITING = 2003;
	private static final int PLAY_NOTIFY = 2004;
	private static final int PLAY_STOP = 2005;
	private static final int PLAY_PREV = 2006;
	private static final int PLAY_NEXT = 2012;
	private static final int PLAY_PAUSE = 2007;
	private static final int PLAY_NO_NEXT = 2008;
	private static final int PLAY_NO_PREV = 2009;
	private static final int PLAY_UPDATE_UI = 2010;		
	private static final int PLAY_SEEKING = 2011;		

	/**
	 * hdtt shows the waiting dialog with a matching "preparing" text for each of these codes.
	 */
	private static final int NextPicPreparing_showplay=3;
	private static final int NextMusicPreparing_showplay=5;
	private static final int NextMoviePreparing_showplay=6;
	private static final int DataPreparing_showplay=7;

    /**
     * Built during construction on the UI thread, so its messages run there; this lets worker
     * threads update views and the dialog.
     */
    private Handler hdtt = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int msgwhat=msg.what;
			switch(msgwhat)
			{
			case PLAY_UPDATE_UI:
				UpdatePlayUi();
				break;
			// Dismissing first lets the dialog be shown again with the new text even if it was
			// already up.
			case PLAY_WAITING:					// Show waiting Progress Dlg
			{
				if (Progressshow.isShowing()) {
					Progressshow.dismiss();
				}
				
		    	Progressshow.setMessage(RemotePlayer.this.getString(R.string.pleasewait));
		    	Progressshow.show();
			}
				break;
			case PLAY_STOP:
			{
				PlayStopNotify();
			}
				break;
			case PLAY_PAUSE:
			{
				PlayPauseNotify();
			}
				break;
			case PLAY_NEXT:
				{		
					 playNext();
				 }
				 break;				
			// Only negative codes raise the alert. Both button ids default to 1, which hd handles
			// as exit. A connection error uses 11, which opens ConnectActivity, and a WiFi error
			// uses 10, which opens WiFi settings. Any other negative code leaves sErrMsg null.
			case PLAY_ERROR:
				{		
					Bundle objEvent = msg.getData();
					int err_code = objEvent.getInt("ERROR_CODE");

					// Stop Playing Progress Dialog
					if (Progressshow.isShowing()) {
						Progressshow.dismiss();
					} 
					
					if (err_code < 0) {
						String sErrMsg = null;
						int btnFirstID = 1;
						int btnSecondID = 1;
						
						switch (err_code) {
							case IpMessageConst.ERROR_FILE_NOT_SUPPORT:		// Player Not Support File
								sErrMsg = RemotePlayer.this.getString(R.string.wrong_FileNotSupport);
								break;
							case IpMessageConst.ERROR_CONNECT:		// Player connection Error
								sErrMsg = RemotePlayer.this.getString(R.string.tips_DisConnectTV);
								btnSecondID = 11;
								break;
							case IpMessageConst.ERROR_TRANSMIT:		// Player Communication Error
								sErrMsg = RemotePlayer.this.getString(R.string.net_err);
								break;
							case IpMessageConst.ERROR_WIFI:		// WIFI Connection Error
								sErrMsg = RemotePlayer.this.getString(R.string.No_WIFI);
								btnSecondID = 10;
								break;
						}		

						// The alert gets hd and the two ids, which match the cases handled by hd.
						alert at = new alert(RemotePlayer.this, hd,RemotePlayer.this.getString(R.string.warmTips),sErrMsg,btnSecondID,btnFirstID);
						at.show();						
					}
				}
				break;
			// Sent after a play or seek command returns; lets MainQueryThread poll again.
			case PLAY_SENDOK:
				{
					SetMainThreadOnOff(true);
				}				
				break;
			case PLAY_NOTIFY:
			{
				UpdatePlayNotify();
			}
				break;
			// The tip is picked by type: picture, music, or the movie text for everything else.
			case PLAY_NO_NEXT:
			{
				String sTipString;
				if (m_fileType.contains("picture")) 
					sTipString=RemotePlayer.this.getString(R.string.tips_NoNextPic);
				else if (m_fileType.contains("music"))
					sTipString=RemotePlayer.this.getString(R.string.tips_NoNextMusic);
				else
					sTipString=RemotePlayer.this.getString(R.string.tips_NoNextMovie);
				
				ShowMessage(sTipString);
			}
				break;
			case PLAY_NO_PREV:
			{
				String sTipString;
				if (m_fileType.contains("picture")) 
					sTipString=RemotePlayer.this.getString(R.string.tips_NoAbovePic);
				else if (m_fileType.contains("music"))
					sTipString=RemotePlayer.this.getString(R.string.tips_NoAboveMusic);
				else
					sTipString=RemotePlayer.this.getString(R.string.tips_NoAboveMovie);

				ShowMessage(sTipString);
			}
				break;				
			
			case NextPicPreparing_showplay: {
		    	Progressshow.setMessage(RemotePlayer.this.getString(R.string.tips_NextPicPreparing));
		    	Progressshow.show();  
			}
				break;

			case NextMusicPreparing_showplay: {
		    	Progressshow.setMessage(RemotePlayer.this.getString(R.string.tips_NextMusicPreparing));
		    	Progressshow.show(); 
			}
				break;

			case NextMoviePreparing_showplay: {
		    	Progressshow.setMessage(RemotePlayer.this.getString(R.string.tips_NextMoviePreparing));
		    	Progressshow.show(); 
			}
				break;
			
			case DataPreparing_showplay: {
		    	Progressshow.setMessage(RemotePlayer.this.getString(R.string.tips_DataPreparing));
		    	Progressshow.show(); 
			}
				break;
				
			// Shown while a seek is sent; the next "playing" poll dismisses it through
			// UpdatePlayNotify.
			case PLAY_SEEKING:
			{
				if (Progressshow.isShowing()) {
					Progressshow.dismiss();
				} 
				Progressshow.setMessage(RemotePlayer.this.getString(R.string.tips_DataCaching));
		    	Progressshow.show(); 
			}				
				break;

			// Queued by hideControllerDelay and removed by cancelDelayHide.
			case HIDE_CONTROLER:
			{
				hideController();
			}
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    	
	// Seek to the timeline you point out
	private Runnable seekRun = new Runnable(){
	       public void run() {
	    	   SetMainThreadOnOff(false);	
	    	   m_conobj.SetPlaySeek(seekto);
	    	   
			Message m = new Message();									// Set Play OK Flag
			m.what = PLAY_SENDOK;
			hdtt.sendMessage(m);
	    	   
	    	   isseeking = false;
		}
	};
	
	// Event to handle cancel button ID = 0x1
    Handler hd=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	int bid=msg.what;
        	switch(bid)
        	{
        	case 1: 				// btnSecond  		Exit Player UI
        		 go_exit();
        		break;
        	case 2:				// First - proc Cancel Disconnect
        		go_exit();
        		break;
			// go_exit still finishes this activity after launching settings, so back from settings
			// does not return here.
			case 10: // btnFirst pressed: go to WiFi Setting UI 
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				go_exit();
				break;
			case 11: // btnFirst pressed: go to Connect UI 
				Intent intent = new Intent();
				intent.setClass(m_context, ConnectActivity.class);
				startActivity(intent);				
				go_exit();
				break;        		
	         default:
	        	 break;
        	}
            super.handleMessage(msg);
        }
    };
	
    /**
     * Registered in onStart and unregistered in onDestroy. On the update broadcast it refreshes
     * the status bar, and if the player link is gone it posts PLAY_STOP, which exits.
     */
    private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals("tcl.intent.ACTION.updatedlna")) {
    			fresh_connect_status();      			
				Log.v("zyd","############### Play activity updated!");
				if (!main.m_conobj.GetDlnaConnectStatus()) {
					Message m = Message.obtain(hdtt, PLAY_STOP);
					hdtt.sendMessage(m);
				}
    		}		
    	}    			    	
	};

	// Swipe left/right to play the previous/next file
	private View.OnTouchListener tl = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = true;
			int action = event.getAction();
			float x = event.getX();
			if (!m_GestureDetector.onTouchEvent(event)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					dx = x;
					break;
				case MotionEvent.ACTION_UP:
					ux = x;
					if (ux - dx > 60) {
						if (m_fileType.contains("share") || m_fileType.contains("online_movie")) {
							consumed = false;
							break;
						}
						playPrev();
					}
					if (dx - ux > 60) {
						if (!m_fileType.contains("share") && !m_fileType.contains("online_movie")) {
							playNext();
							break;
						}
						consumed = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					ux = x;
					break;
				default:
					break;
				}
			}
			return consumed;
		}
	};
    
    /**
     * The popup's anchor view is about to be replaced, so the popup is closed and its flag reset.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
   	
    	if (isSoundShow) {
    		mSoundWindow.dismiss();
    		isSoundShow = !isSoundShow;
    	}
    	
    	// Rebuilding the layout creates fresh views, so the status bar, init(), initControl() and
    	// the title and preview must be set up again.
    	setContentView(R.layout.music);   	
    	main.AddConnectStatusBar(this,R.string.app_name_fileshare);
    	

		// landscape is overwritten with true right after this check, so it ends true whichever way
		// the device turns.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape=true;
		}
		else {
			landscape=false;
		}
		landscape=true;
		
		init();
		initControl();
		UpdatePlayUi();
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music);
        Progressshow = new ProgressDialog(this);
        Progressshow.setCanceledOnTouchOutside( false );
        
    	Display getOrient = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int orientation = getOrient.getOrientation();
    	
		if (orientation == Surface.ROTATION_0) {
			landscape=false;
		}
		else {
			landscape=true;
		}
		
		landscape=true;	// Force landscape
		
		m_context = this;
		
		main.ConnectObjCheck(this);
		m_conobj = main.m_conobj;

		m_bSlidShow = false;
		main.AddConnectStatusBar(this,R.string.app_name_fileshare);
		
		Bundle bundle = this.getIntent().getExtras();
        m_fileType = bundle.getString("type");
        m_filePath = bundle.getString("path");
		// Type strings are matched by substring, so a type such as a picture folder is both a
		// photo and a folder play.
		m_bIsPhoto = m_fileType.contains("picture");
		
        if (m_fileType.contains("folder")) {
      	  m_bFolderPlay = true;
        }
        
        // For a single file the folder is the text before the last "/", e.g. "/sdcard/Music/a.mp3"
        // gives "/sdcard/Music"; the path must contain a "/".
        if (m_bFolderPlay)
          	m_playFolder = m_filePath;
        else
         	m_playFolder = m_filePath.substring(0, m_filePath.lastIndexOf("/"));
      	  
        m_dl = BrowseActivity.GetAllFilePath(m_fileType, m_playFolder);		//存储文件夹下的所有歌曲路径
        // A null folder list falls back to a list holding only the chosen file.
        if (m_dl == null) {
          	 m_dl = BrowseActivity.GetOneFilePath(m_filePath);
        }	

        // Folder play starts at the list head and takes its path; single-file play finds the node
        // matching the given path.
        if (m_bFolderPlay) {
      	  // play the first file of folder in default
      	  m_node = m_dl.getHead();
      	  m_filePath = m_node.value.toString();
        } else {
      	  m_node = m_dl.getNode(m_filePath);
        }

		// Title is the last path segment, e.g. "a.mp3".
		title = m_filePath.substring(m_filePath.lastIndexOf("/")+1);
		type = "file";
		
		// The send thread starts before mt, but mt sleeps while m_bskip_check is true.
		SendPlayThread send_play = new RemotePlayer.SendPlayThread();
		send_play.start();
        
 		// start main thread
		mt.start();
		
   		// PLAY_SENDOK can only be handled after onCreate returns on this UI thread, so this call
   		// cannot undo a send that finished meanwhile.
   		SetMainThreadOnOff(false);
   		
   		// Init Volume Setting Layout
   		mSoundView = new SoundView(this, 0);
   		// Each volume step cancels the pending auto-hide, sends the volume and arms the hide
   		// again, so the popup stays while in use.
   		mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
   			@Override
   			public void setYourVolume(int index) {
   				cancelDelayHide();
   				updateVolume(index);
   				hideControllerDelay();
   			}
   		});
   		
   	  // The popup is built once and only shown or dismissed later.
   	  mSoundWindow = new PopupWindow(mSoundView, SoundView.MY_WIDTH, SoundView.MY_HEIGHT);
   		
   		
   		seekTimebar =  (SeekBar) findViewById(R.id.seekbar); 
		seekTimebar.setIndeterminate(false); 
		seekTimebar.setVisibility(View.VISIBLE); 
		// A max of 100 makes progress a percentage, matching intCounter.
		seekTimebar.setMax(100); 
		seekTimebar.setProgress(0); 	
		
		
		// Example: TotalTime 200000 ms and release at 25 give seekto 50000. init installs its own
		// listener of the same form on the seek bar, so that one is the one in effect.
		osbcl=new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				isseeking = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				Message m = Message.obtain(hdtt, PLAY_SEEKING);
				hdtt.sendMessage(m);	
				int pos = seekTimebar.getProgress(); 
				seekto = (TotalTime*pos)/100;
				myhandler.post(seekRun);
			}
		};
		
        // double click to switch between slideshow and stop slideshow
		m_GestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
				public boolean onDoubleTap(MotionEvent e) {
					if (m_bIsPhoto) {
						if (m_bSlidShow) {
							StopSlidShow();
						} else {
							StartSlidShow();
						}
				    }
					return true;
				}
		} );
		
		seekTimebar.setOnSeekBarChangeListener(osbcl);

		// Touching outside cannot cancel the dialog, so cancelling it with back leaves the player.
		Progressshow.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				go_exit();
			}
		});


        // init must run before initControl, which uses lay_volume assigned in init.
        init();
        initControl();
    }
    
    /**
     * Both branches hide the artist label. Pictures also lose the volume button, both time labels
     * and the seek bar, and show the slide-show controls. The folder branch matches music by exact
     * equality, while the single-file branch matches by substring.
     */
    private void initControl() {

     	if (m_bFolderPlay) {
     		// Folder Play - hide some details
	    	if (m_fileType.equals("music")) {
	    		// Audio File Control
       		    TextView textv = (TextView) findViewById(R.id.songer);
       		    textv.setVisibility(View.GONE);	    	    
	    	} else if (m_fileType.contains("picture")) {
	    		// Picture File Control
	    		lay_volume.setVisibility(View.GONE);
        
	    		TextView textv = (TextView) findViewById(R.id.songer);
	    		textv.setVisibility(View.GONE);
        
	    		TextView time01 = (TextView) findViewById(R.id.time01);
	    		time01.setVisibility(View.GONE);

	    		TextView time02 = (TextView) findViewById(R.id.time02);
	    		time02.setVisibility(View.GONE);

	    		SeekBar sb = (SeekBar) findViewById(R.id.seekbar);
	    		sb.setVisibility(View.GONE);
        
	    		// Show UI of slide show which auto display when playArrow Button is clicked
	    		showPhotoCtrl(true);
	    	}
	    	else {
	    		// Video File Control
       		    TextView textv = (TextView) findViewById(R.id.songer);
       		    textv.setVisibility(View.GONE);	    	    
	    	}      	
     	} 
     	else {
		   if (m_fileType.contains("music")){
		    // Audio File Control	
    	    TextView textv = (TextView) findViewById(R.id.songer);
    	    textv.setVisibility(View.GONE);
		    }
		    else if (m_fileType.contains("picture")){
		    // Picture File Control
	    	lay_volume.setVisibility(View.GONE);
     
	    	TextView textv = (TextView) findViewById(R.id.songer);
	    	textv.setVisibility(View.GONE);
     
	    	TextView time01 = (TextView) findViewById(R.id.time01);
	    	time01.setVisibility(View.GONE);
	     
	    	TextView time02 = (TextView) findViewById(R.id.time02);
	    	time02.setVisibility(View.GONE);

	    	SeekBar sb = (SeekBar) findViewById(R.id.seekbar);
	    	sb.setVisibility(View.GONE);
   
	    	// Show UI of slide show which auto display when playArrow Button is clicked
	    	showPhotoCtrl(true);
	        }
	    else {
		    // Video File Control
	    	    TextView textv = (TextView) findViewById(R.id.songer);
	    	    textv.setVisibility(View.GONE);	    	    
		    }
      }
    }
    
    /**
     * Runs again after a configuration change, because setContentView creates new views. The press
     * listeners swap normal and pressed images and return false, so the click listeners still
     * fire.
     */
    private void init() {
    	LinearLayout llayout = (LinearLayout) findViewById(R.id.mianlayout001);
    	llayout.setOnTouchListener(tl);
    	
    	LinearLayout guochi2 = (LinearLayout) findViewById(R.id.guochi2);
    	guochi2.setOnTouchListener(tl);
    	
    	LinearLayout mianlayout003 = (LinearLayout) findViewById(R.id.mianlayout003);
    	mianlayout003.setOnTouchListener(tl);   	
    	

          
		titleview = (TextView) findViewById(R.id.titile);
		totaltime = (TextView) findViewById(R.id.time02);
		playedtime = (TextView) findViewById(R.id.time01);

		totaltime.setText("00:00");
		playedtime.setText("00:00");
		
		listId = (ImageButton) findViewById(R.id.playlist);
		nextplaybutton =  (ImageButton) findViewById(R.id.next);
		prevplaybutton = (ImageButton) findViewById(R.id.last);
		playId = (ImageButton) findViewById(R.id.start);
		tvVolumeId = (ImageButton) findViewById(R.id.vio);
		playtype  = (ImageButton) findViewById(R.id.playtype);

		// Needs playId, assigned just above, and m_bIsPhoto from onCreate.
		freshPlayPause();
		
		lay_prev = (LinearLayout) findViewById(R.id.Layoutbutton1);
		lay_play = (LinearLayout) findViewById(R.id.Layoutbutton2);
		lay_next = (LinearLayout) findViewById(R.id.Layoutbutton3);
		lay_volume = (LinearLayout) findViewById(R.id.Layoutbutton4);
		lay_playmode = (LinearLayout) findViewById(R.id.Layoutbutton5);
		lay_list = (LinearLayout) findViewById(R.id.Layoutbutton6);
		lay_totv = (LinearLayout) findViewById(R.id.Layoutbutton7);
		
		music_control_layout = (LinearLayout) findViewById(R.id.music_control_layout);
		lay_for_tv = (LinearLayout) findViewById(R.id.layout_for_tv);		

		lay_for_tv.setVisibility(View.GONE);		
		
		linearLayout1_green = (LinearLayout) findViewById(R.id.linearLayout1_green1);		

    	seekTimebar =  (SeekBar) findViewById(R.id.seekbar); 
		seekTimebar.setIndeterminate(false); 
		seekTimebar.setVisibility(View.VISIBLE); 
		seekTimebar.setMax(100); 
		seekTimebar.setProgress(0); 	        
		
		// Refreshes the status bar that main added to this layout.
		fresh_connect_status();
		
		
		prevplaybutton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					prevplaybutton.setImageResource(R.drawable.btn_prev);
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					prevplaybutton.setImageResource(R.drawable.btn_prev_s);
				}
				return false;
			}

		});    
		
		playId.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				freshPlayPause();
			}
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				freshPlayPause();
			}
			return false;
	  }
	});
		nextplaybutton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					nextplaybutton.setImageResource(R.drawable.btn_next);
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					nextplaybutton.setImageResource(R.drawable.btn_next_s);
				}
				return false;
			}
		});
		tvVolumeId.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					tvVolumeId.setImageResource(R.drawable.btn_vol);
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tvVolumeId.setImageResource(R.drawable.btn_vol_s);
				}
				return false;
			}
		});
		
		playtype.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
		}
		});
		
		listId.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent event) {
        	return false;
		}
	});   	
		
		
		// Set Sound Control Button Callback
		tvVolumeId.setOnClickListener(new View.OnClickListener() {

			// The player volume 0..100 is mapped to 15 popup steps, e.g. 60*15/100 = 9;
			// updateVolume maps back, 9*100/15 = 60. Integer division loses steps: 50 becomes 7
			// and then 46.
			public void onClick(View v) {
				cancelDelayHide();
				if (isSoundShow) {
					mSoundWindow.dismiss();
				} else {
	   				int index = m_conobj.GetPlayVolume()*15/100;
					mSoundView.freshIndex(index);
					// x centres the popup on the button; the negative y lifts it above the button
					// by its own height plus one and a half button heights.
					int win_x = (v.getWidth()/2) - (SoundView.MY_WIDTH/2);
    				int win_y = -(SoundView.MY_HEIGHT + (v.getHeight()*3 / 2));
					mSoundWindow.showAsDropDown(v, win_x, win_y);	    
				}
				isSoundShow = !isSoundShow;
				
				// Delay to hide the controller if not touched by user
				hideControllerDelay();
			}
   		});
  
		// Set Exit/Cancel Media Playing Callback
		listId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				go_exit();
			}
		});
    	
		// Set Next Media Callback
		nextplaybutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				playNext();
			}
        });	
        
		// Set Previous Media Callback
        prevplaybutton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view) {
        		playPrev();
        	}
        });        

        // Set SlideShow Start/Stop Callback which active only when the media is photo
        playId.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view) {
		   		if (m_bIsPhoto) {
		   			// Automatically start slide show by hide playMode controller
		   			showPhotoCtrl(false);
		   			StartSlidShow();
		   		} else {
		   			if (!ispause) {
		    	   		m_conobj.SetPlayPause();
		    	   		ispause=true;
		   			} else {
		    	   		m_conobj.SetPlayPlay();
		    	   		ispause=false;
		   			}   	    	  
		   			freshPlayPause();
		   		}
        	}
        });	
        
        // Seek the media when the user releases the seek bar
		osbcl=new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				isseeking = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				Message m = Message.obtain(hdtt, PLAY_SEEKING);
				hdtt.sendMessage(m);	
				int pos = seekTimebar.getProgress(); 
				seekto = (TotalTime*pos)/100;
				myhandler.post(seekRun);
			}
		};

		seekTimebar.setOnSeekBarChangeListener(osbcl);		
    }
    
    /**
     * The slide-show controls are shown while the slide show is off and hidden while it runs.
     */
    private void showPhotoCtrl(boolean bShow) {
    	music_control_layout.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Photos always show the play icon; other media show play while paused and pause while
     * playing.
     */
    private void freshPlayPause()
    {
    	if (m_bIsPhoto) {
    		playId.setImageResource(R.drawable.btn_play);
    	} else {
        	playId.setImageResource(ispause?R.drawable.btn_play:R.drawable.btn_pause);    		
    	}
    }
    
    // Call this function to cancel the delay to hide controller
    private void cancelDelayHide() {
    	// remove pending messages and stop auto hide
    	hdtt.removeMessages(HIDE_CONTROLER);
    }
    
    // Call this function to delay a fixed time to auto hide controller if it red for a long time
    private void hideControllerDelay() {
    	// Each call queues another hide; callers run cancelDelayHide first, so only one is
    	// pending.
    	hdtt.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }
    
    // Hide the controller if it is displayed
    private void hideController() {
    	// The flag is reset together with the dismiss so the volume button's next click opens the
    	// popup.
    	if (mSoundWindow.isShowing()) {
   			mSoundWindow.dismiss();
   			isSoundShow = false;
    	}
    }
    
    /**
     * Movies show a frame, and music shows album art, each with a stock image when none is found.
     * Pictures are decoded twice: first bounds only, then with a sample size of height/100, at
     * least 1. For a 1080 px tall image this is 10, which the decoder rounds down to 8, giving
     * about 135 px. A failed bounds pass leaves a height that is not positive, so the size becomes
     * 1.
     */
    private void ShowMediaPhoto()//显示图片
    {
		String curpath;
		
		curpath = m_filePath;
				
    	ImageView preview = (ImageView) findViewById(R.id.sendtotvImageView);
    	
    	if (m_fileType.contains("movie")) {	
    		// Get Photo of movie file
    		Bitmap artAblum = BrowseActivity.getVideoPreview(this, curpath);
    		if (artAblum != null) {
    			preview.setImageBitmap(artAblum);
    		} else {
        		preview.setImageResource(R.drawable.video_cq);		
    		}    		
    	} else if (m_fileType.contains("music")) {		
    		// Get Photo of song picture
    		Bitmap artAblum = BrowseActivity.getArtAlbum(this, curpath);
    		if (artAblum != null) {
        		preview.setImageBitmap(artAblum);
    		} else {
        		preview.setImageResource(R.drawable.music_cq);		
    		} 
    	} else if (m_fileType.contains("picture")) {		
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(curpath,options);
        	options.inJustDecodeBounds = false;
        	int be = options.outHeight/100;
        	if(be <= 0)
      	  		be = 1;
        	options.inSampleSize = be;
        	Bitmap bm = BitmapFactory.decodeFile(curpath, options);
      	  
        	preview.setImageBitmap(bm);
    	} 	
    	
    	preview.setVisibility(View.VISIBLE);
    }
    
    /**
     * The flag must be set before ToggleSlidShow, which only arms the timer while it is on.
     */
    private void StartSlidShow() {
    	if (m_bIsPhoto) {
	   		m_bSlidShow = true;
	   		ToggleSlidShow();
	   		showPhotoCtrl(false);
    	}    	
    }
    
    /**
     * Removing first keeps at most one pending slide timer.
     */
    private void ToggleSlidShow() {
    	if (m_bIsPhoto && m_bSlidShow) {
	   		myhandler.removeCallbacks(runSlidNext);
	   		myhandler.postDelayed(runSlidNext,5000);
    	}    	
    }
    
    /**
     * Manual next and previous, and shakes, are ignored while this is true.
     */
    private boolean IsSlidShowOn() {
    	return m_bSlidShow;
    }
    
    // Called by command and receiving info from event listening
    private void StopSlidShow()
    {
    	if (m_bIsPhoto && m_bSlidShow) {
	    	m_bSlidShow=false;			// Show Only Image
	   		myhandler.removeCallbacks(runSlidNext);		// Stop Play next song thread 
	   		showPhotoCtrl(true);
    	}    	
    }
    
    /**
     * Zeroing times first hides the old file's progress and makes MainQueryThread fetch the new
     * duration, since it asks only while TotalTime <= 0.
     */
    private void UpdatePlayUi() {
    	ResetPoint();	    	
    	titleview.setText(title);
    	ShowMediaPhoto();
    	UpdateCurrentPoint();
    }
    
    // Update current timeline of the media playing
    private void UpdateCurrentPoint() {
    	// Audio/Video Control
    	if (!m_fileType.contains("picture")) {
	    	int hour = (int) TotalTime / 1000 / 60 / 60;
	    	long position;
	    	
	    	if (Curtime < 0) {
	        	position=0;
	    	} else {
	        	position=Curtime;       		
	    	}
	    	
        	if(type.equals("file"))
        	{
        		titleview.setText(title);
        	}       	       
	    	totaltime.setText((hour>0)?timeFormat(TotalTime):timeFormat_m(TotalTime));	 
	       	if(!isseeking)
	       	{
		    	seekTimebar.setProgress(intCounter);	 
		    	playedtime.setText((hour>0)?timeFormat(position):timeFormat_m(position));
	       	}
    	} else {
    		// Don't update photo progress
    	}
    }
    
    /**
     * Music always uses mm:ss and video always hh:mm:ss; a position that is not positive shows as
     * zero.
     */
    private void UpdateCurrentPoint_old() {
    // Audio Control
    	if (m_fileType.equals("music")) {
        	totaltime.setText(timeFormat_m(TotalTime));	 
        	if(type.equals("file"))
        	{
        		titleview.setText(title);
        	}       	       
	       	if(!isseeking) {
		    	seekTimebar.setProgress(intCounter);	          
		    	if (Curtime > 0) {
		    		playedtime.setText(timeFormat_m(Curtime));
		    	} else {
		    		playedtime.setText(timeFormat_m(0));	
		    	}
	       	}
    	} else if (m_fileType.contains("picture")) {
    		// Don't update photo progress
    	} else {   // Video Control
    		totaltime.setText(timeFormat(TotalTime));	 
        	if(type.equals("file"))
        	{
        		titleview.setText(title);
        	}       	       
        	if(!isseeking)
        	{	
		    	seekTimebar.setProgress(intCounter);	          
		    	if (Curtime > 0) {
		    		playedtime.setText(timeFormat(Curtime));
		    	} else {
		    		playedtime.setText(timeFormat(0));	
		    	}
		     }
    	}
    }
    
    // For regular check if the playing file ends or broken or lost connection 
    private void UpdatePlayNotify() {
    	
   		if (!m_bskip_check) {
   	    	// Stop Playing Progress Dialog  		
   			if (Progressshow.isShowing()) {
   				ToggleSlidShow();		// Specially process slide show of picture files 

   				Progressshow.dismiss();
   			} 
   			
   			if (ispause) {
   	    		Log.v("zyd","TV set un-paused !!!");
	    		ispause=false;
	    		freshPlayPause();
   			}  

	    	UpdateCurrentPoint();				// Update current play time		    		    		
   		}
    }
    
    /**
     * Any stop report, from polling or from the broadcast, ends this screen.
     */
    private void PlayStopNotify() {
    	// Stop Playing Progress Dialog  		
		if (Progressshow.isShowing()) {
			Progressshow.dismiss();
		} 
		
		// Exit Play UI and back to BrowserActivity
		go_exit();
    }
    
    /**
     * Only the first pause report changes state, so repeated polls do not redraw.
     */
    private void PlayPauseNotify() {
    	if (!ispause) {
    		Log.v("zyd","TV set paused !!!");
    		ispause=true;
    		freshPlayPause();
    	}
    }
    
    /**
     * Runs on worker threads. It returns ERROR_WIFI without WiFi, and ERROR_CONNECT with WiFi but
     * no player link. Otherwise it returns SetPlayFile's result; callers treat negative values as
     * failure.
     */
    public int PlayFileOnTV(String path, String type)
    {	
    	int res = IpMessageConst.ERROR_CONNECT;
    	if (m_conobj.GetWifiTest()) {
	    	if (m_conobj.GetDlnaConnectTest() && m_conobj.GetDlnaConnectStatus()) {
	    		// Play File
	        	res = m_conobj.SetPlayFile(path, type);
	        	Log.v("zyd2","PlayFileOnTV : " + path + " tpye: " + type + " Res: " + res);    		
	    	}
    	}
    	else {
        	res = IpMessageConst.ERROR_WIFI;
    	}
    	
    	return res;
    }
    
    /**
     * Moves the shared m_node itself. At the tail it returns null, or wraps to the head while a
     * slide show runs, so slides loop.
     */
    private Node GetNextNode()
    {
		m_node = m_node.next;
		if ((m_node == null) && m_bSlidShow)
			m_node = m_dl.getHead();
		
		return m_node;
    }
    
    /**
     * Moves m_node back with no wrap; null at the head.
     */
    private Node GetPrevNode()
    {
		m_node = m_node.previou;
		return m_node;
    }
    
    @Override
    protected void onStart() {
    	 // Registration here pairs with the unregister in onDestroy.
    	 super.onStart();
    	 IntentFilter filter = new IntentFilter();
    	 filter.addAction("tcl.intent.ACTION.updatedlna");
         registerReceiver(mNetworkStateIntentReceiver, filter);
    }
    
    @Override
    protected void onDestroy() {
    	unregisterReceiver(mNetworkStateIntentReceiver);
    	
    	if (mSoundWindow.isShowing()) {
    		mSoundWindow.dismiss();
    	}
    	
    	if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}

    	super.onDestroy();
    }
    
    /**
     * Each field is padded to two digits, e.g. 3725000 ms gives "01:02:05"; hours of 10 or more
     * print as they are.
     */
    private String timeFormat(long time)
    {
    	int hour = (int) time / 1000 / 60 / 60;
    	int  min = (int) time / 1000 / 60 % 60;
    	int  sec = (int) time / 1000 % 60;
     	String str_hour = String.valueOf(hour);
     	String str_min = String.valueOf(min);
     	String str_sec = String.valueOf(sec);
     	
     	if (hour < 10) {
     		str_hour = "0" + hour;
     	}
     	
     	if (min < 10) {
     		str_min = "0" + min;
     	}
     	
     	if (sec < 10) {
     		str_sec = "0" + sec;
     	}
    	
        return  str_hour+":"+str_min+":"+str_sec;
    }
    
    /**
     * Minutes are taken mod 60, so hours are dropped: 3725000 ms gives "02:05". UpdateCurrentPoint
     * uses it only when the duration has no full hour.
     */
    private String timeFormat_m(long time)
    {
    	Log.v("mt55","time=="+time);
    	Log.v("mt55","TotalTime=="+TotalTime);
    	int  min = (int) time / 1000 / 60 % 60;
    	int  sec = (int) time / 1000 % 60;
    	String str_min = String.valueOf(min);
     	String str_sec = String.valueOf(sec);
     	
     	if (min < 10) {
     		str_min = "0" + min;
     	}
     	
     	if (sec < 10) {
     		str_sec = "0" + sec;
     	}
    	return  str_min+":"+str_sec;
    }
       
	// Set Auto Wrap String function 
    private String getSubName(String name, int n) { 	
		if (name == null || n < 0) {
			name = " ";
		} else if (n != 0 && n < name.length()) { 
			name = name.substring(0, n); 
			name += "...";
		}
	 	return name;
	}
	
    private void fresh_connect_status() {
    	main.fresh_connect_status(this);
	}
    
	//shake_call_back	
	ShakeDetector.OnShakeListener shake_listener = null;
	
	/**
	 * Shakes are ignored while the dialog is up or a slide show runs; true direction plays
	 * previous and false plays next.
	 */
	private void create_shake_listener() {
		shake_listener = new ShakeDetector.OnShakeListener() {
    		public void onShake(boolean direction) {
            	if (!Progressshow.isShowing() && !IsSlidShowOn()) {            
            		main.mShakeDetector.start_shake_tone();
            		if (direction) {
            			playPrev();
            		}
            		else {
            			playNext();
            		}
            		
            		if (direction) {
            			Log.v("zyd", "Shake Detected remote play ===> Prev"); 
            		}
            		else {
            			Log.v("zyd", "Shake Detected remote play ===> Next");        			
            		}
            	}
            }
    	};
	}
	
	/**
	 * Created lazily on first use. Nothing happens if main has no shake detector.
	 */
	private void set_shake_listener(boolean bOn) {
		if (shake_listener == null) {
			create_shake_listener();
		}
		
		if ((shake_listener != null) && (main.mShakeDetector != null)) {
			if (bOn)
				main.mShakeDetector.registerOnShakeListener(shake_listener);
			else
			   	main.mShakeDetector.unregisterOnShakeListener(shake_listener);
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
 	
    	super.onWindowFocusChanged(hasFocus);
    	// Registering on focus gain and unregistering on loss means only the focused screen reacts
    	// to shakes.
    	set_shake_listener(hasFocus);		//  Start shake monitor
    }
        
    /**
     * Acquired once in onResume and released in onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onResume() {
    	fresh_connect_status();    	
    	
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Activity.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, getClass()
							.getCanonicalName());
			wakeLock.acquire();
		}
    	
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			Log.v("zxs", "Back Button is clicked"); 
			go_exit();
   			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dismisses the dialog and cancels the slide timer. The stop command and thread shutdown run
	 * in Release_res, off the UI thread, before finish.
	 */
	private void go_exit() {
    	if (Progressshow.isShowing()) {
    		Progressshow.dismiss();
    	}
    	
    	if (m_bIsPhoto && m_bSlidShow) {
    		myhandler.removeCallbacks(runSlidNext);
    	}
    	
       	Release_res rr = new RemotePlayer.Release_res();
       	rr.start();
    	
       	finish();
	}

    /**
     * Inverse of the popup mapping: step 15 gives 100, and step 9 gives 60.
     */
    public void updateVolume(int index) {
   		m_conobj.SetPlayVolume(index*100/15);
 }
 
   /**
    * Called before each new file is shown, so the next poll fetches a fresh duration.
    */
   public void ResetPoint() {
 	  Curtime = 0;
 	  TotalTime = 0;
 	  intCounter = 0;
   }
   
   /**
    * Pausing also resets the wait count, so timeouts restart after each command. The interrupt
    * wakes mt from its sleep to see the new state; the loop's catch takes the exception.
    */
   public void SetMainThreadOnOff(boolean bOn) {
	   m_bskip_check = !bOn;
	   
	   if (m_bskip_check) {
		   m_play_waitcnt = 0;		// start timing
	   }
	   
	   mt.interrupt();
   }
   
   /**
    * The loop ends at its next check; the interrupt cuts the current sleep short.
    */
   public void DestroyMainThread() {
	   m_mainthread_on = false;
   	   mt.interrupt();
   	   
	   Log.v("zyd","##### DestroyMainThread");   	   
   }
   
   
	/**
	 * A single toast is reused, so quick repeated tips replace the text instead of queueing.
	 */
	private static Toast mToast = null;
	
	 public void ShowMessage(String msg) {
		   if (mToast == null) {
			   mToast = Toast.makeText(this, msg,
					   Toast.LENGTH_SHORT);
		   } else {
			   mToast.setText(msg);
		   }
		   mToast.show();
	   }
   
   // Play next media file if current one ends 
   private int playNext()
   {
	   	int res = 0;
	   	
    	if (!IsSlidShowOn()) {	
    		if (m_node.next == null) {
		    	Message m = Message.obtain(hdtt,PLAY_NO_NEXT);
	        	hdtt.sendMessage(m);
    		} else {
    		    RemotePlayer.NextPlayThread next_play = new RemotePlayer.NextPlayThread();
    		    next_play.start();
    		}        		
    	}
    	
	   return res;
   }
   
   // Play previous media file if current one ends 
   private int playPrev()
   {
	   	int res = 0;
	   	
   		if (!IsSlidShowOn()) {       	

	       	if (m_node.previou == null) {
		    	Message m = Message.obtain(hdtt,PLAY_NO_PREV);
	        	hdtt.sendMessage(m);		       		
	       	} else {
       		    RemotePlayer.PrevPlayThread prev_play = new RemotePlayer.PrevPlayThread();
       		    prev_play.start();
	       	}
   		}
	   	
	   return res;
	}
   
   
  // thread for play the next media file
    private class NextPlayThread extends Thread {
		public void run()
		{
	   		int ret = -1;
	   		
	   		SetMainThreadOnOff(false);
	   		Message m = Message.obtain(hdtt, PLAY_WAITING);  // Start to preparing next file
			hdtt.sendMessage(m);

			m_conobj.SetPlayStop();
				 	
			while (GetNextNode() != null) {
				m_filePath = m_node.value.toString();
				title = m_filePath.substring(m_filePath.lastIndexOf("/")+1);
				
				m = Message.obtain(hdtt, PLAY_UPDATE_UI);   // Display title/image for preparing file
				hdtt.sendMessage(m);
				
				ret = PlayFileOnTV(m_filePath, m_fileType);
				if (! m_mainthread_on) {
					m_conobj.SetPlayStop();
					return;
				} else if (ret != IpMessageConst.ERROR_FILE_NOT_SUPPORT) {
					break;
				} else {
					m_dl.deleteNode(m_node);		// Remove this node
				}
			}
					
			// A negative result, including running off the end with the initial -1, asks hd to
			// exit.
			if (ret < 0) {
	  	   	   	Message m2 = new Message();
	    	   	m2.what = 1;		// Exit Player UI
	    	   	hd.sendMessage(m2);	  		
			}
			else {
				Message m2 = new Message();
				m2.what = PLAY_SENDOK;
				hdtt.sendMessage(m2);
			}
		 }
    }
    
    // thread for play the previous media file
      private class PrevPlayThread extends Thread {
    		public void run()
    		{
    	   		int ret = -1;
    	   		
    	   		SetMainThreadOnOff(false);
    	   		Message m = Message.obtain(hdtt, PLAY_WAITING);  // Start to preparing previous file
    			hdtt.sendMessage(m);

    			m_conobj.SetPlayStop();
    				 	
    			while ((GetPrevNode()) != null) {
    				m_filePath = m_node.value.toString();
    				title = m_filePath.substring(m_filePath.lastIndexOf("/")+1);
    				
    				m = Message.obtain(hdtt, PLAY_UPDATE_UI);   // Display title/image for preparing file
    				hdtt.sendMessage(m);
    				
    				ret = PlayFileOnTV(m_filePath, m_fileType);
    				if (! m_mainthread_on) {
    					m_conobj.SetPlayStop();
    					return;
    				} else if (ret != IpMessageConst.ERROR_FILE_NOT_SUPPORT) {
   						break;
    				}
    			}
    					
    			if (ret < 0) {
    	  	   	   	Message m2 = new Message();
    	    	   	m2.what = 1;		// Exit Player UI
    	    	   	hd.sendMessage(m2);	  		
    			}
    			else {
    				Message m2 = new Message();
    				m2.what = PLAY_SENDOK;
    				hdtt.sendMessage(m2);
    			}
    		 }
     }
    
    // play first selected media file and other files after that if exist
   private class SendPlayThread extends Thread {    
      public void run() {
   		
   		SetMainThreadOnOff(false);	
   		
   		Message m = Message.obtain(hdtt, PLAY_UPDATE_UI); // Start send play request
			hdtt.sendMessage(m);  
   		
   		m = Message.obtain(hdtt,PLAY_WAITING);  // Start Play First Media File
		hdtt.sendMessage(m);	

		m_conobj.SetPlayStop();
    	
			
			int ret = PlayFileOnTV(m_filePath, m_fileType);
			if (ret < 0) {		// Show error message
	  	   	   	Message m2 = new Message();
	  	   	   	m2.what = PLAY_ERROR;
	  	   	   	
				Bundle objErr = new Bundle();
    			objErr.putInt("ERROR_CODE", ret);
	  	   	   	m2.setData(objErr);
	    	   	hdtt.sendMessage(m2);      	      	   	
			}
			else {
				Message m2 = new Message();
				m2.what = PLAY_SENDOK;
				hdtt.sendMessage(m2);
			}      		           	
      }
	}
   
	// Thread should be used for querying main info like current play time, play status 
	class MainQueryThread extends Thread { 
		public MainQueryThread() 
		{   	
			}   

		public void run() {
			int playstatus;
			// Last known position and wall time. When the player reports zero, the estimate grows
			// by elapsed time rounded to whole seconds: 30000 plus 1600 ms elapsed gives
			// (1600+500)/1000*1000 = 2000, so 32000.
			long last_systime = 0;
			long last_curtime = 0;

			Curtime = 0;
			TotalTime = 0;
			while (m_mainthread_on) {
				try {
					if (m_bskip_check) {
						Thread.sleep(1000);       			
    	    			Log.v("zyd","MainQueryThread loop");
						continue;
					}
				
       				playstatus = m_conobj.GetPlayStatus();
	    			Log.v("zyd2","MainQueryThread playstatus: " + playstatus + " cnt: " + m_play_waitcnt);

       				// A playing poll sets the count back to 1.
       				if (playstatus == 1) {		// --------- playing ----------       	
       					m_play_waitcnt = 1;    						
       					
	       				// The duration is asked once per file, while still unset.
	       				if ((TotalTime <= 0) && !m_fileType.contains("picture")) {
		    				TotalTime = m_conobj.GetPlayDuration();
	    				}
	       				
	    				if (!m_fileType.contains("picture")) {
	    					Curtime = m_conobj.GetPlayPosition();
	    					if ((TotalTime > 0) && (Curtime > 0)) {	    						
	    						// Example: 45000 ms of 180000 ms gives 25.
	    						intCounter = (int)(Curtime * 100 / TotalTime);
	    					}
	    					
	    					Log.v("zyd2","TotalTime: " + TotalTime + " Curtime:  " + Curtime);
	    				}
	    				
	    				if (Curtime > 0) {
	    					last_curtime = Curtime;
	    					last_systime = System.currentTimeMillis();
	    				}
	    				else if (last_curtime > 0) {
		    				long thistime = System.currentTimeMillis();
		    				last_curtime += ((thistime - last_systime + 500)/1000*1000);
		    				last_systime = thistime;
	    				}
	    				
   		   	    		Message m = Message.obtain(hdtt,PLAY_NOTIFY);
   		   	    		hdtt.sendMessage(m);	
   		       		} 
       				else if (playstatus == 2) {	// --------- stop ----------
       					// If the TV has left playback, the screen exits and this thread ends.
       					if (m_conobj.IsTvExit()) {
   							Message m = Message.obtain(hdtt,PLAY_STOP);
			    	    	hdtt.sendMessage(m);
			    	    	return;
       					}
       					else {
	       					// Try Playing Next File if any
           					if (m_play_waitcnt > 1) 
	       					{
	           					// A decision needs a count above 1, so right after a playing poll
	           					// the second consecutive stop decides. Within 5000 ms of the end
	           					// counts as finished: with 180000 total and 177500 last seen, the
	           					// gap is 2500, so the next file plays.
	           					if ((TotalTime > 0) && (TotalTime - last_curtime) < 5000) {	// play finish
	           						new NextPlayThread().start();
	           					}
	           					else
	            				// Notify GUI stop/Network-Err-Exit (file can't be totally cached in time)
	           					{
	       		   	    		Message m = Message.obtain(hdtt,PLAY_STOP);
	       		   	    		hdtt.sendMessage(m);
	           					}
	       					}	        				
	       				}
       					
       					// Stop polls add up toward the limit of 30 that ends playback.
       					m_play_waitcnt++;    						
       				}
       				else if (playstatus == 3) {	// --------- pause -----------
       					// Status 3 polls also count toward the limit; status 4 polls do not.
       					m_play_waitcnt++;    						
       				}
       				else if (playstatus == 4) {		// --------- paused on TV ----------
       	   	    		Message m = Message.obtain(hdtt,PLAY_PAUSE);
       	   	    		hdtt.sendMessage(m);
       				}
       				else if ((playstatus == -2010)  || (playstatus == -4) || (playstatus == -5001)) {	// --------- net-err ----------
		   	    		m_conobj.SetPlayStop();
		   	    		Message m = Message.obtain(hdtt,PLAY_STOP);
		   	    		hdtt.sendMessage(m);
       				}
       				else if (playstatus == -2110) {		// --------- Refreshing ----------
		   	    		if (last_curtime > 0) {
		    				long thistime = System.currentTimeMillis();
		    				last_curtime += ((thistime - last_systime + 500)/1000*1000);
		    				last_systime = thistime;
		    			}       						
       				}
       				else {		// --------- No Media or Unknow error ----------

       				}
       				
	    			Log.v("zyd2","XXX - TotalTime: " + TotalTime + " Latesttime: " + last_curtime + "-" + Curtime);
	       				
       				// After more than 30 counted polls, at least 800 ms each, playback is stopped,
       				// the screen exits and the loop ends.
       				if (m_play_waitcnt > 30) {
       					m_mainthread_on = false;
       		    		
       					m_conobj.SetPlayStop();
       		   	    	Message m = Message.obtain(hdtt,PLAY_STOP);
       		   	    	hdtt.sendMessage(m);
       		   	    	return;
       				}
       				
       				// A SetMainThreadOnOff or DestroyMainThread interrupt ends this sleep early.
       				Thread.sleep(800);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Started by go_exit so the stop command and thread shutdown do not run on the UI thread.
	 */
	class Release_res extends Thread{
		public Release_res(){}
	    public void run()
	    {     
	    	m_conobj.SetPlayStop();
	    	DestroyMainThread();
	   	   	Thread.currentThread().interrupt();
	    }
	}

}
