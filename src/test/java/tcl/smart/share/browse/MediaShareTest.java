/*
 * Runs media sharing end to end. browse(String) registers a storage volume and an accelerometer,
 * starts the hub, taps its first tile, and builds the Browse screen that was started. With a
 * TestTv running, the TV announces itself over UDP, the phone connects to its control port, and
 * the phone sends it frames telling it what to show. started() takes Intents from the shadow
 * application to build the next screen. shownOnTv() reads the frames TestTv queued and fetches the
 * advertised URL to compare bytes. LocalPlayersTest shares grid, listed, started and
 * browse(String).
 */
package tcl.smart.share.browse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.Host;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StorageVolumeBuilder;

import tcl.smart.connectapi.TestTv;
import tcl.smart.share.browse.picture.PictureShowActivity;

/** Media sharing from the hub's fileshare tile to the private test TV, by touch and by shaking the phone. */
@RunWith(RobolectricTestRunner.class)
public class MediaShareTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Set only by browse() with no arguments. It stays null in tests that use browse(TestTv.IP),
	 * so stop skips the close and the wait.
	 */
	private TestTv tv;

	@After
	public void stop() throws Exception {
		if (tv != null) {
			// the phone drops the TV here, not in the next test (the TV channel is static)
			tv.close();
			// Waits until the phone's DLNA status turns false after the TV is closed.
			Host.await(() -> !main.m_conobj.GetDlnaConnectStatus());
		}
		Host.stop();
	}

	/**
	 * The width varies per file, so two pictures encode to different bytes and the byte
	 * comparisons can tell them apart.
	 */
	private void picture(String name, int width) throws Exception {
		File file = new File(storage, "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The grid a Browse tab shows (folders, or the files of the opened folder). */
	static GridView grid(Activity browse, int tab) {
		ViewGroup content = (ViewGroup) browse.findViewById(tab);
		// Returns null while the tab's container is still empty, as it is until listing finishes.
		return content.getChildCount() == 0 ? null : (GridView) content.getChildAt(0);
	}

	static boolean listed(Activity browse, int tab) {
		// Used as a Host.await condition: the grid exists and its adapter is set.
		return grid(browse, tab) != null && grid(browse, tab).getAdapter() != null;
	}

	/** The next screen of this kind the app starts (within 20 s); others it started meanwhile are passed over. */
	static Intent started(Class<? extends Activity> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		Host.await(() -> {
			// Each getNextStartedActivity call removes an Intent, so a non-matching screen is
			// dropped for good. The loop stops at the first match and leaves later Intents for the
			// next call. For example, with queued [PictureShowActivity, RemotePlayer],
			// started(RemotePlayer.class) drops the first and returns the second.
			while (found[0] == null && shadowOf(app).peekNextStartedActivity() != null) {
				Intent intent = shadowOf(app).getNextStartedActivity();
				found[0] = intent.getComponent().getClassName().equals(screen.getName()) ? intent : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The TV was told to show a file of this kind (133) at a URL (134): what a GET of it gives. */
	private byte[] shownOnTv(String kind) throws Exception {
		// Other frames are skipped until a 133 frame arrives. A 5 s timeout gives null, which ends
		// the loop and makes the assertEquals fail.
		String frame = tv.frames.poll(5, TimeUnit.SECONDS);
		while (frame != null && !frame.startsWith("133>>")) {
			frame = tv.frames.poll(5, TimeUnit.SECONDS);
		}
		assertEquals("133>>" + kind, frame);
		String play = tv.frames.poll(5, TimeUnit.SECONDS);
		assertTrue(play, play.startsWith("134>>http://127.0.0.1:7983/"));
		try (InputStream in = new URL(play.substring(5)).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The phone (a storage volume, an accelerometer, Wi-Fi), the test TV and the hub; the user taps
	 * the fileshare tile at once, and Browse lists what the phone holds.
	 */
	private BrowseActivity browse() throws Exception {
		// The TV is up before the hub starts, so its announcements and answers are there from the
		// start.
		tv = new TestTv();
		return browse(TestTv.IP);
	}

	/** The same, with UDP discovery sent to broadcast. */
	static BrowseActivity browse(String broadcast) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File storage = Environment.getExternalStorageDirectory();
		// The volume makes storage listable, and the accelerometer is what shake detection listens
		// to.
		shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
				new StorageVolumeBuilder("sd", storage, "SD card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Host.start(true, broadcast);
		main hub = Robolectric.buildActivity(main.class).setup().get();
		// The hub's tiles are the first child of R.id.scr; tile 0 opens Browse.
		GridView tiles = (GridView) ((ViewGroup) hub.findViewById(R.id.scr)).getChildAt(0);
		tiles.performItemClick(tiles, 0, 0);
		return Robolectric.buildActivity(BrowseActivity.class, started(BrowseActivity.class)).setup().get();
	}

	private static void connected() throws Exception {
		// One second of looper time runs the main-thread timers that drive connecting; then the
		// test waits for the DLNA status.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.await(() -> main.m_conobj.GetDlnaConnectStatus());
	}

	@Test
	public void pictureChosenInBrowseIsShownOnTheTvAndSteppedThrough() throws Exception {
		picture("beach 1.png", 40);
		picture("beach 2.png", 50);
		BrowseActivity browse = browse();
		Host.await(() -> listed(browse, R.id.framelayoutpicturecontent));
		GridView folders = grid(browse, R.id.framelayoutpicturecontent);
		folders.performItemClick(folders, 0, 0);
		GridView pictures = grid(browse, R.id.framelayoutpicturecontent);
		assertEquals(2, pictures.getAdapter().getCount());
		// Expected bytes come from the paths in grid order, so the test needs no file order.
		byte[] first = Files.readAllBytes(new File((String) pictures.getAdapter().getItem(0)).toPath());
		byte[] second = Files.readAllBytes(new File((String) pictures.getAdapter().getItem(1)).toPath());
		pictures.performItemClick(pictures, 0, 0);
		Robolectric.buildActivity(PictureShowActivity.class, started(PictureShowActivity.class)).setup();
		connected();

		// the picture screen's push button, in its control popup
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.findViewById(R.id.menuitem_six) != null) {
				window.findViewById(R.id.menuitem_six).performClick();
			}
		}
		RemotePlayer player = Robolectric.buildActivity(RemotePlayer.class, started(RemotePlayer.class)).setup().get();
		assertArrayEquals(first, shownOnTv("Image"));
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(player.getString(R.string.pleasewait), shadowOf(waiting).getMessage());
		// the player polls the TV's state: playing closes the wait
		Host.await(() -> !waiting.isShowing());
		// turned to landscape, the player keeps the picture's controls and preview
		player.onConfigurationChanged(landscape(player));
		assertEquals(View.GONE, player.findViewById(R.id.seekbar).getVisibility());
		assertNotNull(((ImageView) player.findViewById(R.id.sendtotvImageView)).getDrawable());

		player.findViewById(R.id.next).performClick();
		assertArrayEquals(second, shownOnTv("Image"));
		player.findViewById(R.id.last).performClick();
		assertArrayEquals(first, shownOnTv("Image"));

		player.findViewById(R.id.playlist).performClick();
		// The playlist button sends a 129 frame with empty text to the TV.
		assertEquals("129>>", tv.frames.poll(5, TimeUnit.SECONDS));
	}

	private static Configuration landscape(Activity screen) {
		// A copy, so the activity's own configuration object stays unchanged.
		Configuration turned = new Configuration(screen.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		return turned;
	}

	@Test
	public void browseTurnedToLandscapeListsAgainUnderNamedTabs() throws Exception {
		picture("beach 1.png", 40);
		BrowseActivity browse = browse(TestTv.IP);
		Host.await(() -> listed(browse, R.id.framelayoutpicturecontent));
		browse.onConfigurationChanged(landscape(browse));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listed(browse, R.id.framelayoutpicturecontent));
		TabHost tabs = (TabHost) browse.findViewById(R.id.tabHost);
		// The tab indicator must still show the localized tab text after re-listing.
		View music = shadowOf(shadowOf(tabs).getSpecByTag("Music_Tab")).getIndicatorAsView();
		assertEquals(browse.getString(R.string.music), ((TextView) music.findViewById(R.id.tab_text)).getText().toString());
	}

	@Test
	public void dragOfAFolderCancelledByTheParentDropsNothing() throws Exception {
		picture("beach 1.png", 40);
		BrowseActivity browse = browse(TestTv.IP);
		Host.await(() -> listed(browse, R.id.framelayoutpicturecontent));
		shadowOf(Looper.getMainLooper()).idle();
		DragGridView folders = (DragGridView) grid(browse, R.id.framelayoutpicturecontent);
		View item = folders.getChildAt(0);
		View image = item.findViewById(R.id.item_image);
		int x = item.getLeft() + image.getLeft() + image.getWidth() / 2;
		int y = item.getTop() + image.getTop() + image.getHeight() / 2;
		int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
		// The DOWN event records the touch point over the folder image, and the long click then
		// lifts a drag image into one extra window.
		folders.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		folders.getOnItemLongClickListener().onItemLongClick(folders, item, 0, 0);
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());
		folders.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
		// Drains the screens started so far, so the final check sees only what the UP event
		// starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens started before the drag
		}
		// a later lift at the top of the grid is no drop that plays the folder
		folders.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 1, 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The phone's media store, keeping each cursor it hands out. */
	public static class Store extends LocalPlayersTest.Media {
		/**
		 * Static, so cursors collect across calls in the same JVM; this test checks the three its
		 * lookups make.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor rows = super.query(uri, projection, selection, args, order);
			cursors.add(rows);
			return rows;
		}
	}

	@Test
	public void albumArtAndVideoPreviewLookUpsCloseTheirCursors() throws Exception {
		LocalPlayersTest.Media.song = new Object[] { "song", 3000, "Singer", 1, "song.mp3", "/sdcard/song.mp3", 1 };
		Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
		BrowseActivity.getArtAlbum(app, "/sdcard/song.mp3");
		BrowseActivity.getArtAlbum(app, "/sdcard/other.mp3");
		BrowseActivity.getVideoPreview(app, "/sdcard/clip.mp4");
		// All three lookups query once each: the matching song, a song with no row, and a video,
		// which gets an empty cursor. Each cursor must be closed, including the empty ones.
		assertEquals(3, Store.cursors.size());
		for (Cursor rows : Store.cursors) {
			assertTrue(rows.isClosed());
		}
	}

	@Test
	public void folderPreviewsSkipAFolderThatIsGone() throws Exception {
		picture("beach 1.png", 40);
		Map<String, String> folders = new HashMap<String, String>();
		folders.put(new File(storage, "DCIM/Camera").getPath(), "Camera");
		folders.put(new File(storage, "DCIM/Gone").getPath(), "Gone");
		// getfilemap must return without throwing when a listed folder does not exist. It yields
		// one entry per folder given: two here.
		List<FileMap> previews = new PicFileMap().getfilemap(folders);
		assertEquals(2, previews.size());
	}

	private static GridView videoFolders(BrowseActivity browse) throws Exception {
		((TabHost) browse.findViewById(R.id.tabHost)).setCurrentTab(2);
		Host.await(() -> listed(browse, R.id.framelayoutvideocontent));
		return grid(browse, R.id.framelayoutvideocontent);
	}

	@Test
	public void shakeInAVideoFolderPushesItsVideoToTheTv() throws Exception {
		File clip = new File(storage, "Movies/clip.mp4");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), "mp4 bytes".getBytes("UTF-8"));
		// The first Browse only brings up the hub with the TV. Once connected, the hub starts
		// Browse again, and that second screen is the one shaken.
		videoFolders(browse());
		// once the TV is connected the hub opens media sharing again: the second screen lists too
		connected();
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, started(BrowseActivity.class)).setup()
				.windowFocusChanged(true).get();
		GridView folders = videoFolders(browse);
		folders.performItemClick(folders, 0, 0);

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Two accelerometer readings whose x value jumps from 0 to 16, with gravity on z, must
		// count as a shake that pushes the open folder's video.
		for (float x : new float[] { 0f, 16f }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0f, 9.8f })
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		Intent push = started(RemotePlayer.class);
		assertEquals(clip.getAbsolutePath(), push.getStringExtra("path"));
		RemotePlayer player = Robolectric.buildActivity(RemotePlayer.class, push).setup().get();
		// The bytes served for the video must match the file's content exactly.
		assertEquals("mp4 bytes", new String(shownOnTv("Video"), "UTF-8"));
		player.findViewById(R.id.playlist).performClick();
	}
}
