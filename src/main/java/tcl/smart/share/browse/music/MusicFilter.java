/*
 * Accepts file names ending in one of fourteen audio extensions and ignores the directory.
 * Matching is case-sensitive, so .MP3 is rejected and FLAC matches only in upper case.
 */
package tcl.smart.share.browse.music;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class implements the interface FilenameFilter and complete the filter of file
 */

public class MusicFilter implements FilenameFilter {
	public boolean accept(File dir,String filename){
		return (filename.endsWith(".mp3")||filename.endsWith(".wma")||filename.endsWith(".ac3")||filename.endsWith(".aac")||filename.endsWith(".amr")||filename.endsWith(".ape")||filename.endsWith(".dts")||filename.endsWith(".FLAC")||filename.endsWith(".m4a")||filename.endsWith(".midi")||filename.endsWith(".mp2")||filename.endsWith(".ogg")||filename.endsWith(".rm")||filename.endsWith(".wav"));
	}
}
