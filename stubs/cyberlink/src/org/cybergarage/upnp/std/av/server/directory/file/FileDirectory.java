/*
 * Stand-in for CyberLink's AV file directory (not served): a shared folder whose files are the
 * container's items.
 */
package org.cybergarage.upnp.std.av.server.directory.file;

import java.io.File;
import java.util.Arrays;

import org.cybergarage.upnp.std.av.server.ContentDirectory;
import org.cybergarage.upnp.std.av.server.Directory;
import org.cybergarage.upnp.std.av.server.object.item.file.FileItemNode;

public class FileDirectory extends Directory
{
	private String path;

	public FileDirectory(String name, String path)
	{
		super(name);
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Drops the items whose file is gone and adds one for each new file, so kept items keep their ID.
	 */
	public void update()
	{
		ContentDirectory contentDirectory = getContentDirectory();
		File[] files = new File(path).listFiles();
		if (contentDirectory == null || files == null)
			return;
		Arrays.sort(files);
		for (int n = getNContentNodes() - 1; 0 <= n; n--) {
			FileItemNode item = (FileItemNode) getContentNode(n);
			if (item.getFile().isFile() == false)
				contentDirectory.deleteObject(item.getID());
		}
		for (File file : files) {
			boolean held = false;
			for (int n = 0; n < getNContentNodes(); n++)
				held |= file.equals(((FileItemNode) getContentNode(n)).getFile());
			if (file.isFile() && held == false)
				contentDirectory.createFileItem(getID(), file.getAbsolutePath());
		}
	}
}
