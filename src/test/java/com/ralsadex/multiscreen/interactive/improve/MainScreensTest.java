/*
 * Drives the hub's screens through Robolectric with Wi-Fi up and the app's services bindable,
 * which each test gets from Host.start and gives back through Host.stop. A screen is followed by
 * taking the next started intent from the application, checking its target class and building that
 * activity, so each check uses up one start, in order. The menu is tested by opening
 * translucentButton for a result and passing its result code back to the hub. The grid is read
 * through the ItemText entries of its adapter.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsadex.multiscreen.guide.WhatsNewActivity;
import com.ralsadex.nscreen.R;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.TestTv;

/** The hub's jobs from launch: splash, first-run guide, grid, menu, and the companion app tile. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Every test starts with Wi-Fi connected. Host.stop in the teardown gets no screens, so it
	 * only idles the main looper, clears the shared ConnectObj and the share counter, and destroys
	 * the two services.
	 */
	@Before
	public void host() throws Exception {
		Host.start(true, TestTv.IP);
	}

	@After
	public void stop() {
		Host.stop();
	}

	/**
	 * Reads the application's record of started activities, which includes starts made by any
	 * screen. Each call takes one intent, and the call gives null once none are left, as the guide
	 * check below relies on.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fails if the intent targets another class, then runs the new activity through setup, up to
	 * visible.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static GridView grid(main hub) {
		return (GridView) ((ViewGroup) hub.findViewById(R.id.scr)).getChildAt(0);
	}

	private String[] labels(main hub) {
		GridView grid = grid(hub);
		String[] labels = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++) {
			// Each tile's adapter item is a map, and its ItemText entry holds the label text
			// compared below.
			labels[i] = ((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText").toString();
		}
		return labels;
	}

	/**
	 * The four-tile grid expected on first run, in this order. The companion test expects a fifth
	 * tile at index 4.
	 */
	private String[] basic() {
		return new String[] { app.getString(R.string.app_name_fileshare), app.getString(R.string.app_name_controller),
				app.getString(R.string.connect_setup), app.getString(R.string.app_name_qrcode) };
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheGridAndLaterStraightToIt() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advancing the main looper by a second is what lets the splash finish and start the
		// guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(welcome.isFinishing());
		WhatsNewActivity guide = open(WhatsNewActivity.class, started());
		// A guide opened on first run carries installrun 1. The default of 0 would mean the extra
		// was missing.
		assertEquals(1, guide.getIntent().getShortExtra("installrun", (short) 0));
		View start = guide.findViewById(R.id.startBtn4);
		assertEquals(View.INVISIBLE, start.getVisibility());
		ScrollLayout pages = (ScrollLayout) guide.findViewById(R.id.ScrollLayout);
		// The start button stays hidden until the last page is reached, and snapping there shows
		// it.
		pages.snapToScreen(pages.getChildCount() - 1);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.isFinishing());
		main hub = open(main.class, started());
		assertArrayEquals(basic(), labels(hub));

		// Launched a second time in the same test, after the guide has been finished once, the
		// splash goes straight to the hub.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(main.class.getName(), started().getComponent().getClassName());
	}

	/** Opens the menu from the hub, presses one of its buttons and hands the result back to the hub. */
	private void choose(main hub, int button) {
		hub.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The menu is opened for a result with request code 0. The same start also sits in the
		// application's list, which started() reads next.
		assertEquals(0, shadowOf(hub).getNextStartedActivityForResult().requestCode);
		Intent menu = started();
		translucentButton bar = open(translucentButton.class, menu);
		bar.findViewById(button).performClick();
		assertTrue(bar.isFinishing());
		// Passes back the code the pressed button set, as if the menu had returned. The idle lets
		// the hub's reaction, a dialog or a start, happen before the caller checks it.
		shadowOf(hub).receiveResult(menu, shadowOf(bar).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuShowsAboutOpensTheGuideAndExits() {
		ActivityController<main> screen = Robolectric.buildActivity(main.class).setup();
		main hub = screen.get();

		choose(hub, R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.versionCode)).getText().toString());
		about.dismiss();

		choose(hub, R.id.menu_guide);
		WhatsNewActivity guide = open(WhatsNewActivity.class, started());
		guide.findViewById(R.id.startBtn4).performClick();
		assertTrue(guide.isFinishing());
		// Finishing the guide opened from the menu starts nothing, whereas the first-run guide
		// started the hub.
		assertNull(started());

		choose(hub, R.id.menu_exit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quick_ok), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent exit = started();
		assertEquals(main.class.getName(), exit.getComponent().getClassName());
		// Exit asks first, then restarts the hub with FLAG_ACTIVITY_CLEAR_TOP while finishing this
		// one. Masking the bit allows other flags to be set as well.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(hub.isFinishing());

		// launched again while the app lives: the new hub's TV list (menu 1) still reaches the service
		screen.destroy();
		// The second hub's TV list shows the search layout. ConnectAndShareTest shows that layout
		// hidden when Wi-Fi is off.
		main again = Robolectric.buildActivity(main.class).setup().get();
		choose(again, R.id.menu_connect);
		ActivityController<ConnectActivity> list = Robolectric.buildActivity(ConnectActivity.class, started()).setup();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.SearchLayout).getVisibility());
		// Destroyed here because Host.stop in the teardown is given no screens.
		list.destroy();
	}

	@Test
	public void companionTileShowsForItsTvsAndInstallsTheBundledApp() throws Exception {
		// Written before the hub is created, because the grid is checked right after setup. With
		// MT51_THOMSON the grid gains a fifth tile at index 4.
		app.getSharedPreferences("lastDev", 0).edit()
				.putInt("TvType", ApolloService.TV_TYPE.MT51_THOMSON.ordinal()).commit();
		main hub = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(app.getString(R.string.app_name_ipepg), labels(hub)[4]);

		// Tapping the fifth tile copies IPEPG.apk into the files folder and starts an install
		// through an ACTION_VIEW of that file's URI.
		grid(hub).performItemClick(null, 4, 4);
		Intent install = started();
		File apk = new File(app.getFilesDir(), "IPEPG.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getData().toString());
		// The copy is checked only by size, against available() on a freshly opened asset stream.
		assertEquals(app.getAssets().open("IPEPG.apk").available(), apk.length());

		// another type, but a name the tile is also for; the hub rebuilds its grid on a type change
		app.getSharedPreferences("lastDev", 0).edit().putInt("TvType", ApolloService.TV_TYPE.RT49.ordinal())
				.putString("DevName", "Hall-NT667_EU").commit();
		app.sendBroadcast(new Intent("different.tvtype"));
		// Idling delivers the broadcast before the count is read. Five labels means the companion
		// tile survived the rebuild.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, labels(hub).length);
	}
}
