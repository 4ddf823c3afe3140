/*
 * Turns long presses on grid items into a floating drag image that can be dropped on the top band
 * of the grid to open RemotePlayer. Each ACTION_DOWN seen in onInterceptTouchEvent records the
 * touch point and installs a long-click listener; that listener, if the press lies on the item's
 * image, snapshots the item and adds it as an overlay window. While the overlay exists
 * onTouchEvent moves it on ACTION_MOVE, removes it on ACTION_CANCEL, and on ACTION_UP removes it
 * and calls onDrop, which reads BrowseActivity's current tab and worklayer to build the launch.
 */
package tcl.smart.share.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralsadex.nscreen.R;

public class DragGridView extends GridView {

	private boolean issendnow = false;

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	private Context context1;
	private WindowManager.LayoutParams windowParams;
	private WindowManager windowManager;
	private ImageView dragImageView;
	/**
	 * Grid-local (x, y) and screen (rx, ry) coordinates of the last ACTION_DOWN; the long-click
	 * listener reads these later.
	 */
	private int rx, ry;
	private Handler hdle;
	private int x, y;
	/**
	 * dragSrcPosition stays the item the drag started on and decides what onDrop launches;
	 * dragPosition follows the finger during the drag.
	 */
	private int dragSrcPosition;
	private int dragPosition;

	/**
	 * dragPoint is the touch point inside the grabbed item; dragOffset converts grid-local
	 * coordinates to screen coordinates.
	 */
	private int dragPointX;
	private int dragPointY;
	private int dragOffsetX;
	private int dragOffsetY;

	private int upScrollBounce;
	private int downScrollBounce;

	private int FirstVisiblePosition;
	private int scaledTouchSlop;

	public DragGridView(Context context, AttributeSet attrs) {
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
	 * Records the touch point and re-registers the long-click listener on
	 * each ACTION_DOWN; the listener later reads these coordinates.
	 */
	public boolean prepareDrag(MotionEvent ev) {
		x = (int) ev.getX();
		y = (int) ev.getY();
		rx = (int) ev.getRawX();
		ry = (int) ev.getRawY();

		// 长按事件监听
		FirstVisiblePosition = getFirstVisiblePosition();
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			// 长按触发事件
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int position, long id) {
				((Vibrator) context1.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
				// Both positions start at the item under the ACTION_DOWN point; a miss returns
				// false without starting a drag.
				dragPosition = dragSrcPosition = pointToPosition(x, y);
				if (dragPosition == AdapterView.INVALID_POSITION) {
					return false;
				}

				// Adapter positions become child indexes by subtracting the first visible position
				// captured at ACTION_DOWN.
				ViewGroup item = (ViewGroup) getChildAt(dragPosition
						- FirstVisiblePosition);
				// Example: a touch at local x 150 on an item whose left is 100 gives dragPointX
				// 50; with raw x 170 the offset is 20, so startDrag places the overlay at 150 - 50
				// + 20 = 120, the item's left edge on screen.
				dragPointX = x - item.getLeft();
				dragPointY = y - item.getTop();
				dragOffsetX = rx - x;
				dragOffsetY = ry - y;

				View dragger = item.findViewById(R.id.item_image);

				// The drag starts only when the grab point lies strictly inside the item_image
				// bounds, with 20 extra pixels allowed below them; a press elsewhere on the item
				// only vibrates.
				if (dragger != null && dragPointX > dragger.getLeft()
						&& dragPointX < dragger.getRight()
						&& dragPointY > dragger.getTop()
						&& dragPointY < (dragger.getBottom() + 20)) {
					upScrollBounce = Math.min(y - scaledTouchSlop,
							getHeight() / 4);

					downScrollBounce = Math.max(y + scaledTouchSlop,
							getHeight() * 3 / 4);

					// The item's drawing cache supplies the bitmap shown as the floating image.
					item.setDrawingCacheEnabled(true);
					Bitmap bm = Bitmap
							.createBitmap(item.getDrawingCache());
					startDrag(bm, x, y);

				}
				// Returning false in every path leaves the long press unconsumed.
				return false;
			}
		});
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			return prepareDrag(ev);

		return super.onInterceptTouchEvent(ev);
	}

	public void startDrag(Bitmap bm, int x, int y) {
		// Removes any earlier overlay first, so at most one floating image is attached at a time.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The overlay neither takes focus nor receives touches, so move events keep reaching this
		// grid; FLAG_LAYOUT_IN_SCREEN lets x and y be screen positions matching the raw offsets.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	public void onDrag(int x, int y) {

		if (dragImageView != null) {

			// Each move redraws the overlay at 80% opacity, keeping the finger on the same point
			// of the image.
			windowParams.alpha = 0.8f;
			windowParams.x = x - dragPointX + dragOffsetX;

			windowParams.y = y - dragPointY + dragOffsetY;

			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		// Moves over gaps keep the last valid position instead of clearing it.
		int tempPosition = pointToPosition(x, y);

		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int upX, upY, moveX, moveY;
		// While an overlay exists the grid consumes all touch events itself, so normal scrolling
		// and clicks stop until ACTION_UP or ACTION_CANCEL.
		if ((dragImageView != null) && (dragPosition != INVALID_POSITION)) {
			int action = ev.getAction();
			switch (action) {

			case MotionEvent.ACTION_UP:
				// The overlay is removed before onDrop runs, so the grid handles following touches
				// normally again.
				stopDrag();
				upX = (int) ev.getX();
				upY = (int) ev.getY();
				onDrop(upX, upY);
				break;

			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				onDrag(moveX, moveY);
				break;

			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;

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
		// Above the first visible child dragPosition becomes 0; below the last visible child, or
		// right of it on its row, it becomes the adapter's last index.
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()
				|| (y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(
						getChildCount() - 1).getRight())) {

			dragPosition = getAdapter().getCount() - 1;
		}

		// A drop counts only when y is at most half a cell's height from the grid's top; with
		// 200-pixel cells that means y up to 100, and negative y above the grid also qualifies.
		// The path sent is the drag source item's, not the item under the drop point.
		if (y <= getChildAt(0).getHeight() / 2) {

			int tab_id = BrowseActivity.tabHost.getCurrentTab();
			String button_path, button_type;
			// When worklayer is 0 the adapter is cast to ImageAdapter and the type gets a _folder
			// suffix; otherwise it is cast to LoadBitbmpAdapter. Tab 0 maps to picture, tab 1 to
			// music and any other tab to movie.
			if (BrowseActivity.worklayer == 0){
				ImageAdapter adapter = (ImageAdapter) getAdapter();
				button_path = (String) adapter.getItem(dragSrcPosition);
				if(tab_id == 0)
					button_type="picture_folder";
				else if(tab_id==1)
					button_type="music_folder";
				else
					button_type="movie_folder";
			}
			else{
				LoadBitbmpAdapter Bmp_adapter = (LoadBitbmpAdapter) getAdapter();
				button_path = (String) Bmp_adapter.getItem(dragSrcPosition);
				if(tab_id == 0)
					button_type="picture";
				else if(tab_id==1)
					button_type="music";
				else
					button_type="movie";
					
			}
			// RemotePlayer receives the path and type strings as the extras "path" and "type".
			if(button_path != null){
				Intent it = new Intent();
				it.setClass(context1, RemotePlayer.class);
				Bundle b = new Bundle();
				b.putString("path", button_path);
				b.putString("type", button_type);
				it.putExtras(b);
				context1.startActivity(it);
			}
		}

	}

	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

}
