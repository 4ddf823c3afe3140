/*
 * Stand-in for CyberLink's AV file item (not served): an item that a media server serves from a file.
 */
package org.cybergarage.upnp.std.av.server.object.item.file;

import java.io.File;
import java.io.PrintWriter;

import org.cybergarage.upnp.std.av.server.object.item.ItemNode;

public class FileItemNode extends ItemNode
{
	private File file;

	public FileItemNode(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	/** The file's name; the element is still written as an item (see output). */
	public String getName()
	{
		return file.getName();
	}

	public void output(PrintWriter ps, int indentLevel, boolean hasChildNode)
	{
		ItemNode item = new ItemNode();
		item.set(this);
		item.setName(NAME);
		item.output(ps, indentLevel, hasChildNode);
	}
}
