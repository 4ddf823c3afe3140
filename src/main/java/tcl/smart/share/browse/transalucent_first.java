/*
 * Shows a screen that animates an image with my_translate_action. It closes when button100 is
 * pressed, or by itself after six seconds.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsadex.nscreen.R;

public class transalucent_first extends Activity
{
	/** Called when the activity is first created. */
	private Animation myAnimation_Translate;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transalucent_first);
        myAnimation_Translate=AnimationUtils.loadAnimation(this, R.anim.my_translate_action);
        ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
        imageView1.startAnimation(myAnimation_Translate);
        
        Button bt2 =  (Button) findViewById(R.id.button100);
        bt2.setOnClickListener(new Button.OnClickListener(){			
        	@Override
     		public void onClick(View arg0) {
     			finish();
     		}
     	});
        handler = new Handler();
        // The handler is kept so that onDestroy cancels the pending finish when the button or
        // back already closed the activity.
        handler.postDelayed(runnable, 6000);
}
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
         /**
          * Assigned at construction, before onCreate runs, so postDelayed and removeCallbacks both
          * receive this same object. removeCallbacks only matches the exact instance that was
          * posted.
          */
         private Runnable runnable = new Runnable(){
     	   
	 			@Override
	 			public void run() {
	 				finish();
	 			}
 			};
 			


}
