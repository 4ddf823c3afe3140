/*
 * Stand-in for a TV's media player (part of the stand-in TV: a TV is a device and is not rebuilt).
 * It decodes nothing: it keeps the state, the position (from the clock while playing), the volume
 * and the mute, and fetches the head of each URL it is given, printing the HTTP status, so a push
 * shows whether the phone's server was reachable.
 */
package tv;

import com.ralsadex.multiscreen.mediarenderer.MediaPlayInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class StandInPlayer implements MediaPlayInterface {
	/** Media is not decoded, so every item counts as five minutes long. */
	static final long DURATION = 300000;

	private PLAY_STATE mState = PLAY_STATE.STOPPED;
	private long mPosition = 0;
	private long mPlayingSince = 0;
	private int mVolume = PLAY_VOLUME_DEFAULT_VALUE;
	private boolean mMute = false;

	@Override
	public synchronized void play(final String url, int speed) {
		if (url != null && url.length() > 0) {
			mPosition = 0;
			new Thread() {
				@Override
				public void run() {
					fetchHead(url);
				}
			}.start();
		}
		mPlayingSince = System.currentTimeMillis();
		mState = PLAY_STATE.PLAYING;
		StandInTv.print("player: play " + url);
	}

	private static void fetchHead(String url) {
		try {
			HttpURLConnection head = (HttpURLConnection) new URL(url).openConnection();
			head.setRequestMethod("HEAD");
			head.setRequestProperty("Connection", "close"); // a server may send a body after HEAD: reuse no connection
			head.setConnectTimeout(3000);
			head.setReadTimeout(3000);
			StandInTv.print("player: HEAD " + url + " -> HTTP " + head.getResponseCode() + " " + head.getContentType()
					+ ", " + head.getContentLengthLong() + " bytes");
			head.disconnect();
		} catch (Exception e) {
			StandInTv.print("player: HEAD " + url + " failed: " + e);
		}
	}

	@Override
	public synchronized void stop() {
		mState = PLAY_STATE.STOPPED;
		mPosition = 0;
		StandInTv.print("player: stop");
	}

	@Override
	public void preparePlay(String type) {
		StandInTv.print("player: prepare " + type);
	}

	@Override
	public synchronized void seek(long time) {
		mPosition = time;
		mPlayingSince = System.currentTimeMillis();
		StandInTv.print("player: seek " + time + " ms");
	}

	@Override
	public synchronized void pause() {
		mPosition = getCurPlayPosition();
		mState = PLAY_STATE.PAUSED_PLAYBACK;
		StandInTv.print("player: pause at " + mPosition + " ms");
	}

	@Override
	public void picZoomIn() {
		StandInTv.print("player: zoom in");
	}

	@Override
	public void picZoomOut() {
		StandInTv.print("player: zoom out");
	}

	@Override
	public void picRotateLeft() {
		StandInTv.print("player: rotate left");
	}

	@Override
	public void picRotateRight() {
		StandInTv.print("player: rotate right");
	}

	@Override
	public synchronized void setVolume(int volume) {
		mVolume = Math.max(PLAY_VOLUME_MIN_VALUE, Math.min(PLAY_VOLUME_MAX_VALUE, volume));
		StandInTv.print("player: volume " + mVolume);
	}

	@Override
	public synchronized int getVolume() {
		return mVolume;
	}

	@Override
	public synchronized void setMute(boolean mute) {
		mMute = mute;
		StandInTv.print("player: mute " + mute);
	}

	@Override
	public synchronized boolean getMute() {
		return mMute;
	}

	/** What the renderer offers in its Sink protocol info: the usual picture, music and video types. */
	@Override
	public List<String> getSupportedMediaType() {
		return Arrays.asList("image/jpeg", "image/png", "image/gif", "image/bmp", "audio/mpeg", "audio/mp4", "audio/wav",
				"video/mp4", "video/mpeg", "video/3gpp", "video/x-matroska", "video/x-msvideo");
	}

	@Override
	public long getMediaDuration() {
		return DURATION;
	}

	@Override
	public synchronized long getCurPlayPosition() {
		if (mState != PLAY_STATE.PLAYING) {
			return mPosition;
		}
		return Math.min(DURATION, mPosition + System.currentTimeMillis() - mPlayingSince);
	}

	@Override
	public PLAY_STATUS getPlayStatus() {
		return PLAY_STATUS.OK;
	}

	@Override
	public synchronized PLAY_STATE getPlayState() {
		return mState;
	}

	@Override
	public synchronized String getCurrentTransportActions() {
		return mState == PLAY_STATE.PLAYING ? "Pause,Stop,Seek" : "Play,Stop,Seek";
	}
}
