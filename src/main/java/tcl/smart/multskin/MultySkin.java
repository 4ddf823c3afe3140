/*
 * Serves as an Activity base that picks remote-control skins by TV type. onCreate asks
 * main.m_conobj for the type once, after main.ConnectObjCheck(this), and swaps UNKNOW for
 * MT51_THOMSON; every later method reads that stored m_TvType. SkinGetViewFromLayout turns the
 * matching layout array into tab views, SkinAutoAdapterMouseKeyboard shows the mouse switch for
 * all types but RT49 and MS6308, and the static helpers shorten device names for display.
 * Subclasses should call the Skin methods only after onCreate has run, since before that the type
 * is still UNKNOW.
 */
package tcl.smart.multskin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

import java.util.List;

import tcl.smart.connectapi.ApolloService.TV_TYPE;

public class MultySkin extends Activity {


	/**
	 * Stays UNKNOW until onCreate runs; after that it is never UNKNOW, because onCreate replaces
	 * that value with MT51_THOMSON.
	 */
	private TV_TYPE m_TvType = TV_TYPE.UNKNOW;
    /**
     * Each array lists the tab layouts for one TV type in display order; SkinGetViewFromLayout
     * inflates one view per nonzero entry, so this default set yields five tabs.
     */
    public int[] RC_LAYOUT_MT51 = {
	        R.layout.rc_tab_basic,
	        R.layout.rc_tab_channel,
	        R.layout.rc_tab_extention,
	        R.layout.rc_tab_navigation,
	        R.layout.rc_tab_playback
	      };

	public int[] RC_LAYOUT_RT49 = {
		          R.layout.rc_rt49_tab_1,
	              R.layout.rc_rt49_tab_2,
	              R.layout.rc_rt49_tab_3,
	              R.layout.rc_rt49_tab_4,
	              0 // empty slot, skipped when inflating
	       };
	
	public int[] RC_LAYOUT_MS6308 = {		          
		          R.layout.rc_6308_tab_1,
		          R.layout.rc_6308_tab_2,
		          R.layout.rc_6308_tab_3,
		          R.layout.rc_6308_tab_4,
		          R.layout.rc_6308_tab_5
		};
	
	/**
	 * Shares its first four layouts with RC_LAYOUT_GTV and adds a fifth, so MS6328_F1 gets one tab
	 * more than GTV.
	 */
	public int[] RC_LAYOUT_MS6328 = {	          
		          R.layout.rc_gtv_tab_1,
		          R.layout.rc_gtv_tab_2,
		          R.layout.rc_gtv_tab_3,
		          R.layout.rc_gtv_tab_4,
		          R.layout.rc_gtv_tab_5
		};
		
	public int[] RC_LAYOUT_GTV = {	          
		          R.layout.rc_gtv_tab_1,
		          R.layout.rc_gtv_tab_2,
		          R.layout.rc_gtv_tab_3,
		          R.layout.rc_gtv_tab_4
		};
	
	public int[] RC_LAYOUT_GTV_LA = {	          
		          R.layout.rc_gtv_la_tab_1,
		          R.layout.rc_gtv_la_tab_2,
		          R.layout.rc_gtv_la_tab_3,
		          R.layout.rc_gtv_la_tab_4
		};
	
	public int[] RC_LAYOUT_RT92 = {	          
		          R.layout.rc_rt92_tab_1,
		          R.layout.rc_rt92_tab_2,
		          R.layout.rc_rt92_tab_3
		};
	
	public int[] RC_LAYOUT_RT95 = {	          
		          R.layout.rc_rt95_tab_1,
		          R.layout.rc_rt95_tab_2,
		          R.layout.rc_rt95_tab_3
		};
	
	public int[] RC_LAYOUT_IKEA={			
		          R.layout.rc_mt51_ikea_tab_1,
		          R.layout.rc_mt51_ikea_tab_2,
		          R.layout.rc_mt51_ikea_tab_3,
		          R.layout.rc_mt51_ikea_tab_4
		};
	 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The TV type is resolved before super.onCreate, so a subclass that calls super.onCreate
		// first already sees the final type in the rest of its own onCreate.
		main.ConnectObjCheck(this);
		m_TvType = main.m_conobj.GetTvType();
		// fall back to MT51_THOMSON when the TV type is unknown
		if (m_TvType == TV_TYPE.UNKNOW)
			m_TvType = TV_TYPE.MT51_THOMSON;
		Log.v("zyd2","Final m_TvType: " + m_TvType);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID){
		int new_resid = layoutResID;
		//请在此根据tv类型设置新的主界面布局ID  
		super.setContentView(new_resid);				
	}
	
	protected TV_TYPE SkinsetGetTvType(){return m_TvType;}
	
    /**
     * Chooses the array by m_TvType, with MT51_THOMSON and every type not tested below falling
     * through to RC_LAYOUT_MT51, then appends one inflated view per nonzero id to lv without
     * clearing it. For RT49 the trailing 0 is skipped, so four views are added; MT51 adds five.
     * Views are inflated with no parent, so the layouts' root layout params are not applied until
     * a container attaches them. The result is always true.
     */
    public boolean SkinGetViewFromLayout(List<View> lv){		
		LayoutInflater mInflater = getLayoutInflater();
        int[] RC_LAYOUT;
		if(m_TvType == TV_TYPE.RT49){
			RC_LAYOUT = RC_LAYOUT_RT49;						
		}else if(m_TvType == TV_TYPE.MS6328_F1){
			RC_LAYOUT = RC_LAYOUT_MS6328;
		}
		else if(m_TvType == TV_TYPE.GTV){
			RC_LAYOUT = RC_LAYOUT_GTV;
		}
		else if(m_TvType == TV_TYPE.GTV_LA){
			RC_LAYOUT = RC_LAYOUT_GTV_LA;
		}
		else if (m_TvType == TV_TYPE.MS6308) {
			RC_LAYOUT = RC_LAYOUT_MS6308;
		} else if (m_TvType == TV_TYPE.RT92) {
			RC_LAYOUT = RC_LAYOUT_RT92;
		} else if (m_TvType == TV_TYPE.RT95) {
			RC_LAYOUT = RC_LAYOUT_RT95;
		}else if (m_TvType == TV_TYPE.MT51_IKEA) {
			RC_LAYOUT = RC_LAYOUT_IKEA;
		}else{
			RC_LAYOUT = RC_LAYOUT_MT51;
		}		
		for(int i=0;i<RC_LAYOUT.length;i++){
			int resid = RC_LAYOUT[i];
			
			if(resid != 0){				
				View v1 = mInflater.inflate(resid, null);
		        if (v1 != null)
		            lv.add(v1);				
			}
		}
		return true;
	}
    
    /**
     * Looks up mouse_switch in the current content view, so it must run after setContentView; for
     * every type except RT49 and MS6308 the view, when present, is cast to LinearLayout and made
     * visible, while those two types leave it as the layout declares it.
     */
    public void SkinAutoAdapterMouseKeyboard(){
		if(m_TvType != TV_TYPE.RT49 && m_TvType != TV_TYPE.MS6308){
			View view1 = null;
			view1 = findViewById(R.id.mouse_switch);
			if (view1 != null) {					
				LinearLayout l = (LinearLayout) view1;					
				l.setVisibility(View.VISIBLE);
			}
		}
	}
   
    public void SkinsetImageResource(ImageView iView,int new_resid){
    	if(iView != null)
    		iView.setImageResource(new_resid);    	
    }   
    public void SkinsetImageResource(int nViewID,int new_resid){    	
    	ImageView iView = (ImageView)findViewById(nViewID);
    	if(iView != null)
    		iView.setImageResource(new_resid);    	
    }
    
    /**
     * Returns srcName cut to len characters plus "...", or unchanged when len is 0 or not shorter
     * than the name; null or a negative len gives a single space. Example: ("ABCDEFGHIJKLMNOP",
     * 14) gives "ABCDEFGHIJKLMN...".
     */
    static String getSubName(String srcName,int len){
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
    // text before the first '-' plus " TV"; without '-', the name cut to 14 characters
    public static String ReNameDevice(String DevId){
    	String setName;
    	if(DevId == null){setName = null; return setName;}
    	int dashIndex = DevId.indexOf("-");
    	setName = getSubName(DevId,14);
    	// A dash overrides the truncation computed above: "Kitchen-42" gives "Kitchen TV", and a
    	// leading dash gives " TV".
    	if(dashIndex >= 0){
    		setName = DevId.substring(0, dashIndex);
    		setName += " TV";
    	}
    	return setName;
    }
}
