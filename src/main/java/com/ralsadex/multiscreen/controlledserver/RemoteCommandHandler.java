package com.ralsadex.multiscreen.controlledserver;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quickserver.net.server.ClientCommandHandler;
import org.quickserver.net.server.ClientHandler;
import org.quickserver.net.server.DataMode;
import org.quickserver.net.server.DataType;

/**
 * When socket server be connected,it will handleCommand in the function of handleCommand and know the
 * name of command to be realized.
 * 
 */
public class RemoteCommandHandler implements ClientCommandHandler {
	private static String mMsg = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><response>true</response></root>";
	private static final String END = "</root>";
	// Each connection's text not yet ending a document: reads come as the bytes come, not one document each
	private final Map<ClientHandler, StringBuilder> mPending = new ConcurrentHashMap<ClientHandler, StringBuilder>();

	@Override
	public void closingConnection(ClientHandler handler) throws IOException {
		mPending.remove(handler);
	}

	@Override
	public void gotConnected(ClientHandler handler) throws SocketTimeoutException, IOException {
		// Must match the server defaults set in start(): bytes read in, strings written out.
		handler.setDataMode(DataMode.BYTE, DataType.IN);
		handler.setDataMode(DataMode.STRING, DataType.OUT);
		// handleCommand takes this buffer without checking, so it relies on this having run first.
		mPending.put(handler, new StringBuilder());
	}

	@Override
	public void lostConnection(ClientHandler handler) throws IOException {
		mPending.remove(handler);
		RemoteControlledServer.getRemoteControlledListener().onControllerDisconnected();
		handler.sendSystemMsg("Connection lost : " + handler.getSocket().getInetAddress());
	}

	@Override
	public void handleCommand(ClientHandler handler, String command) throws SocketTimeoutException, IOException {

		// Once stopped, every command, heartbeat included, closes the connection instead of
		// getting the reply.
		if (!RemoteControlledServer.mIsRunning) {
			handler.closeConnection();
		} else if (!command.equals("nop")) {
			StringBuilder pending = mPending.get(handler);
			pending.append(command);
			// each whole document in the text, from its declaration, so a heartbeat before it is left out
			for (int end; (end = pending.indexOf(END)) != -1; pending.delete(0, end + END.length())) {
				// With no declaration before the end tag, lastIndexOf gives -1 and the document
				// starts at index 0.
				RemoteControlledServer.queueMessage(pending.substring(Math.max(0, pending.lastIndexOf("<?xml", end)), end + END.length()));
			}
			// Acknowledged on every chunk, even one that completes no document yet.
			handler.sendClientMsg(mMsg);
		} else {
			handler.sendClientMsg(mMsg);
		}
	}
}
