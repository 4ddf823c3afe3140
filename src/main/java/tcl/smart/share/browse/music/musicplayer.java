/*
 * Plays a list of local audio files, starting with the entry BrowseActivity selected, and shows
 * progress, lyrics, volume and play-mode controls. onCreate builds the file-name list and the
 * folder path from the global shared list, then binds views, then starts the first track through
 * playMusic. Two self-reposting runnables update the seek bar and the lyric highlight. Track
 * changes go through play_next, which keeps mt, hasLyrics and the labels in step with
 * currentListItem. Sending to the TV, by button or by shake, starts RemotePlayer only after Wi-Fi
 * and DLNA checks pass, then stops local playback and closes this screen.
 */
package tcl.smart.share.browse.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.SearchDeviceService;
import com.ralsadex.multiscreen.interactive.improve.ShakeDetector;
import com.ralsadex.multiscreen.interactive.improve.alert;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tcl.smart.connectapi.ConnectObj;
import tcl.smart.share.browse.BrowseActivity;
import tcl.smart.share.browse.RemotePlayer;
import tcl.smart.share.browse.tip_for_shake;

public class musicplayer extends Activity {
	/**
	 * Holds "name.type" entries in the same order as sml.getMilist(), so currentListItem indexes
	 * both lists at once.
	 */
	private List<String> myMusicList = new ArrayList<String>();// 音乐列表
	private int currentListItem = 0;// 当前播放的音乐
	/**
	 * Seek target in milliseconds, captured while the user drags the seek bar and applied when the
	 * drag ends.
	 */
	private int seekProgress = 0;

	private LrcRead mLrcRead;

	/**
	 * Loads the lyric file of the current entry mt into mLrcRead; read errors are only printed,
	 * and playMusic carries on to play the track.
	 */
	public void lrcinit() {
		try {
			mLrcRead.Read(mt.getMusiclrc());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private LyricView lyricView;

	/**
	 * Delay in milliseconds before the volume popup is hidden after its last use.
	 */
	private static final int TIME = 6868;

	private Serialmilist sml;

	/**
	 * Entry of the track now playing; play_next replaces it before each playMusic so that lrcinit
	 * reads the right lyric path.
	 */
	private milist mt;

	private LinearLayout guochi2;

	private LinearLayout mianlayout001;

	private Context ct;

	int newsound = 0;// 现在的音量

	private SeekBar seekbar = null;
	private SeekBar soundBar = null;// 音量
	private Handler handler = new Handler();
	private AudioManager mAudioManager = null;
	private MediaPlayer myMediaPlayer;
	/**
	 * Replaced in onCreate by the folder of the first track; every later path is this folder plus
	 * a myMusicList entry, so all tracks are taken from that one folder.
	 */
	private String MUSIC_PATH = "/sdcard/";
	/**
	 * True after a track starts and after the play button resumes; the start button's touch images
	 * are chosen from it.
	 */
	private boolean isplay = true;// 播放marker
	private TextView titleText;// 音乐标题
	private TextView singerText;// 音乐演唱者
	private TextView time01;
	private TextView time02;
	private ImageView albumArtView;
	private TextView playtypename;
	private String musicname;
	private String musicpath;

	// 歌词栏
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();
	/**
	 * Last lyric line chosen by lyricIndex, kept between calls so that a position matching no gap
	 * returns the previous line.
	 */
	private int index = 0;
	private int CurrentTime = 0;
	private int CountTime = 0;
	private boolean hasLyrics = false;

	ShakeDetector.OnShakeListener shake_listener = null;

	private LinearLayout la_prev = null;
	private LinearLayout la_start = null;
	private LinearLayout la_next = null;
	private LinearLayout la_volum = null;
	private LinearLayout la_playmode = null;
	private LinearLayout la_list = null;
	private LinearLayout la_sendtv = null;

	private boolean isSoundShow = false;
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	private int currentVolume = 0;
	private int maxVolume = 0;
	/**
	 * The playtype button cycles it through 1, 2, 3, 0 and back to 1.
	 */
	private int playMode = 1;// 播放模式 0单曲循环，1全部循环，2随机，3顺序

	private boolean landscape = true;

	/**
	 * Duration and position are formatted the same way, as h:mm:ss once the duration reaches one
	 * hour, so both labels line up. The bar's max is the duration in ms, so its progress is in the
	 * units seekTo takes.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {

			int CurrentPosition = myMediaPlayer.getCurrentPosition();
			int mMax = myMediaPlayer.getDuration();
			int hour = mMax / 1000 / 60 / 60;
			if (hour > 0) {
				time02.setText(ShowTime_h(mMax));
				time01.setText(ShowTime_h(CurrentPosition));
			} else {
				time02.setText(ShowTime(mMax));
				time01.setText(ShowTime(CurrentPosition));
			}

			seekbar.setMax(mMax);
			seekbar.setProgress(CurrentPosition);
			// Reschedules itself every 100 ms; it only stops when onStartTrackingTouch or onDestroy
			// removes it, so each post via startProgressUpdate adds another running chain unless
			// removed first.
			handler.postDelayed(progressUpdater, 100);
		}

	};

	Handler mHandler = new Handler();

	/**
	 * Moves the lyric highlight to the line lyricIndex picks for the current position and redraws
	 * the view.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			lyricView.SetIndex(lyricIndex());
			lyricView.invalidate();
			// Reposts every 100 ms until onDestroy removes it, and playMusic posts it again per
			// track that has lyrics, so chains accumulate.
			mHandler.postDelayed(mRunnable, 100);
		}
	};

	/**
	 * Message 200 sets the connection label to the disconnect text; any other code goes to the
	 * default handler.
	 */
	private Handler hdle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				TextView search = (TextView) findViewById(R.id.connect_name);
				@SuppressWarnings("unused")
				String connectDeviceName = SearchDeviceService.GetDeviceName();
				search.setText(R.string.disconnect_text);
			} else {
				super.handleMessage(msg);
			}

		}
	};

	/**
	 * back_true and back_false are the confirm and cancel codes handed to the exit alert;
	 * myHandler acts only on back_true.
	 */
	private static final int HIDE_CONTROLER = 1;
	private static final int back_true = 2;
	private static final int back_false = 3;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROLER:
				hideController();
				break;
			case back_true:
				myMediaPlayer.stop();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Registered in onStart and unregistered in onDestroy; refreshes the connection status bar
	 * when the DLNA update broadcast arrives.
	 */
	private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("tcl.intent.ACTION.updatedlna")) {
				fresh_connect_status();
				Log.v("zyd", "############### Play music activity updated!");
			}
		}
	};

	/**
	 * Receives the confirm codes of the alert built in DlnaStatusCheck: 10 opens Wi-Fi settings,
	 * 11 opens the connect screen, and both stop playback and close this screen; the cancel code 1
	 * matches no case.
	 */
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				myMediaPlayer.stop();
				hideController();
				finish();
				break;
			case 11:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ConnectActivity.class);
				startActivity(intent);
				myMediaPlayer.stop();
				hideController();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.music);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		main.AddConnectStatusBar(musicplayer.this, R.string.app_name_fileshare);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int rotation = display.getOrientation();
		if (rotation == Surface.ROTATION_0) {
			Log.v("psm", "\ufffd\ufffd\ufffd\ufffd");
			landscape = false;
		} else {
			Log.v("psm", "\ufffd\ufffd\ufffd\ufffd");
			landscape = true;
		}
		landscape = true;
		// Opens the shake tip screen over this one; playback below goes on setting up meanwhile.
		Intent intent = new Intent(this, tip_for_shake.class);
		intent.putExtra("FullScreen", 0);
		startActivityForResult(intent, 0);

		sml = BrowseActivity.g_sermilist;
		// BrowseActivity must have filled g_sermilist and g_milistIndex before this screen starts.
		mt = sml.getMilist().get(BrowseActivity.g_milistIndex);
		musicname = mt.getMusicname();
		musicpath = mt.getMusicpath();
		// Keeps the folder with its trailing slash, e.g. "/sdcard/Music/a.mp3" gives
		// "/sdcard/Music/"; the path must contain a '/', or substring gets -1 and throws.
		MUSIC_PATH = musicpath.substring(0, musicpath.lastIndexOf("/")) + "/";
		// An empty lyric path means the track has no lyrics, so no lyric file is read.
		if ("".equals(mt.getMusiclrc())) {

			hasLyrics = false;
		} else {

			hasLyrics = true;
		}
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		mLrcRead = new LrcRead();

		main.ConnectObjCheck(this);

		mSoundView = new SoundView(this, currentVolume);
		// 监听音量变化
		mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
					@Override
					public void setYourVolume(int index) {
						// 取消延时隐藏
						cancelDelayHide();
						// 改变音量
						updateVolume(index);
						// 开始延时隐藏
						hideControllerDelay();
					}
				});
		mSoundWindow = new PopupWindow(mSoundView, SoundView.MY_WIDTH,
				SoundView.MY_HEIGHT);

		myMediaPlayer = new MediaPlayer();
		musicList();
		init();

		// Rebuilds the path from the folder and the "name.type" entry rather than using the stored
		// path, so the file name on disk must equal name plus type.
		musicpath = MUSIC_PATH + myMusicList.get(currentListItem);
		playMusic(musicpath);

		// If prepare or start failed in playMusic, the player is not playing and the play icon is
		// shown.
		if (myMediaPlayer.isPlaying()) {
			viewHolder.start.setImageResource(R.drawable.btn_pause);
		} else {
			viewHolder.start.setImageResource(R.drawable.btn_play);
		}
	}

	private LinearLayout linearLayout1_green;

	// 初始化控件
	private void init() {
		ct = this;
		la_prev = (LinearLayout) findViewById(R.id.Layoutbutton1);
		la_start = (LinearLayout) findViewById(R.id.Layoutbutton2);
		la_next = (LinearLayout) findViewById(R.id.Layoutbutton3);
		la_volum = (LinearLayout) findViewById(R.id.Layoutbutton4);
		la_playmode = (LinearLayout) findViewById(R.id.Layoutbutton5);
		la_list = (LinearLayout) findViewById(R.id.Layoutbutton6);
		la_sendtv = (LinearLayout) findViewById(R.id.Layoutbutton7);

		linearLayout1_green = (LinearLayout) findViewById(R.id.linearLayout1_green1);
		fresh_connect_status();
		titleText = (TextView) findViewById(R.id.titile);
		singerText = (TextView) findViewById(R.id.songer);
		time01 = (TextView) findViewById(R.id.time01);
		time02 = (TextView) findViewById(R.id.time02);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		albumArtView = (ImageView) findViewById(R.id.sendtotvImageView);

		lyricView = (LyricView) findViewById(R.id.LyricShow);

		albumArtView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hasLyrics = false;
				if (hasLyrics) {
					guochi2 = (LinearLayout) findViewById(R.id.guochi2);
					mianlayout001 = (LinearLayout) findViewById(R.id.mianlayout001);
					mianlayout001.setVisibility(View.GONE);
					guochi2.setVisibility(View.VISIBLE);
				}
			}
		});

		// Tapping the lyrics goes back to the main layout by showing mianlayout001 and hiding
		// guochi2.
		lyricView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				guochi2 = (LinearLayout) findViewById(R.id.guochi2);
				mianlayout001 = (LinearLayout) findViewById(R.id.mianlayout001);
				mianlayout001.setVisibility(View.VISIBLE);
				guochi2.setVisibility(View.GONE);

			}
		});

		titleText.setText(musicname);

		// The singer is blanked only when "unknown" occurs after the first character; a name that
		// starts with it has index 0 and is shown as is.
		if (mt.getSonger().toString().indexOf("unknown") > 0) {
			singerText.setText("");
		} else {
			singerText.setText(mt.getSonger());
		}
		time01.setText("00:00");
		time02.setText("00:00");

		findView();

		if (myMediaPlayer.isPlaying()) {
			viewHolder.start.setImageResource(R.drawable.btn_pause);
		} else {
			viewHolder.start.setImageResource(R.drawable.btn_play);
		}

		listener();
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the last user-set progress; onStartTrackingTouch sets it to the bar's
				// value, so a touch without a drag stays where it was.
				myMediaPlayer.seekTo(seekProgress);
				// Restarts the progress loop, which onStartTrackingTouch removed so it would not
				// move the thumb during the drag.
				handler.postDelayed(progressUpdater, 100);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				System.out.println("002");
				handler.removeCallbacks(progressUpdater);
				seekProgress = seekBar.getProgress();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					seekProgress = progress;

				}
			}
		});
	}

	/**
	 * Appends one entry per list item; currentListItem ends on the last item whose name equals
	 * musicname, so with duplicate names the later one wins, and with no match it stays 0.
	 */
	void musicList() {
		if (sml.getMilist().size() > 0) {

			for (milist file : sml.getMilist()) {
				myMusicList.add(file.getMusicname() + "."
						+ file.getMusictype());
				if (musicname.equals(file.getMusicname())) {

					currentListItem = myMusicList.size()
							- 1;

				}

			}

		}
	}

	/**
	 * Must run before listener and before any icon update on viewHolder's buttons.
	 */
	void findView() {
		viewHolder.start = (ImageButton) findViewById(R.id.start);
		viewHolder.next = (ImageButton) findViewById(R.id.next);
		viewHolder.last = (ImageButton) findViewById(R.id.last);
		viewHolder.vio = (ImageButton) findViewById(R.id.vio);
		viewHolder.playtype = (ImageButton) findViewById(R.id.playtype);
		viewHolder.playlist = (ImageButton) findViewById(R.id.playlist);
		viewHolder.tv = (ImageButton) findViewById(R.id.tv);
	}

	// 为按钮添加监听器
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	void listener() {

		viewHolder.tv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					viewHolder.tv.setImageResource(R.drawable.send_tv_icon);

				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewHolder.tv.setImageResource(R.drawable.send_tv_icon_s);
				}

				return false;
			}
		});

		viewHolder.playlist.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		viewHolder.playtype.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		viewHolder.vio.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					viewHolder.vio.setImageResource(R.drawable.btn_vol);

				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewHolder.vio.setImageResource(R.drawable.btn_vol_s);

				}

				return false;
			}
		});
		viewHolder.next.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					viewHolder.next.setImageResource(R.drawable.btn_next);

				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewHolder.next
							.setImageResource(R.drawable.btn_next_s);
				}

				return false;
			}
		});

		// The images come from isplay before the click flips it, so a press while playing shows
		// the pressed play image.
		viewHolder.start.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					viewHolder.start
							.setImageResource(isplay ? R.drawable.btn_play
									: R.drawable.btn_pause);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewHolder.start
							.setImageResource(isplay ? R.drawable.btn_play_s
									: R.drawable.btn_pause_s);
				}
				return false;
			}
		});
		viewHolder.last.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					viewHolder.last.setImageResource(R.drawable.btn_prev);

				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewHolder.last.setImageResource(R.drawable.btn_prev_s);

				}

				return false;
			}
		});

		viewHolder.playtype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps to 0..3 with modulo, e.g. 3 becomes 4 and then 0, single-track repeat.
				playMode++;
				playMode = playMode % 4;
				if (playMode == 0) {
					viewHolder.playtype.setImageResource(R.drawable.play_one);
				} else if (playMode == 1) {
					viewHolder.playtype.setImageResource(R.drawable.play_all);
				} else if (playMode == 2) {
					viewHolder.playtype.setImageResource(R.drawable.play_ram);
				} else {
					viewHolder.playtype.setImageResource(R.drawable.play_order);
				}
			}
		});

		viewHolder.playlist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirming sends back_true to myHandler, which stops playback and closes the
				// screen; cancelling sends back_false, which is ignored.
				alert at = new alert(ct, myHandler,
						getString(R.string.muicplay_exit_title),
						getString(R.string.muicplay_exit_content), back_true,
						back_false);

				at.show();
			}
		});

		viewHolder.tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				push2tv2play();
			}
		});

		viewHolder.vio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDelayHide();
				if (isSoundShow) {
					mSoundWindow.dismiss();
				} else {
					// Centres the popup over the button and lifts it above: x is half the button
					// width minus half the popup width, e.g. 100 px button and 200 px popup give
					// -50; y is minus the popup height, half of 50 dp and half the button height.
					int btn_lo_height = main
							.dip2px(v.getContext(), 50);
					int win_x = ((v.getWidth() / 2) - (SoundView.MY_WIDTH / 2));
					int win_y = -(SoundView.MY_HEIGHT + (btn_lo_height / 2) + (v
							.getHeight() / 2));
					mSoundWindow.showAsDropDown(v, win_x, win_y);
				}

				// The flag flips on each click whether the popup was shown or dismissed, and a
				// hide is scheduled in either case.
				isSoundShow = !isSoundShow;
				// 开启延时隐藏
				hideControllerDelay();
			}
		});

		viewHolder.start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When isplay is set, a playing track is paused, and one that is not playing, such
				// as a track whose start failed, is started; the other branch resumes.
				if (isplay) {
					viewHolder.start.setImageResource(R.drawable.btn_play);
					if (myMediaPlayer.isPlaying()) {
						myMediaPlayer.pause();
					} else {
						myMediaPlayer.start();
					}
					isplay = false;
				} else {
					isplay = true;
					viewHolder.start.setImageResource(R.drawable.btn_pause);
					myMediaPlayer.start();
				}

			}
		});

		viewHolder.next.setOnClickListener(new OnClickListener() {// 下一首

					@Override
					public void onClick(View v) {
						nextMusic();

					}
				});

		viewHolder.last.setOnClickListener(new OnClickListener() {// 上一首

					@Override
					public void onClick(View v) {
						lastMusic();

					}
				});

	}

	/**
	 * The album art is read from the field musicpath, not from path; both callers set them equal
	 * first. The same MediaPlayer is reused, so reset is needed before setDataSource can take a
	 * new file. On any exception the error is printed, isplay and the icons keep their old values,
	 * and no progress updates or completion listener are added.
	 */
	void playMusic(String path) {// 播放音乐

		// 加载歌曲专辑图像
		Bitmap artAblum = BrowseActivity.getArtAlbum(ct, musicpath);
		if (artAblum != null) {
			albumArtView.setImageBitmap(artAblum);
		} else {
			albumArtView.setImageResource(R.drawable.music_cq);
		}

		System.out.println(path);
		// Without lyrics an empty list is set, so the lyric view does not keep the previous
		// track's lines.
		if (hasLyrics) {
			lrcinit();
			LyricList = mLrcRead.GetLyricContent();
			lyricView.setSentenceEntities(LyricList);

			mHandler.post(mRunnable);
		} else {
			LyricList = new ArrayList<LyricContent>();
			lyricView.setSentenceEntities(LyricList);
		}

		try {
			seekbar.setProgress(0);
			myMediaPlayer.reset();
			myMediaPlayer.setDataSource(path);
			myMediaPlayer.prepare();
			myMediaPlayer.start();

			isplay = true;
			viewHolder.start.setImageResource(R.drawable.btn_pause);

			// Called on every track change, which posts another copy of progressUpdater; see its note.
			startProgressUpdate();

			// At the end of each track nextMusic picks the next one by playMode, so mode 0 replays
			// the same file.
			myMediaPlayer.setOnCompletionListener(// 监听播放器播放状态
					new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {// 播放完毕
							nextMusic();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode 0 replays the current musicpath without going through play_next, so labels and list
	 * index stay as they are.
	 */
	void nextMusic() {
		if (playMode == 1) {
			play_next_all();
		} else if (playMode == 0) {
			playMusic(musicpath);
		} else if (playMode == 2) {
			play_next_random();
		} else if (playMode == 3) {
			play_next_order();
		}
	}

	/**
	 * Math.random is in [0, 1), so the index falls in 0..size-1 and may repeat the current track.
	 */
	private void play_next_random() {
		// Picks any index of the list with equal chance.
		currentListItem = (int) (Math.random() * myMusicList.size());
		play_next();
	}

	/**
	 * With 5 tracks and index 4 the index stays 4, so play_next starts the last track again.
	 */
	private void play_next_order() {
		if(currentListItem<myMusicList.size()-1){
			currentListItem = currentListItem+1;
		}
		play_next();
	}

	/**
	 * With 5 tracks, index 4 wraps to 0; any other index moves up by one.
	 */
	private void play_next_all() {
		if (currentListItem >= myMusicList.size() - 1) {
			currentListItem = 0;
		} else {
			currentListItem = currentListItem + 1;
		}
		play_next();
	}

	/**
	 * Relies on myMusicList and sml.getMilist() sharing order. mt and hasLyrics must be updated
	 * before playMusic, which reads both. The title here becomes "name.type", while onCreate
	 * showed the name alone.
	 */
	void play_next() {

		musicname = myMusicList.get(currentListItem);

		musicpath = MUSIC_PATH + myMusicList.get(currentListItem);

		titleText.setText(musicname);

		if (sml.getMilist().get(currentListItem).getSonger().indexOf("unknown") > 0) {
			singerText.setText("");
		} else {
			singerText.setText(sml.getMilist().get(currentListItem).getSonger());
		}

		if ("".equals(sml.getMilist().get(currentListItem).getMusiclrc())) {

			hasLyrics = false;
		} else {

			hasLyrics = true;
		}
		mt = sml.getMilist().get(currentListItem);
		playMusic(musicpath);
	}

	/**
	 * Wraps from the first track to the last whatever playMode is.
	 */
	void lastMusic() {
		if (currentListItem > 0) {
			currentListItem = currentListItem - 1;

		} else {

			currentListItem = myMusicList.size() - 1;

		}
		play_next();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alert at = new alert(ct, myHandler, getString(R.string.tips),
					getString(R.string.muicplay_exit_content), back_true,
					back_false);
			at.show();
			// BACK waits for the dialog; its confirm code stops the player and leaves.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 更新进度线程
	public void startProgressUpdate() {
		handler.post(progressUpdater);
	}

	/**
	 * Converts ms to mm:ss and drops whole hours, e.g. 125400 ms is 125 s, giving "02:05".
	 */
	public String ShowTime(int time) {
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * E.g. 3725000 ms is 3725 s, which is 62 minutes: hour 1, minute 2, second 5, giving
	 * "01:02:05".
	 */
	public String ShowTime_h(int time) {
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Times are refreshed only while playing, so a paused track keeps its line. Before the first
	 * line's time it gives 0, strictly between lines i and i+1 it gives i, and after the last line
	 * it gives the last; a time equal to a line's time matches no case and keeps the old index.
	 * E.g. lines at 0, 5000 and 9000 ms with position 6000 give 1. While CurrentTime is not below
	 * CountTime, as at 0 and 0 before the first play, nothing changes.
	 */
	public int lyricIndex() {

		if (myMediaPlayer.isPlaying()) {
			CurrentTime = myMediaPlayer.getCurrentPosition();
			CountTime = myMediaPlayer.getDuration();
		}
		if (CurrentTime < CountTime) {
			for (int i = 0; i < LyricList.size(); i++) {

				if (i < LyricList.size() - 1) {

					if (CurrentTime < LyricList.get(i).getLyricTime() && i == 0) {

						index = i;
					}

					if (CurrentTime > LyricList.get(i).getLyricTime()
							&& CurrentTime < LyricList.get(i + 1).getLyricTime()) {

						index = i;
					}

				}
				if (i == LyricList.size() - 1
						&& CurrentTime > LyricList.get(i).getLyricTime()) {

					index = i;
				}
			}

		}
		return index;
	}

	private void cancelDelayHide() {
		// Drops any pending hide so a new delay can start from now.
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	private void hideController() {
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
			isSoundShow = false;
		}

	}

	/**
	 * Flag 0 sets the music stream level with no system volume UI or sound.
	 */
	private void updateVolume(int index) {
		if (mAudioManager != null) {
			Log.v("psm", "index:" + index);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
					0);
			currentVolume = index;
		}
	}

	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onResume() {
		// Refreshes the connection status each time the screen returns to the front.
		fresh_connect_status();
		super.onResume();
	}

	private void fresh_connect_status() {
		main.fresh_connect_status(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("tcl.intent.ACTION.updatedlna");
		registerReceiver(mNetworkStateIntentReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// removeCallbacks clears every pending copy of a runnable, so all accumulated progress and
		// lyric chains end here; the player is released only afterwards, because those runnables
		// call it.
		unregisterReceiver(mNetworkStateIntentReceiver);
		if (mSoundWindow.isShowing())
			mSoundWindow.dismiss();
		handler.removeCallbacks(progressUpdater);
		mHandler.removeCallbacks(mRunnable);
		myMediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		set_shake_listener(hasFocus);
	}

	/**
	 * Wi-Fi is checked before the DLNA link. On a failure it shows an alert whose confirm code (10
	 * or 11) hd acts on, and returns false; it returns true only when both checks pass.
	 */
	private boolean DlnaStatusCheck() {
		String sErrorMsg = null;
		int hd_yes = 1;
		int hd_no = 1;
		int res = 0;
		ConnectObj m_conobj = main.m_conobj;
		if (!m_conobj.GetWifiTest()) {
			res = -1005;
			sErrorMsg = getString(R.string.No_WIFI);
			hd_yes = 10;
		} else if (!m_conobj.GetDlnaConnectStatus()) {
			res = -1003;
			sErrorMsg = getString(R.string.tips_DisConnectTV);
			hd_yes = 11;
		}
		if (res < 0) {
			alert at = new alert(musicplayer.this, hd,
					getString(R.string.warmTips), sErrorMsg, hd_yes, hd_no);
			at.show();
			return false;
		} 
		return true;
	}

	/**
	 * Passes the current file path and the type "music" to RemotePlayer, then stops local playback
	 * so both devices don't play the track.
	 */
	private void push2tv2play() {
		if (!DlnaStatusCheck()) {
			return;
		}
		Intent intent = new Intent();

		intent.setClass(musicplayer.this, RemotePlayer.class);

		Bundle b = new Bundle();
		b.putString("path", musicpath);
		b.putString("type", "music");

		intent.putExtras(b);

		startActivity(intent);
		myMediaPlayer.stop();
		hideController();
		finish();
	}

	private void create_shake_listener() {
		shake_listener = new ShakeDetector.OnShakeListener() {
			// A shake in either direction sends the track to the TV; state only changes the log
			// text.
			@Override
			public void onShake(boolean state) {
				main.mShakeDetector.start_shake_tone();
				
				push2tv2play();
				
				if (state) {
					Log.v("zyd", "Shake Detected ===> Prev");
				} else {
					Log.v("zyd", "Shake Detected ===> Next");
				}

			}
		};
	}

	/**
	 * Creates the listener lazily on first use, and does nothing when the shared ShakeDetector is
	 * null.
	 */
	private void set_shake_listener(boolean bOn) {
		if (shake_listener == null) {
			create_shake_listener();
		}
		if (shake_listener != null && main.mShakeDetector != null) {
			if (bOn) {
				main.mShakeDetector.registerOnShakeListener(shake_listener);
			} else {
				main.mShakeDetector.unregisterOnShakeListener(shake_listener);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (this.isSoundShow) {
			this.mSoundWindow.dismiss();
			this.isSoundShow = !isSoundShow;
		}

		// 重新加载布局文件
		setContentView(R.layout.music);
		main.AddConnectStatusBar(musicplayer.this, R.string.app_name_fileshare);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			landscape = true;
		} else {
			landscape = false;
		}
		landscape = true;
		// init rebinds every view and listener against the new layout; the player and lists are
		// kept, and the new lyric view is given the current lyrics.
		init();
		lyricView.setSentenceEntities(LyricList);
	}

	/**
	 * Null text or a negative max gives " "; a max of 0 or not below the length gives the text as
	 * is; otherwise it cuts and appends "...", e.g. "abcdef" with 3 gives "abc...".
	 */
	private String getSubName(String str, int max) {
		if (str == null || max < 0) {
			return " ";
		}
		if (max == 0 || max >= str.length()) {
			return str;
		}
		str = str.substring(0, max);
		return str + "...";
	}

}
