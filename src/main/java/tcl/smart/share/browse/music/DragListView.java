/*
 * Lets a long-pressed row of a music list be dragged as a floating image and played when released
 * near the top. On every press, onInterceptTouchEvent calls prepareDrag, which records the press
 * point and installs a long-click listener. That listener snapshots the row and calls startDrag to
 * add an overlay window. While the overlay exists, onTouchEvent consumes moves through onDrag and
 * the release through stopDrag and then onDrop.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralsadex.nscreen.R;

import tcl.smart.share.browse.RemotePlayer;

/**
 * 长按列表项后拖动该项的图像，拖到列表顶部松开时将该项交给 RemotePlayer 播放
 */
public class DragListView extends ListView {
	private Context context1;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	private int dragPosition; // 触屏的位置
	/**
	 * Adapter position of the long-pressed row; onDrop plays this row, not dragPosition.
	 */
	private int dragSrcPosition;

	/**
	 * Holds the press point in list coordinates until a long click, then relative to the pressed
	 * row's top-left corner.
	 */
	private int dragPointX;
	private int dragPointY;
	/**
	 * Screen position of the list's origin (raw minus local). Adding it lines up the overlay
	 * window, which uses screen coordinates, with the row.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	private int downX;

	private int downY;
	private int firstVisiblePosition = 0;

	private ImageView dragImageView;

	private Handler hdle;

	private int scaledTouchSlop;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context1 = context;
	}

	public Handler getHdle() {
		return hdle;
	}

	public void setHdle(Handler hdle) {
		this.hdle = hdle;
	}

	/**
	 * Runs on every ACTION_DOWN and replaces the long-click listener each time, so the listener
	 * uses this press's coordinates.
	 */
	public boolean prepareDrag(final MotionEvent ev) {

		downX = dragPointX = (int) ev.getX();
		downY = dragPointY = (int) ev.getY();
		dragOffsetX = (int) (ev.getRawX() - ev.getX());
		dragOffsetY = (int) (ev.getRawY() - ev.getY());
		firstVisiblePosition = getFirstVisiblePosition();
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Vibrator vibrator = (Vibrator) context1
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);// 长按震动
				dragSrcPosition = dragPosition = pointToPosition(downX, downY);

				if (dragPosition == AdapterView.INVALID_POSITION) {
					return false;
				}
				// getChildAt takes an index among the visible children, hence the subtraction of
				// the first visible position.
				ViewGroup itemView = (ViewGroup) getChildAt(dragPosition
						- firstVisiblePosition);
				dragPointX = dragPointX - itemView.getLeft();
				dragPointY = dragPointY - itemView.getTop();
				pointToPosition(dragPointX, dragPointY);
				itemView.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
				startDrag(bm, downX, downY);

				return false;
			}

		});
		return super.onInterceptTouchEvent(ev);
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			return prepareDrag(ev);
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Places the overlay so its left edge matches the row's on screen. With the list at screen x
	 * 20, a press at local x 50 on a row whose left is 0 gives dragPointX 50 and dragOffsetX 20,
	 * so windowParams.x = 50 - 50 + 20 = 20.
	 */
	public void startDrag(Bitmap bm, int x, int y) {
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.width = LayoutParams.WRAP_CONTENT;
		windowParams.height = LayoutParams.WRAP_CONTENT;

		// FLAG_NOT_TOUCHABLE lets touches pass through the overlay, so this list keeps getting the
		// move and up events that drive the drag.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	

	public void onDrag(int x, int y) {
		if (dragImageView != null) {
			dragImageView.setColorFilter(getResources().getColor(R.color.red));
			windowParams.alpha = 0.8f;

			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Intercepts only while an overlay exists; otherwise normal list scrolling and clicks
		// apply.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			int action = ev.getAction();
			int tempPosition = pointToPosition(dragPointX, dragPointY); // 借助当前的子项位置

			switch (action) {
			case MotionEvent.ACTION_UP:
				int upX = (int) ev.getX();
				int upY = (int) ev.getY();
				stopDrag();
				onDrop(upX, upY);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();

				onDrag(moveX, moveY);

			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void onDrop(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()
				|| (y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(
						getChildCount() - 1).getRight())) {
			dragPosition = getAdapter().getCount() - 1;
		}
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		// A release counts as a drop onto the player only when y is within the top half of the
		// first visible child. With rows 100 pixels tall, y must be 50 or less. The adapter must
		// be a DragListAdapter whose row has a non-null path.
		if (y <= getChildAt(0).getHeight() / 2) {
			System.out.println("\ufffd\ufffd\u02bc,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,y=" + y);
			String path = adapter.getItem(dragSrcPosition).get("path").toString();
			if (path != null) {
				Intent intent = new Intent();
				intent.setClass(context1, RemotePlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				bundle.putString("type", "music");
				intent.putExtras(bundle);
				context1.startActivity(intent);
			}

		}
	}

	/**
	 * Does nothing when no overlay exists. Because startDrag calls it first, at most one overlay
	 * is added at a time.
	 */
	public void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

}
