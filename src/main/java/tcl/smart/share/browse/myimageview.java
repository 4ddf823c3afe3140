/*
 * Draws four bitmaps as an overlapping stack once they come from the four-bitmap constructor or
 * setview; otherwise it draws as a plain ImageView.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class myimageview extends ImageView 
{
	private Context mContext;
	String test;
	public myimageview(Context context) {
        super(context);
        mContext = context;
        
    }

    private Bitmap p1,p2,p3,p4;
    /**
     * Setting bl turns on the stacked drawing, and every p must then be non-null, since onDraw
     * reads the size of each one.
     */
    private boolean bl=false;
    public myimageview(Context context,Bitmap p1,Bitmap p2,Bitmap p3,Bitmap p4) {
    	
        super(context);
        mContext = context;
        this.p1=p1;
        this.p2=p2;
        this.p3=p3;
        this.p4=p4;
        bl=true;
    }

    public myimageview(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
    }

    public myimageview(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;
    }
  //不需要调父类的onDraw方法，否则在背景图上不会显示自定义图片

	public void setview(Bitmap p1,Bitmap p2,Bitmap p3,Bitmap p4, String test){
    	
        this.p1=p1;
        this.p2=p2;
        this.p3=p3;
        this.p4=p4;
        bl=true;
        this.test=test;
        invalidate();
    }
    @Override 
    protected void onDraw(Canvas canvas) 
    {
    	// Each bitmap is scaled into a 97 by 103 box, matching the height bmchange targets. The
    	// boxes step left and down, and later draws cover earlier ones, so p4 sits in front and p2
    	// at the back.
    	if(bl){
            canvas.drawBitmap(p2,new Rect(0,0,p2.getWidth(),p2.getHeight()),new Rect(45,5,142,108),null);
    		canvas.drawBitmap(p1,new Rect(0,0,p1.getWidth(),p1.getHeight()),new Rect(35,20,132,123),null);
    		canvas.drawBitmap(p3,new Rect(0,0,p3.getWidth(),p3.getHeight()),new Rect(25,35,122,138),null);
    		canvas.drawBitmap(p4,new Rect(0,0,p4.getWidth(),p4.getHeight()),new Rect(15,55,112,158),null);	
		}
		else{    	
			super.onDraw(canvas);
		}
    	
	}
    

}
