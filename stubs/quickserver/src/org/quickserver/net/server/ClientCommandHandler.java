// Stand-in for QuickServer's ClientCommandHandler (QuickServer is not served by a registry; see README).
package org.quickserver.net.server;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * What a QuickServer does with a client; the class is named to the server, which makes it.
 */
public interface ClientCommandHandler {
	void gotConnected(ClientHandler handler) throws SocketTimeoutException, IOException;

	/** The client went away. */
	void lostConnection(ClientHandler handler) throws IOException;

	/** The server closes the connection (ClientHandler.closeConnection). */
	void closingConnection(ClientHandler handler) throws IOException;

	/** In BYTE input mode: the bytes that came, as text in the server's charset, with no framing. */
	void handleCommand(ClientHandler handler, String command) throws SocketTimeoutException, IOException;
}
