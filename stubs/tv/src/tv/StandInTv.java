/*
 * Stand-in for a TV (a device, not rebuilt): a plain Java program that lets the app's code run here.
 * It runs the app's own TV-side pieces, the DLNA MediaRenderer (with StandInPlayer) and the
 * controlled server on TCP 4123, and answers the private protocol: UDP announcements to the phone's
 * port 6537, length-prefixed "code>>text" frames on TCP 6553, and the touch (9088) and sensor (9078)
 * line sockets. It prints one line per thing it receives (heartbeats are answered, not printed).
 * Settings (system properties): tv.address (default 127.0.0.2), tv.phone (127.0.0.1), tv.name,
 * tv.type (CHIP-BRAND-MARKET, default RT49-ACME-EU); the DLNA side binds multiscreen.upnp.interface
 * (default 127.0.0.1).
 */
package tv;

import com.ralsadex.multiscreen.controlledserver.RemoteControlledListener;
import com.ralsadex.multiscreen.controlledserver.RemoteControlledServer;
import com.ralsadex.multiscreen.mediarenderer.MediaRenderer;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

import tcl.smart.connectapi.IpMessageConst;
import tcl.smart.connectapi.IpMessageProtocol;

/**
 * Every three seconds until the process ends, the TV announces an entry to the phone over UDP, and
 * a shutdown hook sends an exit. A phone's entry packet gets an answer-entry reply. On 6553, only
 * the queries in answer get a reply, which the player's state supplies. Media commands drive
 * StandInPlayer, and any other code, or a frame whose code is not a number, is only printed. Touch
 * and sensor lines are never acted on: each gets OK, and the ^ heartbeat is echoed back as ^.
 */
public class StandInTv implements RemoteControlledListener {
	private static final String ADDRESS = System.getProperty("tv.address", "127.0.0.2");
	private static final String PHONE = System.getProperty("tv.phone", "127.0.0.1");
	private static final String NAME = System.getProperty("tv.name", "Stand-in TV");
	private static final String TYPE = System.getProperty("tv.type", "RT49-ACME-EU");
	private static final StandInPlayer PLAYER = new StandInPlayer();

	static synchronized void print(String line) {
		System.out.println("TV " + line);
	}

	public static void main(String[] args) throws Exception {
		// CyberLink joins SSDP multicast through the interface that holds this address, so the DLNA
		// side takes lo's own 127.0.0.1 (no interface holds 127.0.0.2); the phone lists it there.
		if (System.getProperty("multiscreen.upnp.interface") == null) {
			System.setProperty("multiscreen.upnp.interface", "127.0.0.1");
		}
		final MediaRenderer renderer = MediaRenderer.getInstance(PLAYER);
		renderer.setRenderName(NAME + " DLNA");
		renderer.setDeviceDescriptionInfo("TvType", TYPE);
		boolean rendererStarted = renderer.startServer();
		final RemoteControlledServer server = RemoteControlledServer.getInstance(new StandInTv());
		server.start();
		boolean remoteStarted = server.getDevice().start();
		serve(IpMessageConst.PORT_FOR_CONTROL);
		serve(Constant.Socket.TOUCH_PORT);
		serve(Constant.Socket.SENSOR_PORT);
		final DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ADDRESS), 0));
		final SocketAddress phone = new InetSocketAddress(PHONE, IpMessageConst.PORT);
		print(NAME + " (" + TYPE + ") on " + ADDRESS + ": UPnP on " + System.getProperty("multiscreen.upnp.interface")
				+ " (renderer " + rendererStarted + ", remote server " + remoteStarted + "), TCP 4123 "
				+ IpMessageConst.PORT_FOR_CONTROL + " " + Constant.Socket.TOUCH_PORT + " " + Constant.Socket.SENSOR_PORT
				+ ", announcing to " + phone + " from UDP " + udp.getLocalPort());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				announce(udp, IpMessageConst.IPMSG_BR_EXIT, phone);
				renderer.stopServer();
				server.getDevice().stop();
			}
		});
		new Thread() {
			@Override
			public void run() {
				receive(udp);
			}
		}.start();
		while (true) {
			announce(udp, IpMessageConst.IPMSG_BR_ENTRY, phone);
			Thread.sleep(3000);
		}
	}

	/** Sends an IpMessageProtocol packet of this TV. */
	private static void announce(DatagramSocket udp, int command, SocketAddress to) {
		IpMessageProtocol message = new IpMessageProtocol();
		message.setVersion(String.valueOf(IpMessageConst.VERSION));
		message.setSenderName(NAME);
		message.setSenderType(IpMessageConst.TV);
		message.setCommandNo(command);
		message.setAdditionalSection(NAME + "\0");
		try {
			byte[] data = (message.getProtocolString() + "\0").getBytes("UTF-8");
			udp.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			print("udp: send to " + to + " failed: " + e);
		}
	}

	/** Prints each packet that comes to the TV's UDP port and answers an entry with its own. */
	private static void receive(DatagramSocket udp) {
		byte[] buffer = new byte[1024];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				udp.receive(packet);
				IpMessageProtocol message = new IpMessageProtocol(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
				print("udp: command " + message.getCommandNo() + " from " + message.getSenderName() + " ("
						+ message.getSenderType() + ") at " + packet.getSocketAddress());
				if ((message.getCommandNo() & 0xff) == IpMessageConst.IPMSG_BR_ENTRY) {
					announce(udp, IpMessageConst.IPMSG_ANSENTRY, packet.getSocketAddress());
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void serve(final int port) throws IOException {
		final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(ADDRESS));
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket client = listener.accept();
						new Thread() {
							@Override
							public void run() {
								talk(client, port);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}.start();
	}

	private static void talk(Socket client, int port) {
		print(port + ": phone connected from " + client.getRemoteSocketAddress());
		try {
			if (port == IpMessageConst.PORT_FOR_CONTROL) {
				DataInputStream in = new DataInputStream(client.getInputStream());
				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					String[] command = new String(frame, "UTF-8").split(">>", 2);
					String reply = null;
					try {
						reply = answer(Integer.parseInt(command[0].trim()), command.length > 1 ? command[1] : "");
					} catch (NumberFormatException e) {
						print("6553: not understood: " + new String(frame, "UTF-8"));
					}
					if (reply != null) {
						byte[] data = reply.getBytes("UTF-8");
						out.writeInt(data.length);
						out.write(data);
						out.flush();
					}
				}
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), "UTF-8"), true);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (!line.equals("^")) {
					print(port + ": " + line);
				}
				out.println(line.equals("^") ? "^" : "OK");
			}
		} catch (IOException e) {
			// the phone went away
		}
		print(port + ": phone gone from " + client.getRemoteSocketAddress());
	}

	/** The TV's reply to one private-channel command, null for none. */
	private static String answer(int code, String text) {
		switch (code) {
		case IpMessageConst.ISONLINE:
			return IpMessageConst.ISONLINE + ">>" + IpMessageConst.ONLINE;
		case IpMessageConst.GET_CLIENTTYPE:
			print("6553: TV type asked, answered " + TYPE);
			return IpMessageConst.GET_CLIENTTYPE + ">>" + TYPE;
		case IpMessageConst.MEDIA_getPlayState:
			return IpMessageConst.MEDIA_setPlayState + ">>" + PLAYER.getPlayState();
		case IpMessageConst.MEDIA_getVolume:
			return IpMessageConst.MEDIA_setVolume + ">>" + PLAYER.getVolume();
		case IpMessageConst.MEDIA_getMediaDuration:
			return IpMessageConst.MEDIA_setMediaDuration + ">>" + PLAYER.getMediaDuration();
		case IpMessageConst.MEDIA_getCurPlayPosition:
			return IpMessageConst.MEDIA_setCurPlayPosition + ">>" + PLAYER.getCurPlayPosition();
		case IpMessageConst.MEDIA_getPlayStatus:
			return IpMessageConst.MEDIA_setPlayStatus + ">>"
					+ (PLAYER.getPlayState() == StandInPlayer.PLAY_STATE.STOPPED ? IpMessageConst.MEDIA_STATE_PLAYER_EXIT
						: IpMessageConst.MEDIA_STATUS_OK);
		}
		print("6553: " + code + ">>" + text);
		if (code == IpMessageConst.MEDIA_preparePlay) {
			PLAYER.preparePlay(text);
		} else if (code == IpMessageConst.MEDIA_play) {
			PLAYER.play(text.split("->")[0], 1); // music adds ->album->artist->title
		} else if (code == IpMessageConst.MEDIA_pause) {
			PLAYER.pause();
		} else if (code == IpMessageConst.MEDIA_stop) {
			PLAYER.stop();
		} else if (code == IpMessageConst.MEDIA_seek) {
			PLAYER.seek(Long.parseLong(text.trim()));
		} else if (code == IpMessageConst.MEDIA_setVolume) {
			PLAYER.setVolume(Integer.parseInt(text.trim()));
		} else if (code == IpMessageConst.MEDIA_setMute) {
			PLAYER.setMute(text.trim().equals("1") || Boolean.parseBoolean(text.trim()));
		}
		return null;
	}

	@Override
	public void onKeyAction(IpMessageConst.TCL_TREVENTACTION eventAction, IpMessageConst.TCL_TRKEYCODE keyCode) {
		print("4123: key " + eventAction + " " + keyCode);
	}

	@Override
	public void onTouchAction(IpMessageConst.TCL_TREVENTACTION eventAction, int x, int y) {
		print("4123: pointer " + eventAction + " " + x + " " + y);
	}

	@Override
	public void onTextInputAction(String text) {
		print("4123: text " + text);
	}

	@Override
	public void onApplicationRequest(String applicationName, String extra, boolean flag) {
		print("4123: application " + applicationName + " " + extra + " " + flag);
	}

	@Override
	public void onSendBinaryData(byte[] data, String fileName, String extra) {
		print("4123: file " + fileName + " (" + data.length + " bytes) " + extra);
	}

	@Override
	public void onSendCommand(String commandName, String commandValue, String extra) {
		print("4123: command " + commandName + " " + commandValue + " " + extra);
	}

	@Override
	public void onControllerDisconnected() {
		print("4123: controller disconnected");
	}
}
