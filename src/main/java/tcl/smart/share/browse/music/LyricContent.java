package tcl.smart.share.browse.music;

/**
 * One line of lyrics and the time, in milliseconds from the start of the song, it is sung at.
 */
public class LyricContent {
	/**
	 * Set only in the constructor and never changed afterwards.
	 */
	private int lyricTime;
	private String lyric;

	public LyricContent(int lyricTime, String lyric) {
		this.lyricTime = lyricTime;
		this.lyric = lyric;
	}

	public int getLyricTime() {
		return lyricTime;
	}

	public String getLyric() {
		return lyric;
	}
}
