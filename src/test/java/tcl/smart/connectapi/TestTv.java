package tcl.smart.connectapi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A private-protocol test TV named "Test TV" on 127.0.0.2: announces itself to the phone's UDP
 * port every 300 ms and answers the phone's frames on TCP 6553 (heartbeat, type RT49, play
 * state); every other frame goes to frames.
 */
public class TestTv implements AutoCloseable {
	/**
	 * Matches TvChannelTest's TV_IP, so both tests use the same peer address.
	 */
	public static final String IP = "127.0.0.2";
	public final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
	private final DatagramSocket udp;
	private final ServerSocket tcp = new ServerSocket();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

	public TestTv() throws Exception {
		// Port 0 lets the system pick a free port; binding to IP makes each announcement's source
		// address 127.0.0.2.
		udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(IP), 0));
		// This must come before bind to have effect. It lets a later test rebind the control port
		// while an earlier socket on it is still closing.
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(InetAddress.getByName(IP), IpMessageConst.PORT_FOR_CONTROL));
		new Thread() {
			public void run() {
				try {
					// The entry ends in a NUL byte. The same bytes go out on every round.
					byte[] entry = "1:1:TCL_TV:TV:1:Test TV\0".getBytes("UTF-8");
					while (true) {
						udp.send(new DatagramPacket(entry, entry.length, InetAddress.getByName("127.0.0.1"), IpMessageConst.PORT));
						// The loop ends only when send or sleep throws, which is when close() has
						// closed udp.
						Thread.sleep(300);
					}
				} catch (Exception e) {
					// the test is over
				}
			}
		}.start();
		new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket tv = tcp.accept();
						// Kept so close() can close it. That makes the blocked readInt in answer
						// throw and end its thread.
						sockets.add(tv);
						new Thread() {
							public void run() {
								answer(tv);
							}
						}.start();
					}
				} catch (Exception e) {
					// the test is over
				}
			}
		}.start();
	}

	private void answer(Socket tv) {
		try {
			DataInputStream in = new DataInputStream(tv.getInputStream());
			DataOutputStream out = new DataOutputStream(tv.getOutputStream());
			while (true) {
				// A frame is a 4-byte big-endian length, then that many bytes of UTF-8. A negative
				// length throws and ends this channel.
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				String frame = new String(body, "UTF-8");
				String reply = frame.equals("150>>") ? "150>>YES" : frame.equals("159>>") ? "159>>RT49-TCL-EU"
						: frame.equals("139>>") ? "145>>PLAYING" : null;
				if (reply == null) {
					frames.add(frame);
				} else {
					// The length sent is the character count. It equals the byte count only while
					// all three replies stay ASCII.
					out.writeInt(reply.length());
					out.write(reply.getBytes("UTF-8"));
					out.flush();
				}
			}
		} catch (Exception e) {
			// the phone or the test closed the channel
		}
	}

	@Override
	public void close() throws Exception {
		udp.close();
		tcp.close();
		for (Socket socket : sockets) {
			socket.close();
		}
	}
}
