package tcl.smart.share.browse.picture;

import java.util.Observable;

/**
 * How the picture is shown: zoom (1 fits the view), pan (the point of the picture, 0 to 1 across
 * and down, that stands at the view's centre) and rotation in degrees. Observers are told on
 * notifyObservers() after a change.
 */
public class ZoomState extends Observable {
	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private int mRota = 0;
	private int mLastRota = 0;

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
		setChanged();
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(float panX) {
		mPanX = panX;
		setChanged();
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(float panY) {
		mPanY = panY;
		setChanged();
	}

	public int getRota() {
		return mRota;
	}

	public void setRota(int rota) {
		// The old angle is kept so that SetIsRota can add the new angle to it.
		mLastRota = mRota;
		mRota = rota;
		setChanged();
	}

	/** true: the angle just given to setRota turns the picture on from the angle it had. */
	public void SetIsRota(boolean isRota) {
		if (isRota) {
			// A last angle of 90 with setRota(90) gives 180; 270 with 180 gives 90.
			mRota = (mLastRota + mRota) % 360;
		}
		// The state is marked changed even on false, so the next notifyObservers redraws.
		setChanged();
	}
}
