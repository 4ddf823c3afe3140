/*
 * Declares the controls a media renderer's player must offer: play with a speed, prepare, stop,
 * seek and pause, picture zoom and rotation, volume and mute, and queries for duration, position,
 * status, state and transport actions. The constants fix the volume range 0 to 100 with a default
 * of 20, the media-type labels, the time format and zone, and a not-implemented marker string.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.util.List;

public interface MediaPlayInterface
{
	public enum PLAY_STATUS
	{
		OK, ERROR_OCCURRED
	};

	public enum PLAY_STATE
	{
		STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK
	};

	/**
	 * The volume methods below use this same 0 to 100 scale, matching their documented range.
	 */
	public static final int PLAY_VOLUME_MIN_VALUE = 0;
	public static final int PLAY_VOLUME_MAX_VALUE = 100;
	public static final int PLAY_VOLUME_DEFAULT_VALUE = 20;
	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";// 默认时间格式
	public static final String DEFAULT_TIME_ZONE = "GMT+0:00";
	public static final String MEDIA_TYPE_VIDEO = "Video";
	public static final String MEDIA_TYPE_AUDIO = "Audio";
	public static final String MEDIA_TYPE_IMAGE = "Image";
	public static final String MEDIA_TYPE_TCLVOD = "Tclvod";
	public static final String MEDIA_TYPE_LIST = "List";
	public static final String MEDIA_TYPE_UNKNOW = "Unknow";
	public static final String UPNP_NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

	/**
	 * @param url
	 * @param speed
	 */
	void play(String url,int speed);

	void stop();

	/**
	 * 准备数据，使播放器做好接受数据的准备
	 * @param url
	 */
	void preparePlay(String url);

	void seek(long time);

	void pause();

	void picZoomIn();

	void picZoomOut();

	void picRotateLeft();

	void picRotateRight();

	/**
	 * 设置音量
	 * 
	 * @param volume
	 *            取值范围[0,100]
	 */
	void setVolume(int volume);

	/**
	 * 获取当前音量
	 * 
	 * @return [0,100]
	 */
	int getVolume();

	void setMute(boolean mute);

	boolean getMute();

	List<String> getSupportedMediaType();

	/**
	 * 获取总时长
	 */
	long getMediaDuration();

	/**
	 * 获取当前播放时间
	 */
	long getCurPlayPosition();

	/**
	 * 获取当前播放状态
	 */
	PLAY_STATUS getPlayStatus();

	PLAY_STATE getPlayState();

	/**
	 * Returns a single string; the marker UPNP_NOT_IMPLEMENTED is a value an implementation can
	 * give here.
	 */
	String getCurrentTransportActions();
}
