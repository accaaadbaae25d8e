/*
 * Runs a loop between the camera and a main-thread Handler. onResume starts the preview and asks
 * for one frame tagged decode, and handleMessage hands that frame to a worker thread. A
 * decode_succeeded from the worker ends the screen, while decode_failed asks for the next frame,
 * so only one frame is in flight at a time. onPause stops the preview and drops queued messages so
 * that no stale frame is handled.
 */
package com.renvovik.oppein.Zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvovik.oppein.R;
import com.renvovik.oppein.Zxing.camera.CameraManager;
import com.renvovik.oppein.imchathx.HxBaseActivity;

/**
 * 扫描二维码: camera frames are decoded one at a time off the UI thread until one holds a QR
 * code. Its text goes back to the caller as the "trainId" extra with result code 2; cancel
 * returns RESULT_CANCELED.
 */
public class CaptureActivity extends HxBaseActivity implements View.OnClickListener, Handler.Callback {

	/** The result code the training screens act on. */
	private static final int RESULT_SCANNED = 2;

	private CameraManager cameraManager;
	private Handler handler;
	private Button btn_cancel_scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		btn_cancel_scan = (Button) findViewById(R.id.btn_cancel_scan);
		btn_cancel_scan.setOnClickListener(this);
		cameraManager = new CameraManager();
		// Bound to the main looper, so handleMessage, and with it setResult and finish, runs on
		// the UI thread even when the worker thread posts.
		handler = new Handler(Looper.getMainLooper(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(handler, R.id.decode);
	}

	@Override
	protected void onPause() {
		cameraManager.stopPreview();
		// A null token matches every message and callback, so frames and results queued before the
		// pause are dropped.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode:
			// arg1 and arg2 carry the frame's width and height.
			decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			return true;
		case R.id.decode_succeeded:
			handleDecode((String) msg.obj);
			return true;
		case R.id.decode_failed:
			// No code in this frame: the next one is asked for.
			cameraManager.requestPreviewFrame(handler, R.id.decode);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Decodes one frame on a worker thread and posts decode_succeeded (with the text) or
	 * decode_failed back.
	 */
	private void decode(final byte[] data, final int width, final int height) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The crop covers the whole frame, from 0,0 to width by height, with no horizontal
				// flip.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
						0, 0, width, height, false);
				try {
					Result rawResult = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					handler.obtainMessage(R.id.decode_succeeded, rawResult.getText()).sendToTarget();
				} catch (ReaderException e) {
					// Any ReaderException, such as no code found in the frame, counts as a failed
					// frame.
					handler.sendEmptyMessage(R.id.decode_failed);
				}
			}
		}).start();
	}

	private void handleDecode(String text) {
		Intent intent = new Intent();
		intent.putExtra("trainId", text);
		setResult(RESULT_SCANNED, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel_scan) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
}
