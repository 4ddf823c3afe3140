/*
 * Drives the phone's own picture viewer, music list, music player and video player under
 * Robolectric with native graphics, reaching each one from Browse through MediaShareTest's
 * helpers. Files are written into external storage, and the Media provider stands in for the media
 * store's song row. Each screen is then built from the Intent the app fired. Results are checked
 * by drawing views into bitmaps and reading pixels, by counting window roots for popups and drag
 * images, and through ShadowMediaPlayer's data source and state. Browse is pointed at TestTv.IP,
 * but no TestTv runs here, so nothing answers.
 */
package tcl.smart.share.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tcl.smart.share.browse.MediaShareTest.browse;
import static tcl.smart.share.browse.MediaShareTest.grid;
import static tcl.smart.share.browse.MediaShareTest.listed;
import static tcl.smart.share.browse.MediaShareTest.started;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.VideoView;

import com.ralsadex.multiscreen.interactive.improve.Host;
import com.ralsadex.nscreen.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import tcl.smart.connectapi.TestTv;
import tcl.smart.share.browse.music.DragListAdapter;
import tcl.smart.share.browse.music.DragListView;
import tcl.smart.share.browse.music.GetmusicList;
import tcl.smart.share.browse.music.MyListView3;
import tcl.smart.share.browse.music.Serialmilist;
import tcl.smart.share.browse.music.SoundView;
import tcl.smart.share.browse.music.musicplayer;
import tcl.smart.share.browse.picture.ImageManager;
import tcl.smart.share.browse.picture.PictureShowActivity;
import tcl.smart.share.browse.video.VideoPlayerActivity;

/** The phone's own viewer and players, opened from the hub's fileshare tile through Browse. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalPlayersTest {
	/**
	 * Browse lists media found under this directory because browse() registers it as a mounted
	 * storage volume.
	 */
	private final File storage = Environment.getExternalStorageDirectory();

	@After
	public void stop() {
		// Pairs with the Host.start done inside browse(String), so the next test starts its own
		// hub.
		Host.stop();
	}

	/**
	 * Parent folders are created first. The bytes replace any earlier content, and callers may
	 * write the file again through a stream.
	 */
	private File file(String path, byte[] bytes) throws Exception {
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * The view must already be laid out, because createBitmap throws for a zero width or height.
	 * The view is redrawn on every call, so the result reflects its current state.
	 */
	private static Bitmap shot(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot;
	}

	/**
	 * Returns ARGB; 0 is fully transparent, meaning nothing was drawn there.
	 */
	private static int pixel(View view, int x, int y) {
		return shot(view).getPixel(x, y);
	}

	/**
	 * Counts only exact opaque yellow pixels, so anti-aliased edges do not count but the solid
	 * strokes of a yellow text line do.
	 */
	private static boolean yellow(View view) {
		Bitmap shown = shot(view);
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		return Arrays.stream(pixels).anyMatch(p -> p == Color.YELLOW);
	}

	@Test
	public void pictureTappedInBrowseIsShownDraggedAndSlidOnToTheNext() throws Exception {
		for (String name : new String[] { "red.png", "blue.png" }) {
			// file() creates an empty file and its folder, and the stream then overwrites it with
			// a 40x30 PNG in one colour.
			try (FileOutputStream out = new FileOutputStream(file("DCIM/Camera/" + name, new byte[0]))) {
				Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
				picture.eraseColor(name.startsWith("red") ? Color.RED : Color.BLUE);
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		BrowseActivity browse = browse(TestTv.IP);
		Host.await(() -> listed(browse, R.id.framelayoutpicturecontent));
		GridView folders = grid(browse, R.id.framelayoutpicturecontent);
		folders.performItemClick(folders, 0, 0);
		GridView pictures = grid(browse, R.id.framelayoutpicturecontent);
		String tapped = (String) pictures.getAdapter().getItem(0);
		String other = (String) pictures.getAdapter().getItem(1);
		// The grid order is not assumed; the expected colour comes from the path that was actually
		// tapped.
		int color = tapped.endsWith("red.png") ? Color.RED : Color.BLUE;
		pictures.performItemClick(pictures, 0, 0);
		PictureShowActivity show = Robolectric.buildActivity(PictureShowActivity.class, started(PictureShowActivity.class))
				.setup().get();

		View zoom = show.findViewById(R.id.zoomView);
		int x = zoom.getWidth() / 2, y = zoom.getHeight() / 2;
		Host.await(() -> pixel(zoom, x, y) == color);
		// the picture fits the width, so below it the view is empty until a drag moves it down
		int below = y + zoom.getWidth() * 3 / 8 + 20;
		assertEquals(0, pixel(zoom, x, below));
		// Dragging down 150 px moves the lower edge from y + 120 to y + 270 (for W = 320), so the
		// probe point is now covered by the picture's colour.
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 150, 0));
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + 150, 0));
		assertEquals(color, pixel(zoom, x, below));

		PictureShowActivity.controlView.findViewById(R.id.menuitem_five).performClick();
		// The 1600 ms of main-looper time let the slide show advance once, so the centre shows the
		// other picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(color == Color.RED ? Color.BLUE : Color.RED, pixel(zoom, x, y));
		// the push button sends the picture the slide show is on
		PictureShowActivity.controlView.findViewById(R.id.menuitem_six).performClick();
		assertEquals(other, started(RemotePlayer.class).getStringExtra("path"));
	}

	@Test
	public void pictureThatDoesNotDecodeLeavesTheViewerFreeingTheNextOnes() throws Exception {
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			try (FileOutputStream out = new FileOutputStream(file("DCIM/Camera/" + i + ".png", new byte[0]))) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			paths[i] = new File(storage, "DCIM/Camera/" + i + ".png").getPath();
		}
		String broken = file("DCIM/Camera/broken.png", "no picture".getBytes("UTF-8")).getPath();
		// Set directly because no PictureShowActivity is built in this test and ImageManager reads
		// these static sizes.
		PictureShowActivity.screenWidth = 320;
		PictureShowActivity.screenHeight = 480;
		ImageManager.getallmessage(paths[0]);
		ImageManager.getImage(paths[0]);
		// The file holds text, so decoding fails and getImage returns null rather than throwing.
		assertNull(ImageManager.getImage(broken));
		Bitmap shown = ImageManager.getImage(paths[1]);
		ImageManager.getImage(paths[2]);
		// Fetching the next picture recycles the bitmap returned before it, and this still holds
		// after a failed decode.
		assertTrue(shown.isRecycled());
	}

	/** The phone's media store: one row for the song. */
	public static class Media extends ContentProvider {
		/**
		 * song holds one value per entry of COLUMNS, in the same order. rows keeps the last cursor
		 * handed out, so a test can check that it was closed.
		 */
		static Object[] song;
		static MatrixCursor rows;
		static final String[] COLUMNS = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection means all COLUMNS. Each projected column is found by its index in
			// COLUMNS, so every requested column must be one of them; for example, {DATA, TITLE}
			// yields {song[5], song[0]}. Only the external audio URI gets the row, and any other
			// URI, such as a video lookup, gets an empty cursor.
			rows = new MatrixCursor(projection == null ? COLUMNS : projection);
			if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
				MatrixCursor.RowBuilder row = rows.newRow();
				for (String column : projection == null ? COLUMNS : projection) {
					row.add(song[Arrays.asList(COLUMNS).indexOf(column)]);
				}
			}
			return rows;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Browse's music tab with its one folder tapped: the folder's song list. */
	private static ActivityController<MyListView3> musicFolder() throws Exception {
		// Tab 1 is the music tab, as the awaited content id shows. The returned controller is
		// already set up, so callers can drive configuration changes and the lifecycle.
		BrowseActivity browse = browse(TestTv.IP);
		((TabHost) browse.findViewById(R.id.tabHost)).setCurrentTab(1);
		Host.await(() -> listed(browse, R.id.framelayoutmusiccontent));
		GridView folders = grid(browse, R.id.framelayoutmusiccontent);
		folders.performItemClick(folders, 0, 0);
		return Robolectric.buildActivity(MyListView3.class, started(MyListView3.class)).setup();
	}

	@Test
	public void songOfAMusicFolderPlaysWithItsLyricsAndTheVolumeBar() throws Exception {
		// Two timed lyric lines sit next to the song with the same base name.
		String song = file("Music/song.mp3", new byte[100]).getAbsolutePath();
		file("Music/song.lrc", "[00:00.00]la la la\n[00:01.00]na na na\n".getBytes("UTF-8"));
		Media.song = new Object[] { "song", 3000, "Singer", 1, "song.mp3", song, 1 };
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// ShadowMediaPlayer needs media info for a data source before the app can use it; here the
		// song is 3000 ms long and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Keeps the player the app creates, so its data source and state can be checked.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

		MyListView3 list = musicFolder().get();
		ListView songs = list.findViewById(R.id.drag_list);
		assertEquals(1, songs.getAdapter().getCount());
		songs.performItemClick(songs, 0, 0);
		musicplayer playing = Robolectric.buildActivity(musicplayer.class, started(musicplayer.class)).setup().get();

		assertEquals(DataSource.toDataSource(song), shadowOf(player[0]).getDataSource());
		assertTrue(player[0].isPlaying());
		// The 500 ms of looper time let the player screen's timed updates run. The seek bar's
		// maximum then matches the 3000 ms duration, and the first lyric line is current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3000, ((SeekBar) playing.findViewById(R.id.seekbar)).getMax());
		View lyrics = playing.findViewById(R.id.LyricShow);
		// the line being sung is drawn in yellow
		assertTrue(yellow(lyrics));

		AudioManager audio = (AudioManager) playing.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar opens in its own popup window rather than in the activity's view tree, so
		// the window roots are searched for it.
		playing.findViewById(R.id.vio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			View bar = ((ViewGroup) window).getChildAt(0);
			if (bar instanceof SoundView) {
				bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
			}
		}
		// A touch at the bar's top edge must set the music stream to 15.
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void musicFolderListClosesWhatItReadsAndIsHandedOverWithItsAlbumArtSet() throws Exception {
		String song = file("Music/song.mp3", new byte[100]).getAbsolutePath();
		// Album id 7 ties the song to the album art URI registered below.
		Media.song = new Object[] { "song", 3000, "Singer", 1, "song.mp3", song, 7 };
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Context app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream art = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, art);
		boolean[] closed = new boolean[1];
		// The registered stream records its close, which proves GetmusicList closes the art stream
		// after decoding it.
		shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/external/audio/albumart/7"),
				new ByteArrayInputStream(art.toByteArray()) {
					@Override
					public void close() {
						closed[0] = true;
					}
				});
		String folder = new File(song).getParent();
		Serialmilist songs = new GetmusicList(app, Collections.singletonMap(song, folder),
				Collections.<String, String>emptyMap(), folder).getseriallist();
		// the album art stream and the media store's rows are closed, and the list serializes
		assertNotNull(songs.getMilist().get(0).getartAlbum());
		assertTrue(closed[0]);
		// Media.rows is the last cursor the provider handed out, which is the one GetmusicList
		// read.
		assertTrue(Media.rows.isClosed());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The list must survive a Java serialization round trip with its paths intact, since it is
		// handed over in that form.
		new ObjectOutputStream(bytes).writeObject(songs);
		Serialmilist handed = (Serialmilist) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(song, handed.getMilist().get(0).getMusicpath());
	}

	@Test
	public void songDragCancelledRotatedFollowedByOneWithoutLyricsAndLeftByBack() throws Exception {
		String song = file("Music/song.mp3", new byte[100]).getAbsolutePath();
		String tune = file("Music/tune.mp3", new byte[100]).getAbsolutePath();
		file("Music/song.lrc", "[00:00.00]la la la\n[00:01.00]na na na\n".getBytes("UTF-8"));
		Media.song = new Object[] { "song", 3000, "Singer", 1, "song.mp3", song, 1 };
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		for (String path : new String[] { song, tune }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		ActivityController<MyListView3> list = musicFolder();
		DragListView songs = list.get().findViewById(R.id.drag_list);
		shadowOf(Looper.getMainLooper()).idle();

		// a long press lifts the row into its own window; a cancelled gesture puts it away
		int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
		View row = songs.getChildAt(0);
		songs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());
		songs.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_CANCEL, 20, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
		// turned sideways, the list takes its new layout
		RuntimeEnvironment.setQualifiers("+land");
		// The list is looked up again after the change, since the new layout replaces the old
		// view. Both files in the folder are listed.
		list.configurationChange();
		songs = list.get().findViewById(R.id.drag_list);
		assertEquals(2, songs.getAdapter().getCount());

		// The row order is not assumed; the tapped row is the one titled "song", which has lyrics.
		int tapped = "song".equals(((DragListAdapter) songs.getAdapter()).getItem(0).get("title")) ? 0 : 1;
		songs.performItemClick(songs, tapped, 0);
		ActivityController<musicplayer> controller = Robolectric.buildActivity(musicplayer.class, started(musicplayer.class)).setup();
		musicplayer playing = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(yellow(playing.findViewById(R.id.LyricShow)));

		// turned upright again, the player's new lyric view goes on with the lyrics
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(yellow(playing.findViewById(R.id.LyricShow)));
		// the next song has no lyrics, so none are shown
		playing.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// tune.mp3 has no .lrc file, so the lyric view must show no yellow line.
		assertEquals(DataSource.toDataSource(tune), shadowOf(player[0]).getDataSource());
		assertFalse(yellow(playing.findViewById(R.id.LyricShow)));

		// back asks first; its confirm stops the song and leaves, and leaving releases the player
		playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		playing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playing.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playing.isFinishing());
		assertFalse(player[0].isPlaying());
		// nothing may touch the released player after it
		shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void videoTappedInBrowsePlaysAndNextPlaysTheFolderNextOne() throws Exception {
		file("Movies/a.mp4", "mp4".getBytes("UTF-8"));
		file("Movies/b.mp4", "mp4".getBytes("UTF-8"));
		BrowseActivity browse = browse(TestTv.IP);
		((TabHost) browse.findViewById(R.id.tabHost)).setCurrentTab(2);
		Host.await(() -> listed(browse, R.id.framelayoutvideocontent));
		GridView folders = grid(browse, R.id.framelayoutvideocontent);
		folders.performItemClick(folders, 0, 0);
		GridView videos = grid(browse, R.id.framelayoutvideocontent);
		String first = (String) videos.getAdapter().getItem(0);
		String second = (String) videos.getAdapter().getItem(1);
		videos.performItemClick(videos, 0, 0);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started(VideoPlayerActivity.class))
				.setup().get();
		VideoView video = player.findViewById(R.id.vv);
		// The shadow VideoView records the path and the start call, but it never opens the video.
		assertEquals(first, shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// what the platform does once the video is open: the view anchors its controls and shows them
		Field controls = VideoView.class.getDeclaredField("mMediaController");
		controls.setAccessible(true);
		MediaController controller = (MediaController) controls.get(video);
		controller.setMediaPlayer(video);
		controller.setAnchorView(video);
		controller.show(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The controller's next button has the framework id "next". It lives in the controller's
		// own window, so every window root is searched.
		int next = Resources.getSystem().getIdentifier("next", "id", "android");
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.findViewById(next) != null) {
				window.findViewById(next).performClick();
			}
		}
		assertEquals(second, shadowOf(video).getVideoPath());
	}
}
