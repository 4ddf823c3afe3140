package tcl.smart.share.browse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.TabHost;

import com.ralsadex.multiscreen.interactive.improve.Host;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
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
	private TestTv tv;

	@After
	public void stop() throws Exception {
		if (tv != null) {
			// the phone drops the TV here, not in the next test (the TV channel is static)
			tv.close();
			Host.await(() -> !main.m_conobj.GetDlnaConnectStatus());
		}
		Host.stop();
	}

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
		return content.getChildCount() == 0 ? null : (GridView) content.getChildAt(0);
	}

	static boolean listed(Activity browse, int tab) {
		return grid(browse, tab) != null && grid(browse, tab).getAdapter() != null;
	}

	/** The next screen of this kind the app starts (within 20 s); others it started meanwhile are passed over. */
	static Intent started(Class<? extends Activity> screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		Host.await(() -> {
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
		tv = new TestTv();
		return browse(TestTv.IP);
	}

	/** The same, with UDP discovery sent to broadcast. */
	static BrowseActivity browse(String broadcast) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File storage = Environment.getExternalStorageDirectory();
		shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
				new StorageVolumeBuilder("sd", storage, "SD card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Host.start(true, broadcast);
		main hub = Robolectric.buildActivity(main.class).setup().get();
		GridView tiles = (GridView) ((ViewGroup) hub.findViewById(R.id.scr)).getChildAt(0);
		tiles.performItemClick(tiles, 0, 0);
		return Robolectric.buildActivity(BrowseActivity.class, started(BrowseActivity.class)).setup().get();
	}

	private static void connected() throws Exception {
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

		player.findViewById(R.id.next).performClick();
		assertArrayEquals(second, shownOnTv("Image"));
		player.findViewById(R.id.last).performClick();
		assertArrayEquals(first, shownOnTv("Image"));

		player.findViewById(R.id.playlist).performClick();
		assertEquals("129>>", tv.frames.poll(5, TimeUnit.SECONDS));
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
		videoFolders(browse());
		// once the TV is connected the hub opens media sharing again: the second screen lists too
		connected();
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, started(BrowseActivity.class)).setup()
				.windowFocusChanged(true).get();
		GridView folders = videoFolders(browse);
		folders.performItemClick(folders, 0, 0);

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		for (float x : new float[] { 0f, 16f }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0f, 9.8f })
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		Intent push = started(RemotePlayer.class);
		assertEquals(clip.getAbsolutePath(), push.getStringExtra("path"));
		RemotePlayer player = Robolectric.buildActivity(RemotePlayer.class, push).setup().get();
		assertEquals("mp4 bytes", new String(shownOnTv("Video"), "UTF-8"));
		player.findViewById(R.id.playlist).performClick();
	}
}
