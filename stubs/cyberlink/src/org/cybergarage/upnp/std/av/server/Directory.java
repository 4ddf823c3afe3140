/*
 * Stand-in for CyberLink's AV content directory plug-in (not served): a container that a media server
 * puts under its root and that fills itself on update().
 */
package org.cybergarage.upnp.std.av.server;

import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;

public abstract class Directory extends ContainerNode
{
	private ContentDirectory contentDirectory = null;

	public Directory(String name)
	{
		setProperty(TITLE, name);
	}

	void setContentDirectory(ContentDirectory contentDirectory)
	{
		this.contentDirectory = contentDirectory;
	}

	protected ContentDirectory getContentDirectory()
	{
		return contentDirectory;
	}

	public abstract void update();
}
