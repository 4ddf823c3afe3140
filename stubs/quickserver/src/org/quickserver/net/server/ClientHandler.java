// Stand-in for QuickServer's ClientHandler (QuickServer is not served by a registry; see README).
package org.quickserver.net.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connected client, on its own thread. Input goes to the command handler as the bytes come
 * (BYTE mode, the only input mode the code sets); a message to the client goes out as its text
 * and CRLF in STRING output mode, as the bare text in BYTE mode.
 */
public class ClientHandler implements Runnable {
	private final Socket mSocket;
	private final ClientCommandHandler mCommandHandler;
	private final String mCharset;
	private DataMode mOutMode;
	private volatile boolean mClosed = false;

	ClientHandler(Socket socket, ClientCommandHandler commandHandler, DataMode outMode, String charset) {
		mSocket = socket;
		mCommandHandler = commandHandler;
		mOutMode = outMode;
		mCharset = charset;
	}

	@Override
	public void run() {
		try {
			mCommandHandler.gotConnected(this);
			InputStream in = mSocket.getInputStream();
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) != -1) {
				mCommandHandler.handleCommand(this, new String(buffer, 0, n, mCharset));
			}
		} catch (IOException e) {
			// the client went away, or closeConnection closed the socket
		}
		if (!mClosed) {
			mClosed = true;
			try {
				mCommandHandler.lostConnection(this);
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDataMode(DataMode mode, DataType type) {
		// An IN mode is ignored, so input always reaches handleCommand as BYTE; QuickServer itself
		// switches input to the mode given.
		if (type == DataType.OUT) {
			mOutMode = mode;
		}
	}

	public void sendClientMsg(String msg) throws IOException {
		OutputStream out = mSocket.getOutputStream();
		out.write((mOutMode == DataMode.STRING ? msg + "\r\n" : msg).getBytes(mCharset));
		out.flush();
	}

	/** A message for the server's log. */
	public void sendSystemMsg(String msg) {
		System.out.println(msg);
	}

	public Socket getSocket() {
		return mSocket;
	}

	public void closeConnection() throws IOException {
		mClosed = true;
		try {
			mCommandHandler.closingConnection(this);
		} finally {
			mSocket.close();
		}
	}
}
