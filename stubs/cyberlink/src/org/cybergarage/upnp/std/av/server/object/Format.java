/*
 * Stand-in for CyberLink's format plug-in type (not served): tells a media server a file's MIME type.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.io.File;

public interface Format
{
	/** The file's MIME type, or null when this format does not know it. */
	String getMimeType(File file);
}
