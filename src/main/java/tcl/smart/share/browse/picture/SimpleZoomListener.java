/*
 * Turns touches on the picture into ZoomState changes, measuring each move against the finger
 * position, spacing and zoom stored at the gesture's start or at the last move; a ZoomState must
 * be set before any second finger or move arrives.
 */
package tcl.smart.share.browse.picture;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the picture: one finger drags it (pan), two fingers pinch it (zoom, 0.2 to 4). Any
 * touch stops the slide show that runs on the given handler.
 */
public class SimpleZoomListener implements View.OnTouchListener {
	/** The gesture under way: 0 none, 1 drag, 2 pinch. */
	public static int gesture = 0;
	private ZoomState mState;
	private Handler handlerview;
	private Runnable update;
	private float mX, mY, mDist, mZoom;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public void setHandlerview(Handler handler) {
		handlerview = handler;
	}

	public void setUpdate(Runnable update) {
		this.update = update;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (handlerview != null && update != null) {
				handlerview.removeCallbacks(update);
			}
			gesture = 1;
			mX = event.getX();
			mY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			gesture = 2;
			mDist = spacing(event);
			mZoom = mState.getZoom();
			break;
		case MotionEvent.ACTION_MOVE:
			if (gesture == 2 && event.getPointerCount() > 1 && mDist > 0) {
				// Zoom scales with finger spacing from the pinch start: zoom 1 with spacing grown
				// from 100 px to 250 px gives 2.5. mDist > 0 guards against two fingers that
				// started on one point.
				mState.setZoom(Math.max(0.2f, Math.min(4f, mZoom * spacing(event) / mDist)));
			} else if (gesture == 1) {
				float zoom = mState.getZoom();
				// A drag of dx pixels moves the pan by dx / (width × zoom) the other way: width
				// 1000, zoom 2, 100 px right lowers panX by 0.05. The point is then stored, so
				// each move adds only its own step.
				mState.setPanX(mState.getPanX() - (event.getX() - mX) / (v.getWidth() * zoom));
				mState.setPanY(mState.getPanY() - (event.getY() - mY) / (v.getHeight() * zoom));
				mX = event.getX();
				mY = event.getY();
			}
			// Observable notifies only after a setter has marked a change, so a move with no
			// gesture under way redraws nothing.
			mState.notifyObservers();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting either finger of a pinch ends the gesture, so the remaining finger does not
			// drag until a new ACTION_DOWN.
			gesture = 0;
			break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
