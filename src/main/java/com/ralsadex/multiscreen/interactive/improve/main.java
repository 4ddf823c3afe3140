/*
 * Main hub screen that shows a grid of feature tiles, routes each tap to another screen or an
 * external app, and shows the state of a connection object shared by every screen through static
 * fields. onCreate starts the upgrade service, creates or reuses the shared ConnectObj, builds the
 * grid, starts the shake detector and checks Wi-Fi; the connection object reports back through the
 * handler hd. A pending file share is passed in shareActivity.g_iShareCall, moving from 1 through
 * 2 to 0 across share_check, r_share_check and share_check_sendfile. A broadcast receiver
 * registered in onStart refreshes the status bar, closes the screen or rebuilds the grid.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.ralsadex.multiscreen.mediaserver.MediaServer;
import com.ralsadex.multiscreen.upgrade.UpgradeService;
import com.ralsadex.nscreen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.ConnectObj;
import tcl.smart.multskin.MultySkin;
import tcl.smart.share.browse.BrowseActivity;
import tcl.smart.share.browse.RemotePlayer;
import tcl.smart.share.browse.shareActivity;
import tcl.smart.share.rc_new.RcNewMain;

public class main extends Activity 
{
	TextView connect_state;
	ImageView connect_status;
	TextView connect_text;
	public LinearLayout container; 
	ImageView dis_line;
	
	Button btn_multiscreen;	
	Button btn_connect;
	
	TextView tip_text;	
	ImageView tip;	
	TextView wifidev_text;	
	
	/**
	 * Gates the Dbg_print calls that pass it; onPause and start_upgradeserver pass true directly
	 * and log whatever this holds.
	 */
	private static final boolean m_mod_dbg_en = true;	
	
    private int PageCount;
    private int PageCurrent;
    private ImageView imgCur;
    private GridView gridView;
    public GridView gridview;
    private ScrollLayout curPage;
    private LinearLayout layoutBottom;
    private static final float PAGE_SIZE = 9;
    
    public final boolean AUTO_ENTER_MS = true;
    private Handler handler = new Handler();
    final public String youtube_package = "com.google.android.youtube";
    private int gridID = -1;

	public static MediaServer ms;
	public static  int m_AndroidVer = 0;
	public static String m_devuuid,m_devname;
	public static boolean m_devonline;
	public static boolean isNotificationRunning = false;
	/**
	 * Set in onCreate; GetLastTvType and GetLastDevName read shared preferences through it, so
	 * they need onCreate to have run first.
	 */
	public static Context ct=null;
	/**
	 * Shared by every screen through static access: created in onCreate or ConnectObjCheck and
	 * deinitialised and cleared in onDestroy.
	 */
	public static ConnectObj m_conobj =null;
	public static ShakeDetector mShakeDetector;
	/**
	 * Scales by screen density and adds 0.5 so the int cast rounds to nearest, e.g. 7 dip at
	 * density 1.5 gives 10.5 + 0.5 = 11 px.
	 */
	public static int dip2px(Context context, float dipValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dipValue * scale + 0.5f);  
	}  
	    
	/**
	 * Inverse of dip2px with the same rounding, e.g. 11 px at density 1.5 gives 7.33 + 0.5, which
	 * truncates to 7 dip.
	 */
	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
	} 
	
	public final boolean bBasicVersion = false;  
	/**
	 * Each row pairs an icon drawable with a label string; gridListener picks the action from the
	 * icon id, so a row's icon decides what its tile does.
	 */
	final private int [][] apps_tab_basic = {
			{R.drawable.icon_sharefile,R.string.app_name_fileshare},
			 {R.drawable.icon_controller,R.string.app_name_controller}, 
			 {R.drawable.icon_connetseting,R.string.connect_setup}, 
			 {R.drawable.icon_rcscan,R.string.app_name_qrcode},
			 {R.drawable.icon_ipepg,R.string.app_name_ipepg},
			};   
	final private int [][] apps_tab_pro = {
			 {R.drawable.icon_sharefile,R.string.app_name_fileshare},
			 {R.drawable.icon_controller,R.string.app_name_controller}, 
			 {R.drawable.youtube,R.string.app_name_youtube},
			 {R.drawable.icon_connetseting,R.string.connect_setup},
			};   
	/**
	 * Row order here is tile order: InitGridViewUI builds tiles from it and gridListener indexes
	 * it by tile position.
	 */
	private int [][] apps_tab = apps_tab_basic;

    SimpleAdapter saImageItems_page1;
    SimpleAdapter saImageItems_page2;
    
    Intent intent = new Intent();
    

    private Handler h_share_check = new Handler(); 
	/**
	 * Runs 100 ms after share_check; in both branches it moves the share state to 2, so
	 * share_check_sendfile can send the file now or on a later onResume once connected.
	 */
	Runnable r_share_check = new Runnable() {       
        @Override  
        public void run() {             
			if (m_conobj.GetDlnaConnectStatus()) {								
				shareActivity.g_iShareCall = 2;
				share_check_sendfile();
			}else{
            	new MainMenu(main.this).menuaction(MainMenu.MENU_SETTING);
				shareActivity.g_iShareCall = 2;
			}         
        }  
	};
	
    /**
     * Acts only on share state 1; any other value leaves the share flow alone.
     */
    public void share_check(){     	
		if (shareActivity.g_iShareCall == 1) {
			h_share_check.postDelayed(r_share_check,100);
		}
	}
	
    /**
     * Resets the state to 0 before testing the connection, so a pending share is tried at most
     * once and is dropped if DLNA is not connected at that moment.
     */
    public void share_check_sendfile(){  
		if (shareActivity.g_iShareCall == 2) {
			shareActivity.g_iShareCall = 0;				
			if (m_conobj.GetDlnaConnectStatus()) {								
				Intent intent = new Intent();
	 			// RemotePlayer gets the shared path and type in the bundle under the keys "path"
	 			// and "type".
	 			intent.setClass(this,RemotePlayer.class);
	 			Bundle bundle = new Bundle(); 
	 			bundle.putString("path", shareActivity.g_sSharePath);
	 			bundle.putString("type",shareActivity.g_sType);  
	 			intent.putExtras(bundle);
	 			startActivity(intent);							
			}	
		}
	}	
  
	/*
	* ConnectObj Handler
	*/
	Handler hd = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			 	// Messages 1 and 3 both open the system Wi-Fi settings.
			 	case 1:
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
					break;
                
				case 3:
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
					break;
				
				// Opens the media browser on message 10 only when DLNA is connected and no share
				// is pending, i.e. g_iShareCall is below 1.
				case 10:
                    if ((m_conobj.GetDlnaConnectStatus())&&(shareActivity.g_iShareCall < 1)) {       
                        RunMediaSharing();
                    }
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * ctx must be an Activity because of the cast. The status view gets the TvStatus container's
	 * layout params and is added to it; if the activity's layout has no TvStatus view, nothing is
	 * added and the title is not set.
	 */
	public static void AddConnectStatusBar(Context ctx,int title_resid){	
		View statusview;
		Activity act = (Activity) ctx;		
		statusview = act.getLayoutInflater().inflate(R.layout.connect_status, null);					
		LinearLayout constatus= (LinearLayout) act.findViewById(R.id.TvStatus);
		if (constatus!=null) {
			statusview.setLayoutParams(constatus.getLayoutParams());		
			constatus.addView(statusview);		
			TextView modname = (TextView) act.findViewById(R.id.mod_name);
			modname.setText(title_resid);			
		}
	}
	
	/**
	 * Reads the connection state from the static m_conobj, set by ConnectObjCheck or onCreate;
	 * once onDestroy has cleared it, no connection is shown.
	 */
	public static void fresh_connect_status(Context ctx) {
		TextView connect_state;
		ImageView connect_icon;		
		Activity act = (Activity) ctx;		
		connect_state = (TextView) act.findViewById(R.id.connect_name);
		connect_icon = (ImageView) act.findViewById(R.id.connect_icon);
		ApolloService.DevConInfo devConInfo = m_conobj == null ? null : m_conobj.GetConnectInfo();
        // Shows the connected icon and the renamed device name only for the main connection; any
        // other result hides the name.
        if ((devConInfo != null)&&(devConInfo.bMainConnect == true)) {
			connect_icon.setImageResource(R.drawable.connected);			
			connect_state.setText(MultySkin.ReNameDevice(devConInfo.sDevName));
			connect_state.setVisibility(View.VISIBLE);
		} else {
			connect_icon.setImageResource(R.drawable.disconnected);
			connect_state.setVisibility(View.GONE);
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Stored statically so other code can branch on the platform level without a Context.
		m_AndroidVer = android.os.Build.VERSION.SDK_INT;
		ct=this;
		//here to start upgrade server
		start_upgradeserver();
		
		// The connection object is static and may outlive this activity. It is created when none
		// exists (first launch, or after onDestroy cleared it); otherwise message 10 is posted
		// instead, since the object already exists.
		if (m_conobj==null) {
			m_conobj = new ConnectObj(this);
			m_conobj.InitConnectObj(hd);
		}else{
			hd.sendEmptyMessage(10);
		}

		container=(LinearLayout) findViewById(R.id.linearLayout2);  
		
		// Only the non-landscape case builds views here; later orientation changes go through
		// onConfigurationChanged.
		if (getResources().getConfiguration().orientation
				!= Configuration.ORIENTATION_LANDSCAPE) {
			showPortUi();
       	}
		
       	InitGridViewUI();   
       	
       	AddConnectStatusBar(this,R.string.app_name);
        fresh_connect_status();
		
		// The detector is held statically and stopped in onDestroy.
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.start();		
		
		// The no-Wi-Fi alert is skipped while a share is pending, so the share flow in share_check
		// runs instead.
		if ((!checkNetworkInfo()) && (shareActivity.g_iShareCall < 1)) {
			alert at = new alert(this, hd,
					getString(R.string.warmTips),
					getString(R.string.No_WIFI), 1, 2);
			at.show();	
		}else{
			share_check();				
		}
		
		// copy the connect image from assets to external storage
		saveConnectJpgToSDcard();
	}
	/**
	 * Lets other screens make sure the shared object exists; it is initialised with a null
	 * handler, so its messages do not reach hd.
	 */
	public static void ConnectObjCheck(Context ctx){
		if (m_conobj==null) {
			m_conobj = new ConnectObj(ctx);
			m_conobj.InitConnectObj(null);
		}
	}
	/**
	 * Copies the bundled image only when the target file's length is 0, which is also what
	 * File.length reports for a missing file, so an existing copy is kept; it copies in 1 KB
	 * chunks and only logs an IOException.
	 */
	private void saveConnectJpgToSDcard() {

		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { 
			
			Log.v("hsp", "mount");
			File file = new File(Environment.getExternalStorageDirectory(),
					"tcl_connect.jpg");
			if (file.length() == 0) {
				try {
					FileOutputStream outStream = new FileOutputStream(file);
					Log.v("hsp", "1");
					Log.v("hsp", "2");
					InputStream in = getAssets().open("connected3.jpg");
					Log.v("hsp", in.available() + "");
					byte[] buf = new byte[1024];
					int hasRead = 0;
					while ((hasRead = in.read(buf)) > 0) {
						outStream.write(buf, 0, hasRead);
					}
					in.close();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			Log.v("hsp", "unmount");
		}

	}

	/**
	 * Instance shortcut that passes this activity as the context.
	 */
	private void fresh_connect_status(){
		fresh_connect_status(this);
	}
	
	
	protected void go_exit(){
        finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retval = true;
		
        // Only the first press counts; repeats from a held key fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
			// Back with no repeat goes to the menu's exit action instead of finishing directly, and
			// the key is consumed.
			new MainMenu(main.this).menuaction(MainMenu.MENU_EXIT);
		} else {
			retval = super.onKeyDown(keyCode, event);
		}

		return retval;
	}

	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		// An intent carrying Intent.FLAG_ACTIVITY_CLEAR_TOP finishes this activity rather than
		// reusing it.
		if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
			go_exit();
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
       
        // Listens for connectivity changes, the DLNA update action, the exit action and the TV
        // type change action, all handled in mNetworkStateIntentReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 连接广播 
        filter.addAction("tcl.intent.ACTION.updatedlna");
        filter.addAction("tcl.intent.ACTION.exit");
		filter.addAction("different.tvtype");
        registerReceiver(mNetworkStateIntentReceiver, filter);
        Dbg_print(m_mod_dbg_en, "lyr", "Exit onStart()"); 
       
    } 
    
    /**
     * Sends any share that r_share_check made ready, then recreates the shared connection object
     * if another hub's onDestroy cleared it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        share_check_sendfile();
		ConnectObjCheck(this);
        Dbg_print(m_mod_dbg_en, "lyr", "Exit onResume()"); 
       
    } 
	@Override
	protected void onDestroy() {
		// Deinitialises the shared static object and clears it, so the next onCreate (or another
		// screen's ConnectObjCheck) makes a new one; a second hub closed after it finds it cleared.
		if (m_conobj != null) {
			m_conobj.DeinitConnectObj();
			m_conobj = null;
		}
		unregisterReceiver(mNetworkStateIntentReceiver);
		if (mShakeDetector!=null) {
			mShakeDetector.stop();
		}
		super.onDestroy();
		Dbg_print(m_mod_dbg_en, "zyd", "Exit onDestroy()"); 
	}
	
	//This called only when the CONFIG_ORIENTATION bit is set in the configChanges field
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape goes to showLandUi and every other orientation to showPortUi.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandUi();
		} else {
			showPortUi();
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {			

		// The menu key opens translucentButton with request code 0; its result code is run as a
		// MainMenu action in onActivityResult.
		if ( keyCode == KeyEvent.KEYCODE_MENU ){		
			startActivityForResult(new Intent(main.this,
					translucentButton.class), 0);	
			overridePendingTransition(  
					R.anim.menu_in,  
                    R.anim.menu_out);  
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Request 0 is the menu overlay, whose result code is a menu action; request 10 is the scan
	 * from RunRcScan, and only RESULT_OK opens the media browser.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0) {
			MainMenu mainmenu=new MainMenu(main.this);
			mainmenu.menuaction(resultCode);
		}else if ((requestCode == 10)&&(resultCode == RESULT_OK)){
             RunMediaSharing();
        }
	}

	/**
	 * Only the Wi-Fi network's state counts, so a device online through mobile data returns false.
	 */
	public boolean isNetworkOK() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the same value as isNetworkOK.
	 */
	public boolean checkNetworkInfo() {

		boolean bRet = false;
			
		if (isNetworkOK()) {
			/* Wi-Fi connected */
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiManager.getConnectionInfo();
			bRet = true;
		} else {
			/* No Wi-Fi connection */
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Icon and text depend on whether SearchDeviceService reports a device name; null means
	 * disconnected. The top margins 98 and 92 are raw pixels, not converted through dip2px.
	 */
	void showPortUi() {

		String devname = SearchDeviceService.GetDeviceName();	

		// set connect string
		connect_status = new ImageView(this);
		
		LinearLayout.LayoutParams imgview_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgview_layout.gravity = Gravity.CENTER_HORIZONTAL ;		
		imgview_layout.topMargin = 98;
		connect_status.setLayoutParams(imgview_layout);

		if (devname == null) {
			connect_status.setImageResource(R.drawable.device_disconnected);
		} else {
			connect_status.setImageResource(R.drawable.device_connected);
		}

		connect_text = new TextView(this);
		LinearLayout.LayoutParams connect_text_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		connect_text_layout.gravity = Gravity.CENTER_HORIZONTAL;
		connect_text_layout.topMargin = 92;
		connect_text.setLayoutParams( connect_text_layout );
		connect_text.setTextColor(Color.BLACK);
		connect_text.setTextSize(18);
		if (devname == null) {
			connect_text.setText(getString(R.string.disconnect_text));

		} else {

			connect_text.setText(getString(R.string.Connected) + "  " + devname);
		}
		
	}

	void showLandUi() {

	}

	@Override
	protected void onPause() {
		Dbg_print(true, "lyr", "main onPause");
		super.onPause();
		// Stops the upgrade service that start_upgradeserver starts in onCreate.
		stop_upgradeserver();
	}

	// here to start upgrade server
	public void start_upgradeserver() {

		Intent i = new Intent(this, UpgradeService.class);
		Dbg_print(true, "zxs", "start service");
		startService(i);

	}

	// here to stop upgrade server
	public void stop_upgradeserver() {

		// Targets the service by its action string rather than by its class.
		Intent i = new Intent();
		i.setAction("com.ralsadex.multiscreen.upgrade.UpgradeService");		
		stopService(i);
	}
	
	

//--------GridView UI Resource init------------
	
	private void findViews() {
		Log.e("zxs", "findViews");
		curPage = (ScrollLayout) findViewById(R.id.scr);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);
		
		// Sizes the pager to 70% of the display height, e.g. 1280 px gives 1280 * 7 / 10 = 896 px.
		int iHeight = getWindowManager().getDefaultDisplay().getHeight();   
        Log.e("zyd", "001 iHeight "+iHeight);

		iHeight = iHeight * 7/10;		
        Log.e("zyd", "002 iHeight "+iHeight);
		curPage.getLayoutParams().height = iHeight;	        
	}
	/**
	 * PageCount is fixed at 1, so only the first branch builds a grid. Old views are removed first
	 * because InitGridViewUI can run again when the TV type changes.
	 */
	private void setGrid() {
		PageCount = 1;
		if (gridView != null){
			curPage.removeAllViews();
		}
		for (int i = 0; i < PageCount; i++) {
			if (i == 0) {
		
				gridView = new GridView(this);					
				gridView.setAdapter(saImageItems_page1); 
				gridView.setNumColumns(3);
				gridView.setSelector(R.drawable.gridview_selector);
				gridView.setOnItemClickListener(gridListener);
				
				curPage.addView(gridView);
			} else if (i == 1) {
				
				gridView = new GridView(this);
				gridView.setAdapter(saImageItems_page2); 
				gridView.setNumColumns(3);
				gridView.setSelector(R.drawable.gridview_selector);
				gridView.setOnItemClickListener(gridListener);
				
				curPage.addView(gridView);
			}

		}
		
	}
	public AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The index is page * 9 + position, e.g. page 0 position 2 gives row 2 of apps_tab.
			PageCurrent = curPage.getCurScreen();
				gridID = PageCurrent * 9 + position;
			Dbg_print(m_mod_dbg_en, "zxs", "you click====" + gridID);
			int IconResId = apps_tab[gridID][0];
			if (IconResId == R.drawable.icon_sharefile) {
                RunMediaSharing();
			}else if (IconResId == R.drawable.icon_controller){
				Intent mIntent = new Intent();
				mIntent.setClass(main.this , RcNewMain.class);
				startActivity(mIntent);
			}else if (IconResId == R.drawable.youtube){
                RunYoutube();
			}else if(IconResId == R.drawable.icon_rcscan){
				RunRcScan();
			}else if(IconResId == R.drawable.icon_connetseting){
				Intent mIntent = new Intent();
				mIntent.setClass(main.this , connectpanelActivity.class);
				startActivity(mIntent);
			}else if(IconResId == R.drawable.icon_ipepg){
				RunIpepg();
			}
		}
	};

	private void RunMediaSharing(){
        Intent mIntent = new Intent();
        mIntent.setClass(main.this,BrowseActivity.class);
        startActivity(mIntent);
	}
    
    /**
     * Request code 10 ties the scan result to the RunMediaSharing branch in onActivityResult.
     */
    private void RunRcScan(){
        Intent mIntent = new Intent();
        mIntent.setClass(main.this,CaptureActivity.class);
        startActivityForResult(mIntent,10);
	}

    /**
     * Without Wi-Fi it shows an alert. If the package is not installed, it opens the store details
     * page when some activity can handle that URI and otherwise shows an alert. If installed, it
     * starts the launch intent, brought to the front.
     */
    private void RunYoutube(){
        if (!checkNetworkInfo()) {
            alert at = new alert(this, hd,
                    getString(R.string.warmTips),
                    getString(R.string.No_WIFI), 3, 4);
            at.show();  
        }else{
            Intent mIntent = new Intent();
            PackageManager pm = getPackageManager();
            try { 
                pm.getApplicationInfo(youtube_package, PackageManager.GET_ACTIVITIES );    
            } catch (PackageManager.NameNotFoundException e) { 
                Uri uri = Uri.parse("market://details?id=" + youtube_package);
                Intent marketIntent = new Intent("android.intent.action.VIEW", uri);
                if (marketIntent.resolveActivity(pm) != null) {                    
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                
                    startActivity(marketIntent);                
                }else {    
                    alert at = new alert(this, hd, getString(R.string.warmTips), getString(R.string.PadTvNoApp), 2, 2);            
                    at.show(); 
                    Log.v("zxs", "Fail to install the apk!");
                } 
                return;
            }
            Intent intent =pm.getLaunchIntentForPackage(youtube_package);           
            if (intent != null)  {    
                mIntent.setAction("android.intent.action.VIEW");    
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    
                startActivity(intent);
            }
        }           		
	}
	/**
	 * Installation is checked before Wi-Fi: a missing package is installed from the bundled asset
	 * even when offline. If the package is installed, it needs Wi-Fi and starts the guide's device
	 * finder with this app's package name under "packagename".
	 */
	private void RunIpepg(){	
		Intent mIntent = new Intent();
				
		try {
	         getPackageManager().getApplicationInfo("com.ralsadex.guideon", 
	                 PackageManager.GET_ACTIVITIES);
	     } catch (PackageManager.NameNotFoundException e) { 
	    	// not installed: install the bundled apk
	       	String apkname = "IPEPG.apk";
	       	Log.v("fanhm",apkname);
	       	
				try {
					getAssetFile(apkname);
					installApk(apkname);
				} catch (Exception e1) {
					e1.printStackTrace();
					alert at = new alert(this, hd, getString(R.string.warmTips), getString(R.string.PadTvNoApp), 2, 2);            
					at.show(); 
					Log.v("fanhm", "Fail to install the apk!");
				} 		
	     	return;
	     }
		if (!checkNetworkInfo()) {
            alert at = new alert(this, hd,
            		getString(R.string.warmTips),
                    getString(R.string.No_WIFI), 3, 4);
            at.show();  
        }else{
			ComponentName comp = new ComponentName("com.ralsadex.guideon", "com.ralsadex.guideon.pad.FindDevicesActivity");
			mIntent.setComponent(comp);
			mIntent.setAction("android.intent.action.VIEW");
			String packagename = this.getPackageName();
			Bundle bundle = new Bundle();
			bundle.putString("packagename",packagename);
			Log.v("fanhm","get package name is "+packagename);
			mIntent.putExtras(bundle);
	       	this.startActivity(mIntent);
       }
	}
	/**
	 * Builds the same path that openFileOutput in getAssetFile writes to, and starts the package
	 * installer only if that file exists.
	 */
	private void installApk(String filename) {
		
    	 String saveFileName = this.getFilesDir()+"/"+filename;
    	 
         File apkfile = new File(saveFileName);
         
         if (apkfile.exists()) {
        	 Intent i = new Intent(Intent.ACTION_VIEW);  
        	 i.setDataAndType(Uri.parse("file://" + apkfile.toString()),  "application/vnd.android.package-archive");
        	 this.startActivity(i);
        }
    }

	/**
	 * Copies the asset into the app's private files in 1 KB chunks until read returns -1; a
	 * missing asset throws, which RunIpepg catches to show its alert.
	 */
	private File getAssetFile(String APK_Name) throws Exception {

		AssetManager asset = this.getAssets();
		InputStream is = asset.open(APK_Name);

		FileOutputStream fos = this.openFileOutput(APK_Name, Context.MODE_WORLD_READABLE);
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.flush();
		is.close();
		fos.close();
		return new File(APK_Name); 
	}
	
	
    private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() { 
        
    	@Override 
        public void onReceive(Context context, Intent intent) { 
    		 // Exit closes the screen through go_exit, the DLNA update refreshes the status bar,
    		 // and a TV type change rebuilds the grid.
    		 if (intent.getAction().equals( ConnectivityManager.CONNECTIVITY_ACTION)) { 
                 // connectivity changes need no action here
        	 }else if (intent.getAction().equals( "tcl.intent.ACTION.updatedlna")) { 
            	 fresh_connect_status();       
        	 }else if (intent.getAction().equals( "tcl.intent.ACTION.exit")) { 
				 go_exit();
			 }else if (intent.getAction().equals( "different.tvtype")) {
				 InitGridViewUI();	
			 }     
        } 
    }; 

	// GridView Resource init
	private void InitGridViewUI(){// must be called each time the UI is initialized
		// 生成动态数组，加入数据
        ArrayList<HashMap<String, Object>> lstImageItem_page1 = new ArrayList<HashMap<String, Object>>(); 
        
    	// Must run after onCreate has set ct, since GetLastTvType and GetLastDevName read
    	// preferences through it.
    	Log.v("fanhm", "TvType>>>" +GetLastTvType());
		
		// When the stored TV type or device name matches this test, every row becomes a tile;
		// otherwise the last row is left out, so the basic table shows 4 of its 5 tiles.
		if(GetLastTvType() == ApolloService.TV_TYPE.MT51_THOMSON ||  GetLastDevName().contains("NT667_EU")){
			for (int i = 0; i < apps_tab.length ; i++) { 
	            HashMap<String, Object> map = new HashMap<String, Object>(); 
	            map.put("ItemImage", apps_tab[i][0]);// 添加图像资源的ID 
	            map.put("ItemText", getText(apps_tab[i][1]));
	            lstImageItem_page1.add(map); 
			}
		}else{
			for (int i = 0; i < apps_tab.length-1; i++) { 
	            HashMap<String, Object> map = new HashMap<String, Object>(); 
	            map.put("ItemImage", apps_tab[i][0]);// 添加图像资源的ID 
	            map.put("ItemText", getText(apps_tab[i][1]));
	            lstImageItem_page1.add(map);   
			}
		}

		// 生成适配器的ImageItem 与动态数组的元素相对应 
        saImageItems_page1 = new SimpleAdapter(this, 
                lstImageItem_page1,// 数据来源 
                R.layout.item,//item的XML实现   
                //动态数组与ImageItem对应的子项         
                new String[] {"ItemImage","ItemText"},  
                new int[] {R.id.ItemImage,R.id.ItemText});


        //SHOW scroll view
        Log.e("zxs", "OnCreat");
        // Order matters: findViews sets curPage and layoutBottom, which setGrid and setCurPage
        // then use; the page listener keeps the indicator in step with scrolling.
        findViews();
		setGrid();
		setCurPage(0);
		curPage.setPageListener(new ScrollLayout.PageListener() {
			public void page(int page) {
				setCurPage(page);
			}
		});

	}
	/**
	 * Replaces the indicator with one image: page 0 shows page_num_1 and any other page shows
	 * page_num_2.
	 */
	public void setCurPage(int page) {
		layoutBottom.removeAllViews();
		imgCur = new ImageView(this);
		for (int i = 0; i < PageCount; i++) {
			if (page == 0) {
				imgCur.setBackgroundResource(R.drawable.page_num_1);
			} else {
				imgCur.setBackgroundResource(R.drawable.page_num_2);
			}
		}
		
         layoutBottom.addView(imgCur); 
	}         
	/**
	 * Logs at verbose level only when bFlag is true.
	 */
	private static final void Dbg_print(boolean bFlag,String TAG, String print)
	{
		if(bFlag == true)
			Log.v(TAG, print);
	}
	
	/**
	 * Reads the enum ordinal stored under "TvType" in the "lastDev" preferences, with UNKNOW as
	 * the default; a stored ordinal outside values() throws ArrayIndexOutOfBoundsException.
	 */
	public ApolloService.TV_TYPE GetLastTvType(){
		int iType = ApolloService.TV_TYPE.UNKNOW.ordinal();		
		SharedPreferences userInfo = ct.getSharedPreferences("lastDev", MODE_PRIVATE);		
		iType = userInfo.getInt("TvType", ApolloService.TV_TYPE.UNKNOW.ordinal());
		Dbg_print(m_mod_dbg_en, "zyd2", "-------------- GetLastTvType " + ApolloService.TV_TYPE.values()[iType]);
		return ApolloService.TV_TYPE.values()[iType];
	}
	
	/**
	 * Maps a missing "DevName" to "unknown", so callers such as InitGridViewUI can call contains
	 * on the result without a null check.
	 */
	public String GetLastDevName(){      		
		SharedPreferences userInfo = ct.getSharedPreferences("lastDev", MODE_PRIVATE);		
		String DeviceName = userInfo.getString("DevName", null);		
		Dbg_print(m_mod_dbg_en, "zyd2", "-------------- GetLastDevName " + DeviceName);
		if (DeviceName==null) {
			DeviceName = "unknown";
		}
		return DeviceName;
	}
	
	
}
