/*
 * Shows a tip screen, full screen unless the FullScreen extra is set to something other than 1.
 * The screen closes after five seconds or at the first touch down.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ralsadex.nscreen.R;

public class tip_for_shake extends Activity
{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		int iFullScreem = getIntent().getIntExtra("FullScreen", 1);
		// This check must come before setContentView, because requestWindowFeature fails once
		// content is set.
		if(iFullScreem == 1){
			// Full screen is the default when the extra is absent.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.tip_for_shake);
        
        Handler handler = new Handler();
        handler.postDelayed(runnable, 5000);
	}    
        /**
         * Initialized when the activity is constructed, so it exists before onCreate posts it.
         */
        private Runnable runnable = new Runnable(){
     	   
 			@Override
 			public void run() {
 				finish();
 			}
         };
         public boolean onTouchEvent(MotionEvent event)         
     	 {         
     	  
     	  int action =  event.getAction();
     	  if (action == MotionEvent.ACTION_DOWN){
     		finish(); 
     	  }
     	  return super.onTouchEvent(event);         
     	 }

}
