/*
 * Each pass of the walk builds the activity named by the next intent the application recorded, so
 * the chain is followed in the order the app starts its screens and ends at main. Screenshots go
 * through frame(), which draws the decor view into a bitmap, and show() adds the visible texts and
 * a numbered file name. No TestTv is created in this class, so the final status line depends on
 * what answers discovery at 127.0.0.2.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.multiscreen.guide.WhatsNewActivity;
import com.ralsadex.nscreen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would (README "Start the app"), not a test: boots the launcher with the
 * host set up, follows the screens it starts (pressing the guide's start button after paging through),
 * prints each screen's texts, writes target/screens/NN-Name.png, then waits up to 40 s on main for a
 * TV. Its lines start with "app:".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Counts the saved screens across the run. It is incremented before formatting, so the first
	 * file is numbered 01.
	 */
	private int shots;

	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void start() throws Exception {
		Host.start(true, "127.0.0.2");
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		while (true) {
			if (screen instanceof WhatsNewActivity) {
				ScrollLayout pages = (ScrollLayout) screen.findViewById(R.id.ScrollLayout);
				// Starts at page 1 because page 0 is already showing. After each snap the looper
				// runs for a second and a frame is drawn, since drawing is what moves the page on.
				for (int i = 1; i < pages.getChildCount(); i++) {
					pages.snapToScreen(i);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					frame(screen);
				}
			}
			show(screen);
			if (screen instanceof main) {
				break;
			}
			if (screen instanceof WhatsNewActivity) {
				screen.findViewById(R.id.startBtn4).performClick();
			}
			// A second of looper time lets delayed starts, such as the splash's, fire before the
			// next intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		TextView tv = (TextView) screen.findViewById(R.id.connect_name);
		// Polls up to 80 times, 500 ms apart, 40 s in all, running main-thread posts each time,
		// until the name view is shown.
		for (int i = 0; i < 80 && !tv.isShown(); i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("app: status bar: " + (tv.isShown() ? "connected to " + tv.getText() : "no TV connected"));
		show(screen);
	}

	private void show(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		texts(decor, texts);
		String name = screen.getClass().getSimpleName();
		System.out.println("app: " + screen.getClass().getName() + ": " + texts);
		Bitmap shot = frame(screen);
		// With shots at 3 and the hub on screen, the file is target/screens/03-main.png. The path
		// is relative to the working directory.
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("app:   -> " + file);
	}

	/** Draws the window as the screen would; drawing also moves a scrolling page on. */
	private static Bitmap frame(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. The NATIVE graphics mode on the class
		// is what makes drawing produce real pixels.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		return shot;
	}

	private static void texts(View view, List<String> texts) {
		// Collects depth-first and skips hidden or empty text views. Buttons count too, since
		// Button extends TextView.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
