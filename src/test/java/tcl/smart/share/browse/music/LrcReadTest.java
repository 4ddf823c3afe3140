/*
 * Writes a small .lrc file to a temporary folder and checks that LrcRead returns one timed entry
 * per time tag, sorted by time. Lines that have no time tag, and the [ti:] header, give no entry.
 */
package tcl.smart.share.browse.music;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LrcReadTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void lyricsFileGivesTimedLinesInOrder() throws Exception {
		File lrc = dir.newFile("song.lrc");
		Files.write(lrc.toPath(), ("[ti:Song]\n[00:01.50]First line\n[00:10.00][01:20.25]Chorus\n"
				+ "no time tag here\n[00:05]Second line\n").getBytes(StandardCharsets.UTF_8));
		LrcRead read = new LrcRead();
		read.Read(lrc.getPath());
		List<LyricContent> lines = read.GetLyricContent();

		// Five text lines give four entries: the title tag and the untagged line add nothing, and
		// the chorus line adds two because it carries two tags.
		assertEquals(4, lines.size());
		// Times are in milliseconds: [01:20.25] is 60 s + 20.25 s = 80250, and [00:05], which has
		// no hundredths, gives 5000.
		int[] times = { 1500, 5000, 10000, 80250 };
		String[] texts = { "First line", "Second line", "Chorus", "Chorus" };
		for (int i = 0; i < 4; i++) {
			assertEquals(times[i], lines.get(i).getLyricTime());
			assertEquals(texts[i], lines.get(i).getLyric());
		}
	}
}
