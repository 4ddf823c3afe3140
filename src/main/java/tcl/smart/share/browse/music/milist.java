/*
 * Plain data holder for one track: its name, time text, path, type, singer, lyric text, album art
 * and a number. Each field has a getter and a setter with no checks, and the number stays 0 until
 * it is set.
 */
package tcl.smart.share.browse.music;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One track entry; Bitmap is not Serializable, so the album art is left out when an entry is
 * serialized.
 */
public class milist implements Serializable{
	
	private static final long  serialVersionUID = 1L;
	private String musicname;
	private String musictime;
	private String musicpath;
	/**
	 * MyListView3 adds a leading dot when one is missing, so both "mp3" and ".mp3" pass its type
	 * check.
	 */
	private String musictype;
	private String songer;
	private String musiclrc ="";
	private transient Bitmap artAlbum ;
	private int number;
	
	public void setartAlbum(Bitmap bm)
	{
		artAlbum = bm;
	}
	public Bitmap getartAlbum()
	{
		return artAlbum;
	}
	public String getMusicname() {
		return musicname;
	}
	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}
	public String getMusictime() {
		return musictime;
	}
	public void setMusictime(String musictime) {
		this.musictime = musictime;
	}
	public String getMusicpath() {
		return musicpath;
	}
	public void setMusicpath(String musicpath) {
		this.musicpath = musicpath;
	}
	public String getSonger() {
		return songer;
	}
	public void setSonger(String songer) {
		this.songer = songer;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getMusictype() {
		return musictype;
	}
	public void setMusictype(String musictype) {
		this.musictype = musictype;
	}
	public String getMusiclrc(){
		return musiclrc;
	}
	public void setMusiclrc(String lrc){
		musiclrc = lrc;
	}
}
