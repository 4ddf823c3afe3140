/*
 * A TCP client that links to one device by IP and port, with PORT_FOR_CONTROL as the default port.
 * Every message is a frame made of a 4-byte length followed by the bytes of "cmd>>msg". connect
 * opens the socket and starts two threads. A receiver thread reads frames and passes them to the
 * registered listeners. A heartbeat thread sends an ISONLINE frame every 1.5 s. The receiver
 * stamps lastGetOnlineSignalTime whenever an ISONLINE frame arrives. The heartbeat calls stop and
 * reports a disconnect when that stamp is more than 4 s old or a send fails. isContect, the
 * streams and the stamp are shared by the caller and both threads.
 */
package tcl.smart.connectapi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class NetSocket {

	private static final String TAG = "NetSocket";
	Socket s = null;
	private InetSocketAddress isa = null;
	DataInputStream dis = null;
	DataOutputStream dos = null;
	/**
	 * True from a successful connect until stop; while it is true, connect returns at once without
	 * opening a new socket.
	 */
	public Boolean isContect = false;
	/**
	 * Loop flag of the heartbeat; stop clears it so the loop ends after its current pass.
	 */
	private boolean isCheckOnlineThreadAlive = false;
	private String ip = null;
	private int port = IpMessageConst.PORT_FOR_CONTROL;
	/**
	 * 0 means no ISONLINE reply has arrived on this connection yet; the 4-second timeout is only
	 * checked once a reply has arrived.
	 */
	private long lastGetOnlineSignalTime = 0;
	/**
	 * True while no heartbeat loop is running; it starts true so the first connect does not wait.
	 */
	private volatile boolean isThreadExit = true;
	/**
	 * Used only as the Runnable of a new Thread on each connect. Every pass sleeps 1500 ms, then
	 * sends "150>>", then checks how old the last reply is.
	 */
	private Thread checkOnlineThread = new Thread(new Runnable() {

	
		public void run() {
			isThreadExit = false;
			while (isCheckOnlineThreadAlive) {
				try {
					// An interrupt is only logged; the pass goes on with the send.
					Thread.sleep(1500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();

				}

				try {
					if (dos != null) {
						writeMyUTF(dos, IpMessageConst.ISONLINE + ">>");
						dos.flush();
					}
				} catch (Exception e) {
					Log.v(TAG, "sendUrgentData has no response");
					// after a stop the socket is the caller's, who may have connected it again
					if (isCheckOnlineThreadAlive) {
						stop();
						notifyDeviceDisconnectedListeners();
					}

					e.printStackTrace();
					isThreadExit = true;
					return;
				}
				// Example: a reply stamped at 10000 ms and a check at 14100 ms gives 4100 > 4000,
				// so the link is dropped, which at a 1500 ms period means about three missed
				// replies.
				if (lastGetOnlineSignalTime != 0
						&& (System.currentTimeMillis() - lastGetOnlineSignalTime) > 4000) {
					Log.v(TAG, "lastGetOnlineSignalTime==>"
							+ lastGetOnlineSignalTime + "&&currentTimeMillis==>"
							+ System.currentTimeMillis());
					stop();
					notifyDeviceDisconnectedListeners();
					lastGetOnlineSignalTime = 0;

				}

			}
			isThreadExit = true;
		}
	});

	public interface OnMSGReceiveListener {
		public void OnMSGReceive(int cmd, String msg);

		public void OnDeviceDisconnected();

		public void OnError(int error);
	}

	public NetSocket(String ip) {
		this.ip = ip;
	}

	public NetSocket(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public boolean start() {
		return connect();
	}

	/**
	 * Returns false only when the write throws, after stopping the socket and telling listeners of
	 * the disconnect.
	 */
	public boolean sendCommand(int cmd, String msg) {
		try {

			// With no output stream, nothing is sent and listeners are told of a disconnect
			// instead.
			if (dos == null) {
				notifyDeviceDisconnectedListeners();

			} else {
				// Example: cmd 149 with msg "12" becomes "149>>12", written as the length 7 and
				// then 7 bytes.
				writeMyUTF(dos, cmd + ">>" + msg);
				Log.v("TAG", cmd + ">>" + msg);
				dos.flush();
			}
			return true;
		} catch (Exception e) {
			Log.v("TAG", "Send Message error ,Message is = >" + cmd + ">>"
					+ msg);

			stop();
			notifyDeviceDisconnectedListeners();

			e.printStackTrace();
		}
		return false;
	}

	public boolean QueryConnect() {
		return connect();
	}

	private boolean connect() {
		if (isContect) {
			return isContect;
		} else {
			try {
				s = new Socket();
				isa = new InetSocketAddress(ip, port);
				// Waits at most 1000 ms; a refused or timed-out connect throws and takes the
				// failure path below.
				s.connect(isa, 1000);

				if (s.isConnected()) {
					Log.v(TAG, "Socket start");
					isContect = true;
					// Cleared so the timeout waits for the first reply on this connection, not a
					// stamp left by the previous one.
					lastGetOnlineSignalTime = 0;
					dos = new DataOutputStream(s.getOutputStream());
					dis = new DataInputStream(s.getInputStream());

					new doThread().start();

					// wait until a previous online check thread has finished
					while (!isThreadExit)
						;
					if (!isCheckOnlineThreadAlive) {
						isCheckOnlineThreadAlive = true;
						// a thread runs once, so each connect runs the check on a new one
						new Thread(checkOnlineThread).start();
					}
				}
			} catch (Exception e) {

				// Failure closes whatever was opened, reports a disconnect and returns false.
				Log.v(TAG, "Socket start failed");

				stop();
				notifyDeviceDisconnectedListeners();

				e.printStackTrace();

				return false;
			}

			return true;
		}

	}

	/**
	 * True when sending one urgent byte throws, false otherwise.
	 */
	public Boolean isServerClose(Socket socket) {
		try {
			socket.sendUrgentData(0);// 发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信

			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Registering the same listener twice keeps one entry, since contains uses equals.
	 */
	ArrayList<OnMSGReceiveListener> mListeners = new ArrayList<OnMSGReceiveListener>();

	public void registerOnMSGReceiveListener(OnMSGReceiveListener aListener) {
		if (!mListeners.contains(aListener)) {
			mListeners.add(aListener);
		}
	}

	public void unregisterOnMSGReceiveListener(OnMSGReceiveListener aListener) {
		mListeners.remove(aListener);
	}

	/**
	 * Runs on the receiver thread, so listeners get messages off the caller's thread.
	 */
	private void notifyMSGReceiveListeners(int cmd, String msg) {
		if (mListeners != null) {
			for (OnMSGReceiveListener listener : mListeners) {
				listener.OnMSGReceive(cmd, msg);
			}
		}
	}

	private void notifyDeviceDisconnectedListeners() {

		if (mListeners != null) {
			for (OnMSGReceiveListener listener : mListeners) {
				listener.OnDeviceDisconnected();
			}
		}
	}

	private void notifyErrorOccurListeners(int error) {
		if (mListeners != null) {
			for (OnMSGReceiveListener listener : mListeners) {
				listener.OnError(error);
			}
		}
	}

	/**
	 * The socket is closed only when both the output stream and the socket exist. Closing the
	 * socket also ends a blocked read in the receiver, which then gets null and stops. If close
	 * throws, dos and s keep their values.
	 */
	public void stop() {

		isContect = false;
		isCheckOnlineThreadAlive = false;
		if (dos != null)
			if (s != null)
				try {
					dos.close();

					s.close();
					dos = null;
					s = null;
					Log.v(TAG, "Socket closed");
				} catch (IOException e) {
					Log.v(TAG, "Socket close failed");
					e.printStackTrace();
				}
	}

	private void ReceiveMsg() {
		// this connection's stream, read into this thread's own message: after a stop and a new
		// connect, the new connection's thread alone reads the new stream
		DataInputStream dis = this.dis;
		String reMsg;
		if (isContect) {

			try {
				// The loop ends when stop clears isContect or a frame cannot be read.
				while (isContect && (reMsg = readMyUTF(dis)) != null) {

					Log.v(TAG, "Message received==>" + reMsg);

					if (reMsg != null) {

						// Example: "151>>100,200" splits into "151" and "100,200"; "150>>" gives
						// only "150", because split drops trailing empty parts; "155>>a>>b" passes
						// only "a" on.
						String[] cmd = reMsg.split(">>");

						// Heartbeat replies only refresh the stamp and never reach listeners.
						if (Integer.valueOf(cmd[0]) == IpMessageConst.ISONLINE) {
							lastGetOnlineSignalTime = System
									.currentTimeMillis();
							continue;
						} else if (cmd.length > 1) {

							notifyMSGReceiveListeners(Integer.valueOf(cmd[0]),
									cmd[1]);

						} else {

							notifyMSGReceiveListeners(Integer.valueOf(cmd[0]),
									null);
						}

					}

				}

			} catch (NumberFormatException e) {

				// A command part that is not a number ends this receive loop.
				e.printStackTrace();
			}
		}
	}

	class doThread extends Thread {

		@Override
		public void run() {
			ReceiveMsg();
		}
	}

	// synchronized: the online check and the callers' commands write frames on one stream
	public synchronized void writeMyUTF(DataOutputStream dos, String str) throws Exception {
		// Encoded with the default charset (UTF-8 on Android), the same one readMyUTF uses to
		// decode.
		byte[] bArray = str.getBytes();
		int sendLen = bArray.length;
		// The length counts bytes, not characters: "é" counts as 2.
		dos.writeInt(sendLen);
		dos.flush();
		dos.write(bArray, 0, sendLen);
	}

	/**
	 * Returns the frame text, or null after a negative length, a read error, EOF or close; the
	 * stream is closed in those cases.
	 */
	public String readMyUTF(DataInputStream dis) {

		String retString = null;
		int recvLen;
		try {
			recvLen = dis.readInt();

			if (recvLen < 0) {
				try {
					dis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return null;
			}

			// Reads in pieces of at most 8192 bytes: a length of 20000 reads 8192, 8192, then
			// 3616; a length of 0 skips the loop and returns "".
			int chunkSize = Math.min(recvLen, 8192);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
			byte[] chunk = new byte[chunkSize];

			int curReadIndex = 0;

			while (curReadIndex < recvLen) {
				int readLen = -1;
				try {
					readLen = dis.read(chunk, 0, Math.min(chunk.length,
							recvLen - curReadIndex));
				} catch (IOException e) {

					try {
						dis.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					return null;
				}
				// When the stream ends early, the bytes read so far are still returned as the
				// string.
				if (readLen == -1) {
					break;
				}
				buffer.write(chunk, 0, readLen);
				curReadIndex += readLen;
			}
			retString = new String(buffer.toByteArray());
		} catch (EOFException e) {

			e.printStackTrace();
			try {
				dis.close();
			} catch (IOException e1) {

				e1.printStackTrace();
			}
		} catch (IOException e) {

			e.printStackTrace();
			try {
				dis.close();

			} catch (IOException e1) {

				e1.printStackTrace();
			}

		}

		return retString;

	}

}
