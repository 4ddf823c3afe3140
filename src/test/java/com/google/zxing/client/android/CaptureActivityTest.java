/*
 * Runs the home screen against a test TV under Robolectric and opens the scanner from the QR tile.
 * It feeds the camera preview frames and checks that only a frame holding the TV's IP finishes the
 * scan and connects that TV on a new socket. It also checks that, once the result returns home,
 * media browsing starts.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralsadex.multiscreen.interactive.improve.Host;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.NetSocket;
import tcl.smart.connectapi.TestTv;
import tcl.smart.share.browse.BrowseActivity;

/** The QR tile: the camera frames are scanned until one holds a listed TV's IP, which connects it. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private ActivityController<main> home;

	@After
	public void stop() {
		Host.stop(home);
	}

	/** A white NV21 frame of the camera's preview size, with the QR code of text in the middle unless text is null. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by a half-size chroma block, hence width ×
		// height × 3 / 2 bytes; at 640 × 480 that is 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
			// The code is a square whose side is the preview's height, centred across the width:
			// at 640 × 480, left is 80. Rows are indexed by width into the first plane, so only
			// luma bytes are darkened.
			int left = (size.width - size.height) / 2;
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.height; x++) {
					if (qr.get(x, y)) {
						frame[y * size.width + left + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	@Test
	public void qrCodeOfTheTvsIpConnectsItAndOpensMediaSharing() throws Exception {
		try (TestTv tv = new TestTv()) {
			Host.start(true, TestTv.IP);
			home = Robolectric.buildActivity(main.class).setup();
			// the service's network-change handling is posted with a delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			home.get().gridListener.onItemClick(null, null, 3, 3); // the QR tile
			ShadowActivity.IntentForResult scan = shadowOf(home.get()).getNextStartedActivityForResult();
			// The home screen starts the scanner for a result with request code 10, the same
			// intent that is handed back below through receiveResult.
			assertEquals(10, scan.requestCode);
			ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
			// the system creates the preview's surface
			SurfaceView preview = capture.get().findViewById(R.id.preview_view);
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
			// The callbacks are copied first so that a callback which registers or removes another
			// does not disturb the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
			// The activity's camera is read by reflection so the test can drive its preview
			// callback directly.
			Camera camera = ReflectionHelpers.getField(capture.get(), "m_camera");
			assertTrue(shadowOf(camera).isPreviewing());

			// the service lists the TV (and, as the only one, connects it); the QR code opens a new channel
			Host.await(() -> main.m_conobj.GetDlnaConnectStatus() && ApolloService.socket != null);
			// The socket from before scanning is kept so the new channel can be told apart from
			// it.
			NetSocket before = ApolloService.socket;
			// A blank frame and a QR code of an IP not in the list must both leave the scanner
			// open.
			shadowOf(camera).invokePreviewCallback(frame(camera, null));
			shadowOf(camera).invokePreviewCallback(frame(camera, "127.0.0.9"));
			assertFalse(capture.get().isFinishing());
			shadowOf(camera).invokePreviewCallback(frame(camera, TestTv.IP));
			assertTrue(capture.get().isFinishing());
			assertEquals(TestTv.IP, main.m_conobj.GetConnectInfo().sDevIp);
			Host.await(() -> ApolloService.socket != null && ApolloService.socket != before && ApolloService.socket.isContect);
			capture.pause();
			assertTrue(shadowOf(camera).isReleased());

			assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
			// Handing RESULT_OK back to home is what makes it start BrowseActivity.
			shadowOf(home.get()).receiveResult(scan.intent, Activity.RESULT_OK, null);
			assertEquals(BrowseActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
