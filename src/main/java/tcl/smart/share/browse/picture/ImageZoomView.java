package tcl.smart.share.browse.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap as its ZoomState says: fitted to the view, then zoomed, panned and rotated about
 * the view's centre. Redraws whenever the state notifies.
 */
public class ImageZoomView extends View implements Observer {
	private Bitmap mBitmap;
	private ZoomState mState;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			// The old state is let go so that it no longer triggers redraws of this view.
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ImageManager recycles the bitmap it held when it decodes the next one.
		if (mBitmap == null || mBitmap.isRecycled() || mState == null) {
			return;
		}
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		// At 90 or 270 degrees the bitmap's width lies along the view's height, so fit swaps them.
		// A 400x200 bitmap in an 800x600 view fits at 2 unturned and at 1.5 turned.
		boolean across = mState.getRota() % 180 != 0;
		float fit = Math.min((float) getWidth() / (across ? bh : bw), (float) getHeight() / (across ? bw : bh));
		float scale = fit * mState.getZoom();
		mMatrix.reset();
		// Order matters here. The pan point is moved to the origin, so scale and rotation pivot
		// about it, and only then is it placed at the view's centre.
		mMatrix.postTranslate(-mState.getPanX() * bw, -mState.getPanY() * bh);
		mMatrix.postScale(scale, scale);
		mMatrix.postRotate(mState.getRota());
		mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
	}
}
