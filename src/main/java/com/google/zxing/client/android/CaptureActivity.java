package com.google.zxing.client.android;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

/**
 * Scans the TV's QR code, which holds the TV's IP, with the camera preview and connects to that
 * TV. The result is RESULT_OK once connected; frames go on being decoded until then.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Log tag; the class name, so log lines can be filtered by it.
	 */
	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * Non-null only from a successful Camera.open until onPause; onPause always releases it, so
	 * the camera is freed for other apps while this activity is hidden.
	 */
	private Camera m_camera = null;
	private boolean hasSurface = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		main.ConnectObjCheck(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// If the surface outlived a pause, surfaceCreated will not come again, so the camera has
		// to be started here.
		if (hasSurface) {
			startCamera(holder);
		} else {
			// the camera starts once the surface exists
			holder.addCallback(this);
			// Push buffers are needed for a camera preview surface on old Android versions; newer
			// ones ignore the setting.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		if (m_camera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame for a
			// camera that is being released.
			m_camera.setPreviewCallback(null);
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
		// While the surface lives, the callback stays added so that surfaceDestroyed still clears
		// hasSurface.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startCamera(SurfaceHolder holder) {
		try {
			m_camera = Camera.open();
			m_camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// no camera, or another app holds it
			Log.e(TAG, "open camera failed", e);
			if (m_camera != null) {
				m_camera.release();
				m_camera = null;
			}
			finish();
			return;
		}
		m_camera.startPreview();
		// One frame at a time: onPreviewFrame re-arms this after each try, so frames never queue
		// up behind a slow decode.
		m_camera.setOneShotPreviewCallback(this);
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// the preview frames are NV21, whose first width*height bytes are the luminance
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String ip = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText().trim();
			Log.v(TAG, "QR code: " + ip);
			// If connecting fails, the activity keeps scanning.
			if (main.m_conobj.SetConnectDev(ip)) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		} catch (ReaderException e) {
			// no QR code in this frame
		}
		// Without re-arming, scanning would stop after the first frame.
		camera.setOneShotPreviewCallback(this);
	}
}
