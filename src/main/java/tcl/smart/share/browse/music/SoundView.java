/*
 * Keeps a volume index from 0 to 15, draws it as a stack of steps, and turns the height of a touch
 * into a new index that it passes to the listener.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Volume bar of 15 steps shown in a popup: the lit steps from the bottom are the volume, and a
 * touch on a step sets it and tells the listener.
 */
public class SoundView extends View {
	public static final int MY_WIDTH = 60;
	public static final int MY_HEIGHT = 300;
	private static final int MAX_INDEX = 15;
	private int index;
	private OnVolumeChangedListener mOnVolumeChangedListener;
	private Paint paint = new Paint();

	public interface OnVolumeChangedListener {
		public void setYourVolume(int index);
	}

	public SoundView(Context context, int index) {
		super(context);
		this.index = index;
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener l) {
		mOnVolumeChangedListener = l;
	}

	public void freshIndex(int index) {
		// Clamps to 0..15 so the count of lit steps never exceeds the 15 that are drawn;
		// invalidate schedules onDraw.
		this.index = Math.max(0, Math.min(MAX_INDEX, index));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		// The top edge maps to 15 and the bottom edge to 0. With height 300, y 150 gives 15 - 7 =
		// 8. max(1, …) avoids dividing by zero before layout, and touches beyond either edge are
		// clamped by freshIndex.
		freshIndex(MAX_INDEX - y * MAX_INDEX / Math.max(1, getHeight()));
		if (mOnVolumeChangedListener != null) {
			mOnVolumeChangedListener.setYourVolume(index);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		int step = getHeight() / MAX_INDEX;
		for (int i = 0; i < MAX_INDEX; i++) {
			paint.setColor(i < index ? Color.GREEN : Color.GRAY);
			// Step i counts up from the bottom. With height 300 each step is 20 px, inset 6 px at
			// the sides and 3 px top and bottom to leave gaps between steps.
			int bottom = getHeight() - i * step;
			canvas.drawRect(6, bottom - step + 3, getWidth() - 6, bottom - 3, paint);
		}
	}
}
