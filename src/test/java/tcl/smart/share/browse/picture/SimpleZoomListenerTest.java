/*
 * Draws an ImageZoomView into a bitmap under Robolectric's native graphics and feeds
 * SimpleZoomListener synthetic touches. The view and the listener share one ZoomState, so a pinch
 * changes the zoom and a one-finger drag changes the pan. Each change is checked in the state and
 * in the pixels the view draws.
 */
package tcl.smart.share.browse.picture;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleZoomListenerTest {
	private ImageZoomView view;
	private SimpleZoomListener listener;

	/** A touch with one point per pair of coordinates. */
	private void touch(int action, float... xy) {
		// One pointer per x,y pair; integer division drops a trailing odd value.
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			// Pointer ids run 0..n-1, the same as the pointer indices.
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The times, meta state, button state, device, edge flags, source and flags are all 0, and
		// both precisions are 1. The listener is called directly, not through the view's touch
		// dispatch.
		listener.onTouch(view, MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private int pixel(int x, int y) {
		// A fresh 100x100 canvas matches the 100x100 layout set in the test, so a pixel here is a
		// view coordinate.
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown.getPixel(x, y);
	}

	@Test
	public void pinchZoomsAndDragPansWhatTheViewDraws() {
		view = new ImageZoomView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 100, 100);
		// The picture fills the view: red everywhere except a blue square covering x and y 40..59.
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		for (int x = 40; x < 60; x++) {
			for (int y = 40; y < 60; y++) {
				picture.setPixel(x, y, Color.BLUE);
			}
		}
		ZoomState state = new ZoomState();
		view.setZoomState(state);
		view.setImage(picture);
		listener = new SimpleZoomListener();
		listener.setZoomState(state);
		// At the initial zoom, view x 35 lies left of the blue square.
		assertEquals(Color.RED, pixel(35, 50));

		touch(MotionEvent.ACTION_DOWN, 40, 50);
		// The pointer index 1 goes into the action's index bits, so this is the second finger
		// going down, 20 px to the right of the first.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 50, 60, 50);
		// The gap between the fingers grows from 20 to 40 px; the zoom of 2 expected below is that
		// ratio.
		touch(MotionEvent.ACTION_MOVE, 30, 50, 70, 50);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50, 70, 50);
		touch(MotionEvent.ACTION_UP, 30, 50);
		assertEquals(2f, state.getZoom(), 0.001f);
		// Zoomed 2x about the centre, view x 35 shows picture x 50 + (35 - 50) / 2 = 42.5, which
		// is inside the blue square.
		assertEquals(Color.BLUE, pixel(35, 50));

		// A 50 px drag to the left at zoom 2 moves the pan by 50 / (100 * 2) = 0.25, from 0.5 to
		// 0.75.
		touch(MotionEvent.ACTION_DOWN, 80, 50);
		touch(MotionEvent.ACTION_MOVE, 30, 50);
		touch(MotionEvent.ACTION_UP, 30, 50);
		assertEquals(0.75f, state.getPanX(), 0.001f);
		assertEquals(0.5f, state.getPanY(), 0.001f);
		// The view's centre now shows picture x 75, outside the blue square, so it is red.
		assertEquals(Color.RED, pixel(50, 50));
	}
}
