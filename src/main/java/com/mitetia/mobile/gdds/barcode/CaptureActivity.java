/*
 * Scans one barcode from the camera preview, stores its text in JavaScriptObject.NativeValue and
 * finishes. init sets the reader to a single format: Code 128 when the intent's characterSet extra
 * equals "Code_128", QR code otherwise. onResume opens the camera and attaches the frame callback,
 * surfaceCreated starts the preview on the holder, and each frame is decoded until one succeeds.
 * onPause detaches the callback and releases the camera, so it is opened again on the next resume.
 */
package com.mitetia.mobile.gdds.barcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.javascript.JavaScriptObject;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码（QRCode）或条码（Code_128），结果放入 JavaScriptObject.NativeValue
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView previewView;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected String getThisActivityLayoutName() {
		return "capture_activity";
	}

	@Override
	protected Context getThisActivityContext() {
		return this;
	}

	@Override
	protected void init() {
		BarcodeFormat format = "Code_128".equals(getIntent().getStringExtra(
				"characterSet")) ? BarcodeFormat.CODE_128 : BarcodeFormat.QR_CODE;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(format));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		previewView = (SurfaceView) findViewById(R.id.previewView);
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		// The callback is cleared before stopping and releasing, so no further frame is delivered
		// to this activity for a camera that is being released.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// 每一帧预览图像（NV21，前 width*height 字节是亮度）
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the first width*height bytes are read as luminance, and the crop covers the whole
		// frame; a 640x480 preview, for example, reads 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
			JavaScriptObject.NativeValue = result.getText();
			finish();
		} catch (ReaderException e) {
			// 这一帧没有条码，等下一帧
		} finally {
			// reset runs after every attempt, hit or miss, so state kept by decodeWithState does
			// not carry over into the next frame.
			reader.reset();
		}
	}
}
