/*
 * Shows the shared track list held in BrowseActivity.g_sermilist as a drag list and starts
 * playback from it. onCreate registers a broadcast receiver that refreshes the connection status,
 * closes at once if no list is shared, reads the screen rotation and then calls init, which finds
 * the views and builds the adapter from that list. A tap on a track of a supported type records
 * its index in BrowseActivity.g_milistIndex and opens musicplayer. A shake while the window has
 * focus sends the first track's path to RemotePlayer, and both the menu key and child results are
 * routed through MainMenu.
 */
package tcl.smart.share.browse.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.MainMenu;
import com.ralsadex.multiscreen.interactive.improve.ShakeDetector;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.multiscreen.interactive.improve.translucentButton;
import com.ralsadex.nscreen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tcl.smart.share.browse.BrowseActivity;
import tcl.smart.share.browse.RemotePlayer;

public class MyListView3 extends Activity {
    private DragListView listView;
    private ImageView Layoutsendtv;
    private TextView textView2;
    private Serialmilist sml;
    private String uuid;
    private boolean landscape = true;
    /**
     * Set to the current activity in init; the shake listener uses it as the Context for the
     * intent it builds.
     */
    public static Context music_context=null;
    /**
     * Created lazily by set_shake_listener and then reused, so registering and unregistering
     * always act on the same object.
     */
    ShakeDetector.OnShakeListener shake_listener = null;
    private static final int linketoserv = 200;

    /**
     * Passed to the list view in init; messages whose what equals linketoserv are consumed with no
     * action, and all others go to the default Handler.
     */
    private Handler hdle = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case linketoserv:
		    break;
		default:
		    super.handleMessage(msg);
		    break;
		}
	    }
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press of Back is logged; returning the super result keeps the normal Back
	    // behaviour.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Log.v("lyr", "MyListView click return key");
		}
	    return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.musiclist);
	// The receiver is registered before the null check below, so the unregisterReceiver call in
	// onDestroy has a matching registration even when the activity closes early.
	IntentFilter filter = new IntentFilter();
	filter.addAction("tcl.intent.ACTION.updatedlna"); 
	registerReceiver(mNetworkStateIntentReceiver, filter);
	
	sml = BrowseActivity.g_sermilist;
	// Without a shared list there is nothing to show, so the activity closes before any view work.
	if(sml == null){
		finish();
		return;
	}
	
	 Display mDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	 // Rotation 0 is taken as portrait; any other rotation counts as landscape; the flag goes to
	 // the adapter.
	 int rotation = mDisplay.getOrientation();
	if (rotation == 0) {
	    landscape = false;
	} else {
	    landscape = true;
		}
	main.AddConnectStatusBar(MyListView3.this, R.string.app_name_fileshare);
	init();
    }

@Override
    protected void onStart() {
	super.onStart();
	
    }

@Override
    protected void onDestroy() {
	unregisterReceiver(mNetworkStateIntentReceiver);
	super.onDestroy();
	
    }

private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the custom update action is acted on; it refreshes the connection status through
		// main.fresh_connect_status.
		if(intent.getAction().equals("tcl.intent.ACTION.updatedlna")){
			fresh_connect_status();
			Log.v("zyd", "############### music list activity updated!");
		}
		
	}

    };

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if(keyCode==KeyEvent.KEYCODE_MENU){
			// Releasing the menu key opens translucentButton with request code 0; its result
			// arrives in onActivityResult.
			startActivityForResult(new Intent(this,translucentButton.class), 0);
		    overridePendingTransition(R.anim.menu_in, R.anim.menu_out);
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handled the same way whatever the request code, so a result from
		// musicplayer also goes to MainMenu.menuaction with its result code.
		MainMenu mainmenu=new MainMenu(MyListView3.this);
		mainmenu.menuaction(resultCode);
    }
    
    private void fresh_connect_status(){
    	main.fresh_connect_status(this);
    }
    /**
     * Shortens name to n characters plus an ellipsis. A null name or negative n gives a single
     * space, and 0 gives the name unchanged. For example ("Yesterday", 4) gives "Yest...", and a
     * name no longer than n comes back as is.
     */
    private String getSubName(String name,int n){
	String temp;
	if(name==null||n<0){
		return " ";
	}
	else if(n==0){
		return name;
	}
	if(n<name.length()){
		temp=name.substring(0, n);
		temp+="...";
		return temp;
	}
    	return name;
    }
    private void init() {
	music_context = this;
	// init runs again after each configuration change, so the views are looked up fresh each time
	// from the layout just set.
	listView = (DragListView) findViewById(R.id.drag_list);
	listView.setHdle(hdle);
	
	Layoutsendtv  = (ImageView) findViewById(R.id.Layoutsendtv);
	fresh_connect_status();
	
	// The adapter's maps are built from the same list the click handler indexes into.
	DragListAdapter adapter = new DragListAdapter(this, getData(sml.getMilist()),landscape);
	listView.setAdapter(adapter);
	//list item click
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
			// The clicked position indexes the same list the adapter was built from,
			// so the two must stay in step.
			milist mt = sml.getMilist().get(position);
			boolean bFilterOk = false;
	        
	        // Types stored with or without a leading dot are both accepted: "mp3" becomes ".mp3"
	        // before the exact, case-sensitive match against BrowseActivity.MusicType.
	        String medietype = mt.getMusictype();
	        if(medietype != null && !medietype.startsWith(".")){
	        	medietype = "." + medietype;
	        }
	        for(int p = 0; p < BrowseActivity.MusicType.length; p++){
	        	if(medietype != null && medietype.equals(BrowseActivity.MusicType[p])){
	        		bFilterOk = true;
	        		break;
	        	}
	        }
	        // A supported type stores the position in BrowseActivity.g_milistIndex and opens
	        // musicplayer. Anything else shows a dialog that cannot be cancelled and whose only
	        // button just dismisses it.
	        if(bFilterOk){
				    Intent intent = new Intent();
				    intent.setClass(MyListView3.this, musicplayer.class);
				    BrowseActivity.g_milistIndex = position;
				    MyListView3.this.startActivityForResult(intent,0);
	        }
	        else{
	            	new AlertDialog.Builder(MyListView3.this).setTitle(R.string.sorry)
	    				.setMessage(R.string.wrong_FileNotSupport)
	    				.setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {
	    					}
	    				})
	    				.setCancelable(false).show();
			        }
		}
	});
    }


	private List<Map<String, Object>> getData(List<milist> mili){
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	for(int i = 0 ; i < mili.size() ; i++){
		milist mi = mili.get(i);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", mi.getMusicname());
		map.put("info", mi.getMusictime());
		map.put("img", mi.getartAlbum());
		map.put("path", mi.getMusicpath());
		map.put("songer", mi.getSonger());
		
                // Builds the short singer text for the adapter. Text over three characters keeps
                // the first three plus two dots, so "Adele" becomes "Ade..", and shorter text is
                // kept as is.
                if(mi.getSonger().length()>3){
                    map.put("songer1", mi.getSonger().subSequence(0, 3)+"..");
                }
                else
                    map.put("songer1", mi.getSonger());
		
		list.add(map);
	}
	return list;
}

	@Override
	protected void onResume() {
	    fresh_connect_status();

		super.onResume();
	}
	
	private void create_shake_listener(){
		//shake listener
		shake_listener = new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake(boolean direction) {
				String path = null;
				// The direction only changes the log line. Both directions play the shake tone and
				// then send the first entry's path to RemotePlayer with the type music.
				if(direction){
					Log.v("zyd", "Shake Detected ===> Prev");
				}else{
					Log.v("zyd", "Shake Detected ===> Next");
				}
				milist mt = sml.getMilist().get(0);
				if(mt!=null){
				    path = mt.getMusicpath();
				}
				if(path!=null){
					main.mShakeDetector.start_shake_tone();
	        		Intent intent = new Intent();
		            intent.setClass(music_context,RemotePlayer.class);
		            Bundle bundle = new Bundle();
					bundle.putString("path", path);
			        bundle.putString("type", "music");
					intent.putExtras(bundle);
		            MyListView3.this.startActivity(intent);
				}
			}
		};
	}
	
	private void set_shake_listener(boolean bOn){
		// The listener is built on first use; if main.mShakeDetector is null, the call does
		// nothing.
		if(shake_listener == null){
			create_shake_listener();
		}
		if(shake_listener!=null && main.mShakeDetector!=null){
			if(bOn){
				main.mShakeDetector.registerOnShakeListener(shake_listener);
			}
			else{
				main.mShakeDetector.unregisterOnShakeListener(shake_listener);
			}
		}
	}
	
@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		//if the activity is on the top, then enable shake
		super.onWindowFocusChanged(hasFocus);
		// Shake handling is on only while this window has focus, so it stops when a dialog or
		// another activity covers it.
		set_shake_listener(hasFocus);
    }
    
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Any drag in progress is stopped before the layout is replaced, because setContentView
	    // inflates a new list view in place of the old one.
	    listView.stopDrag();
	    // Because the layout is inflated again, the status bar is added again, and init below
	    // rebinds every view and listener.
	    setContentView(R.layout.musiclist);
	    main.AddConnectStatusBar(MyListView3.this, R.string.app_name_fileshare);
	    // landscape follows the new orientation before init builds a fresh adapter with it.
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			landscape = true;
	    }
	    else{
			landscape = false;
	    }
	    init();
	}
}
