/*
 * Tests the phone's two TV channels by playing the TV with plain server sockets bound to
 * 127.0.0.2. NetSocket speaks length-prefixed UTF-8 frames of the form "cmd>>text" on the control
 * port, and RemoteConnect and RemoteSocket speak XML on port 4123. Each test binds a listener,
 * lets the phone connect, and accepts the connection. It then writes or reads frames and checks
 * what the phone sent and what it reported to its listeners. Listener results pass through
 * blocking queues that are polled with timeouts. Every listener is closed by try-with-resources,
 * so the next test can bind the same port again.
 */
package tcl.smart.connectapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's two TV channels against a test TV peer on 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class TvChannelTest {
	/**
	 * The TV side binds this address, and each phone object is given it as the TV's IP.
	 */
	private static final String TV_IP = "127.0.0.2";

	/**
	 * SO_REUSEADDR is set before bind, so a port an earlier test just used can be bound again. The
	 * 5000 ms timeout makes accept throw instead of hanging when the phone never connects. Port 0
	 * asks for any free port, which the caller reads back with getLocalPort.
	 */
	private static ServerSocket listen(int port) throws Exception {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName(TV_IP), port));
		server.setSoTimeout(5000);
		return server;
	}

	/**
	 * A frame is a 4-byte big-endian length followed by that many UTF-8 bytes; "150>>YES" is
	 * length 8 then 8 bytes. readFully blocks until the whole body has come, and an early end of
	 * stream throws EOFException.
	 */
	private static String readFrame(DataInputStream in) throws Exception {
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return new String(body, "UTF-8");
	}

	/**
	 * The length is the UTF-8 byte count, not the char count, so non-ASCII text would still be
	 * framed correctly.
	 */
	private static void writeFrame(DataOutputStream out, String text) throws Exception {
		byte[] body = text.getBytes("UTF-8");
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	@Test
	public void privateChannelFramesCommandsBothWays() throws Exception {
		try (ServerSocket server = listen(IpMessageConst.PORT_FOR_CONTROL)) {
			NetSocket phone = new NetSocket(TV_IP);
			assertTrue(phone.start());
			final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
			phone.registerOnMSGReceiveListener(new NetSocket.OnMSGReceiveListener() {
				public void OnMSGReceive(int cmd, String msg) { received.add(cmd + ":" + msg); }
				public void OnDeviceDisconnected() { received.add("disconnected"); }
				public void OnError(int error) { }
			});
			try (Socket tv = server.accept()) {
				DataInputStream in = new DataInputStream(tv.getInputStream());
				DataOutputStream out = new DataOutputStream(tv.getOutputStream());
				assertTrue(phone.sendCommand(IpMessageConst.KEY, "TR_KEY_OK"));
				String frame = readFrame(in);
				while (frame.startsWith(IpMessageConst.ISONLINE + ">>")) {
					frame = readFrame(in);
				}
				assertEquals("149>>TR_KEY_OK", frame);

				// Of the three frames, the first poll must already yield the 159 reply, so the 150
				// reply is never handed to the listener. A frame with nothing after ">>" reaches
				// OnMSGReceive with a null message, which the string concatenation renders as
				// "144:null".
				writeFrame(out, "150>>YES");
				writeFrame(out, "159>>RT49-TCL-EU");
				writeFrame(out, "144>>");
				assertEquals("159:RT49-TCL-EU", received.poll(3, TimeUnit.SECONDS));
				assertEquals("144:null", received.poll(3, TimeUnit.SECONDS));
			}
			phone.stop();
		}
	}

	@Test
	public void privateChannelKeepsItsListenersOverAReconnect() throws Exception {
		try (ServerSocket server = listen(IpMessageConst.PORT_FOR_CONTROL)) {
			NetSocket phone = new NetSocket(TV_IP);
			final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
			phone.registerOnMSGReceiveListener(new NetSocket.OnMSGReceiveListener() {
				public void OnMSGReceive(int cmd, String msg) { received.add(cmd + ":" + msg); }
				public void OnDeviceDisconnected() { }
				public void OnError(int error) { }
			});
			// Each round needs a fresh accept, because stop drops the previous connection.
			for (int i = 0; i < 2; i++) {
				assertTrue(phone.start());
				try (Socket tv = server.accept()) {
					writeFrame(new DataOutputStream(tv.getOutputStream()), "145>>PLAYING");
					assertEquals("145:PLAYING", received.poll(3, TimeUnit.SECONDS));
					phone.stop();
				}
			}
		}
	}

	@Test
	public void privateChannelConnectsToTheGivenPort() throws Exception {
		// Port 0 gives an ephemeral port, so the accept can only succeed if the two-argument
		// constructor really dials the port it was given.
		try (ServerSocket server = listen(0)) {
			NetSocket phone = new NetSocket(TV_IP, server.getLocalPort());
			assertTrue(phone.start());
			server.accept().close();
			phone.stop();
		}
	}

	@Test
	public void dlnaChannelSendsXmlAndReadsTheTvReply() throws Exception {
		try (ServerSocket server = listen(4123)) {
			RemoteConnect phone = new RemoteConnect(TV_IP);
			final BlockingQueue<String> tvInfo = new ArrayBlockingQueue<String>(10);
			phone.RegisterTvInfoCallback(new RemoteConnect.TvInfoCallBackFun() {
				public void callback(String param) { tvInfo.add(param); }
			});
			assertTrue(phone.Connect());
			try (Socket tv = server.accept()) {
				final InputStreamReader reader = new InputStreamReader(tv.getInputStream(), "UTF-8");
				final OutputStream out = tv.getOutputStream();
				final BlockingQueue<String> requests = new ArrayBlockingQueue<String>(10);
				// The TV thread treats each read chunk as one request and answers each with one
				// XML line ending in a newline. read returns -1 once the phone closes, which ends
				// the loop.
				Thread tvSide = new Thread() {
					public void run() {
						try {
							char[] buf = new char[4096];
							int n;
							while ((n = reader.read(buf)) > 0) {
								requests.add(new String(buf, 0, n));
								out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><response>RT49-TCL-EU"
										+ "</response></root>\n").getBytes("UTF-8"));
								out.flush();
							}
						} catch (Exception e) {
							// the phone closed the channel
						}
					}
				};
				tvSide.start();

				// sendCommand returns the text of the response element. The ampersand in the value
				// must be escaped as &amp; inside the attribute.
				assertEquals("RT49-TCL-EU", phone.sendCommand("CMD_SEND_RMC_NAME", "Phone & Co", ""));
				String request = requests.poll(3, TimeUnit.SECONDS);
				assertTrue(request, request.contains("<action name=\"sendCommand\" commandName=\"CMD_SEND_RMC_NAME\""
						+ " commandValue=\"Phone &amp; Co\" extra=\"\" />"));
				// The same reply also reaches the registered TvInfoCallback.
				assertEquals("RT49-TCL-EU", tvInfo.poll(3, TimeUnit.SECONDS));

				assertTrue(phone.sendKeyAction(IpMessageConst.TCL_TREVENTACTION.TR_DOWN,
						IpMessageConst.TCL_TRKEYCODE.TR_KEY_OK));
				// The exact match holds only if the key action arrives as one chunk, without the
				// reply's trailing newline.
				assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><action name=\"setKey\""
						+ " eventAction=\"TR_DOWN\" keyCode=\"TR_KEY_OK\" /></root>", requests.poll(3, TimeUnit.SECONDS));
			}
			phone.Disconnect();
		}
	}

	@Test
	public void dlnaChannelSkipsNonXmlLinesReadsUtf8AndTellsOfTheTvClosing() throws Exception {
		try (ServerSocket server = listen(4123)) {
			RemoteConnect other = new RemoteConnect(TV_IP);
			RemoteConnect phone = new RemoteConnect(TV_IP);
			assertTrue(other.Connect());
			// The first client's server-side socket is closed at once; that client is only
			// disconnected later, while the second one is in use.
			server.accept().close();
			assertTrue(phone.Connect());
			try (Socket tv = server.accept()) {
				final InputStreamReader reader = new InputStreamReader(tv.getInputStream(), "UTF-8");
				final OutputStream out = tv.getOutputStream();
				new Thread() {
					public void run() {
						try {
							while (reader.read(new char[4096]) > 0) {
								out.write(("\n<?xml version=\"1.0\" encoding=\"utf-8\"?><root><response>Salón 客厅"
										+ "</response></root>\n").getBytes("UTF-8"));
							}
						} catch (Exception e) {
							// the phone closed the channel
						}
					}
				}.start();
				assertEquals("Salón 客厅", phone.sendCommand("CMD_GET_NAME", "", ""));
				// another client's disconnect leaves this one's socket alone
				other.Disconnect();
				assertTrue(phone.sendKeyAction(IpMessageConst.TCL_TREVENTACTION.TR_DOWN,
						IpMessageConst.TCL_TRKEYCODE.TR_KEY_OK));
			}
			phone.Disconnect();

			// The TV closes this connection as soon as it accepts it, so the phone's reader hits
			// end of stream and must report OnDeviceDisconnected.
			RemoteSocket socket = new RemoteSocket(TV_IP, 4123);
			final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);
			socket.registerOnMSGReceiveListener(new RemoteSocket.OnMSGReceiveListener() {
				public void OnError(int errorType) { }
				public void OnMSGReceive(String imp) { }
				public void OnDeviceDisconnected() { events.add("disconnected"); }
			});
			assertTrue(socket.start());
			server.accept().close();
			assertEquals("disconnected", events.poll(3, TimeUnit.SECONDS));
		}
	}
}
