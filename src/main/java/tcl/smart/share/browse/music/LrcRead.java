package tcl.smart.share.browse.music;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a .lrc lyrics file: each "[mm:ss.xx]text" line (one or more time tags before the text)
 * gives a timed line; tags such as "[ti:...]" and lines without a time tag are skipped. The lines
 * are kept in time order.
 */
public class LrcRead {
	/**
	 * Minutes, then seconds with an optional fraction: "[01:02.50]" is 62500 ms.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private List<LyricContent> lyricList = new ArrayList<LyricContent>();

	public void Read(String path) throws IOException {
		// A fresh list on each call; a read that throws leaves the lines read so far, unsorted.
		lyricList = new ArrayList<LyricContent>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				List<Integer> times = new ArrayList<Integer>();
				Matcher m = TIME_TAG.matcher(line);
				int end = 0;
				// Tags count only while they follow each other from the start of the line; a tag
				// further on stays part of the text.
				while (m.find() && m.start() == end) {
					times.add(Integer.parseInt(m.group(1)) * 60000 + (int) Math.round(Double.parseDouble(m.group(2)) * 1000));
					end = m.end();
				}
				for (int time : times) {
					// One entry per tag: "[00:10][00:50]la" gives two entries with the same text.
					lyricList.add(new LyricContent(time, line.substring(end).trim()));
				}
			}
		} finally {
			reader.close();
		}
		// Collections.sort is stable, so lines with equal times keep their order from the file.
		Collections.sort(lyricList, new Comparator<LyricContent>() {
			public int compare(LyricContent a, LyricContent b) {
				return a.getLyricTime() - b.getLyricTime();
			}
		});
	}

	public List<LyricContent> GetLyricContent() {
		return lyricList;
	}
}
