package com.ralsadex.multiscreen.controlledserver;

import java.io.IOException;
import java.net.SocketTimeoutException;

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

	@Override
	public void closingConnection(ClientHandler handler) throws IOException {

	}

	@Override
	public void gotConnected(ClientHandler handler) throws SocketTimeoutException, IOException {
		handler.setDataMode(DataMode.BYTE, DataType.IN);
		handler.setDataMode(DataMode.STRING, DataType.OUT);
	}

	@Override
	public void lostConnection(ClientHandler handler) throws IOException {
		RemoteControlledServer.getRemoteControlledListener().onControllerDisconnected();
		handler.sendSystemMsg("Connection lost : " + handler.getSocket().getInetAddress());
	}

	@Override
	public void handleCommand(ClientHandler handler, String command) throws SocketTimeoutException, IOException {

		if (!RemoteControlledServer.mIsRunning) {
			handler.closeConnection();
		} else if (!command.equals("nop")) {
			RemoteControlledServer.queueMessage(command);
			handler.sendClientMsg(mMsg);
		} else {
			handler.sendClientMsg(mMsg);
		}
	}
}
