// Stand-in for QuickServer's server class (QuickServer is not served by a registry; see README).
package org.quickserver.net.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A plain TCP server: it makes the client command handler from its class name and runs each
 * client on its own thread (ClientHandler). stopService stops taking clients; those connected
 * stay until they or their handler close.
 */
public class QuickServer {
	/** The states getServiceState gives, as QuickServer's Service interface numbers them. */
	public static final int STOPPED = 0;
	public static final int RUNNING = 5;

	private final String mCommandHandlerClassName;
	private final BasicConfig mBasicConfig = new BasicConfig();
	private int mPort;
	private String mName = "QuickServer";
	private String mCharset = "UTF-8";
	private DataMode mOutMode = DataMode.STRING;
	private ServerSocket mServerSocket = null;

	public QuickServer(String commandHandlerClassName) {
		mCommandHandlerClassName = commandHandlerClassName;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public void setName(String name) {
		mName = name;
	}

	public BasicConfig getBasicConfig() {
		return mBasicConfig;
	}

	public int getServiceState() {
		return mServerSocket != null ? RUNNING : STOPPED;
	}

	/** Sets the data mode each new client starts with; input is always taken as BYTE. */
	public void setDefaultDataMode(DataMode mode, DataType type) throws IOException {
		if (type == DataType.OUT) {
			mOutMode = mode;
		}
	}

	public void startService() {
		try {
			final ClientCommandHandler commandHandler = (ClientCommandHandler) Class.forName(mCommandHandlerClassName)
					.getDeclaredConstructor().newInstance();
			final ServerSocket serverSocket = new ServerSocket(mPort);
			mServerSocket = serverSocket;
			new Thread(mName) {
				@Override
				public void run() {
					try {
						while (true) {
							Socket client = serverSocket.accept();
							new Thread(new ClientHandler(client, commandHandler, mOutMode, mCharset), mName + " client").start();
						}
					} catch (IOException e) {
						// stopService closed the server socket
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopService() {
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mServerSocket = null;
	}

	public class BasicConfig {
		private final AdvancedSettings mAdvancedSettings = new AdvancedSettings();

		public AdvancedSettings getAdvancedSettings() {
			return mAdvancedSettings;
		}
	}

	public class AdvancedSettings {
		/** The charset of the text handed to the command handler and sent to the clients. */
		public void setCharset(String charset) {
			mCharset = charset;
		}
	}
}
