package tcl.smart.connectapi;

import java.io.File;

import fi.iki.elonen.SimpleWebServer;

/**
 * The phone's HTTP file server for private-protocol TVs: the served SimpleWebServer on all
 * interfaces, files under root by their URL-decoded path, with Range.
 */
public class NanoHTTPD extends SimpleWebServer {
	public NanoHTTPD(int port, File root) {
		// A null host listens on all interfaces; true makes the server quiet.
		super(null, port, root, true);
	}
}
