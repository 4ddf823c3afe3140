package com.ralsadex.multiscreen.somatosensorycontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.multiscreen.somatosensorycontrol.client.ClientInteraction;
import com.ralsadex.multiscreen.somatosensorycontrol.client.TouchDataExchangeThread;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A touch record goes to the TV's touch port as one line and the TV's answer comes back to the screen. */
@RunWith(RobolectricTestRunner.class)
public class TouchChannelTest {
	@Test
	public void touchRecordReachesTheTvAndItsAnswerComesBack() throws Exception {
		try (ServerSocket server = new ServerSocket()) {
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), Constant.Socket.TOUCH_PORT));
			server.setSoTimeout(5000);
			final List<Message> screen = new ArrayList<Message>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) { screen.add(Message.obtain(msg)); }
			};
			TouchDataExchangeThread thread = new TouchDataExchangeThread();
			thread.setHandler(handler);
			thread.setClientInteraction(new ClientInteraction("127.0.0.2", Constant.Socket.TOUCH_PORT));
			thread.start();
			try (Socket tv = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(tv.getInputStream()));
				thread.setKey("1205$12110$");
				assertEquals("1205$12110$", in.readLine());
				new PrintWriter(tv.getOutputStream(), true).println("OK");
				long end = System.currentTimeMillis() + 3000;
				while (screen.size() < 2 && System.currentTimeMillis() < end) {
					Thread.sleep(20);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
			thread.setThreadSwitch(false);
			assertEquals(5, screen.get(0).what);
			assertEquals(3, screen.get(1).what);
			assertEquals("OK", screen.get(1).getData().getString("backKey"));
		}
	}
}
