package com.ralsadex.multiscreen.somatosensorycontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralsadex.multiscreen.somatosensorycontrol.client.ClientInteraction;
import com.ralsadex.multiscreen.somatosensorycontrol.client.TouchDataExchangeThread;
import com.ralsadex.multiscreen.somatosensorycontrol.handlerdata.MouseAndTouchPadGestureDetector;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A touch record goes to the TV's touch port as one line and the TV's answer comes back to the screen. */
@RunWith(RobolectricTestRunner.class)
public class TouchChannelTest {
	@Test
	public void touchRecordReachesTheTvAndItsAnswerComesBack() throws Exception {
		// The socket is bound before the thread starts so its connect finds a listener, and the 5
		// s timeout makes accept fail instead of hanging.
		try (ServerSocket server = new ServerSocket()) {
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), Constant.Socket.TOUCH_PORT));
			server.setSoTimeout(5000);
			final List<Message> screen = new ArrayList<Message>();
			// Message.obtain(msg) keeps a copy, since the looper recycles the original once
			// handleMessage returns.
			Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) { screen.add(Message.obtain(msg)); }
			};
			TouchDataExchangeThread thread = new TouchDataExchangeThread();
			thread.setHandler(handler);
			thread.setClientInteraction(new ClientInteraction("127.0.0.2", Constant.Socket.TOUCH_PORT));
			thread.start();
			try (Socket tv = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(tv.getInputStream()));
				thread.setKey("1205$12110$");
				// readLine blocks until the thread has written the record followed by a line
				// terminator.
				assertEquals("1205$12110$", in.readLine());
				new PrintWriter(tv.getOutputStream(), true).println("OK");
				// Robolectric's main looper runs queued messages only when idled, so this loop
				// idles it every 20 ms until two messages have arrived or 3 seconds pass.
				long end = System.currentTimeMillis() + 3000;
				while (screen.size() < 2 && System.currentTimeMillis() < end) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			// The loop is switched off before the asserts, so a failing assert does not leave the
			// thread running.
			thread.setThreadSwitch(false);
			// The heartbeat message comes first; the second message carries the TV's reply under
			// the "backKey" extra.
			assertEquals(Constant.Handler.TOUCH_HEART_SENDING, screen.get(0).what);
			assertEquals(Constant.Handler.BACK_STRING, screen.get(1).what);
			assertEquals("OK", screen.get(1).getData().getString("backKey"));
		}
	}

	/** A touch event with one pointer per x, y pair. */
	private static MotionEvent touch(int action, float... xy) {
		// xy holds x, y pairs, so half its length is the pointer count, and an odd trailing value
		// is ignored.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both 0, x and y precision are 1, and the remaining fields
		// are 0.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger moves the pointer as far as it went, however fast its moves come and whichever finger of two stays. */
	@Test
	public void padMovesThePointerAsFarAsTheFinger() {
		final List<String> sent = new ArrayList<String>();
		// Overriding setKey collects each record in sent instead of writing it to a socket; this
		// thread is never started.
		TouchDataExchangeThread thread = new TouchDataExchangeThread() {
			public void setKey(String key) { sent.add(key); }
		};
		LinearLayout area = new LinearLayout(RuntimeEnvironment.getApplication());
		// Lays the view out as 100 by 100 so its bounds match the sizes given to the detector.
		area.layout(0, 0, 100, 100);
		MouseAndTouchPadGestureDetector pad = new MouseAndTouchPadGestureDetector(area, 100, 100);
		pad.setThread(thread);

		// three moves of 10 px, the second within 10 ms of the first: the pointer goes 30 px
		pad.onTouch(area, touch(MotionEvent.ACTION_DOWN, 10, 10));
		pad.onTouch(area, touch(MotionEvent.ACTION_MOVE, 20, 10));
		pad.onTouch(area, touch(MotionEvent.ACTION_MOVE, 30, 10));
		// Advances Robolectric's clock by 20 ms, so the last move comes after a gap while the
		// earlier moves came at the same instant.
		SystemClock.sleep(20);
		pad.onTouch(area, touch(MotionEvent.ACTION_MOVE, 40, 10));
		pad.onTouch(area, touch(MotionEvent.ACTION_UP, 40, 10));
		// The list comparison also fails if the up event sends any further record.
		assertEquals(Arrays.asList("12010$1210$", "12020$1210$"), sent);

		// two fingers down, the first lifted: the next move starts where the second one is
		pad.onTouch(area, touch(MotionEvent.ACTION_DOWN, 10, 10));
		// The pointer index 1 is shifted into the action's index bits, so this is the second
		// finger going down, at 80, 80.
		pad.onTouch(area, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 80, 80));
		// With no index bits the lifted pointer is index 0, the first finger, so the finger at 80,
		// 80 stays down.
		pad.onTouch(area, touch(MotionEvent.ACTION_POINTER_UP, 10, 10, 80, 80));
		SystemClock.sleep(20);
		// The staying finger moves from 80 to 85 in x, and only the last record sent is checked.
		pad.onTouch(area, touch(MotionEvent.ACTION_MOVE, 85, 80));
		assertEquals("1205$1210$", sent.get(sent.size() - 1));
	}
}
