/*
 * Runs a landscape document camera screen built in code: a preview surface, the frame overlay for
 * the requested type, and shutter and back buttons. The camera is opened in onResume and released
 * in onPause, while the surface callbacks track whether a preview can be shown. startPreview acts
 * only when both are ready, whichever comes second. Each preview frame replaces the stored NV21
 * buffer. The shutter turns the latest frame into a JPEG, has IDCardAPI read it and finishes with
 * the outcome.
 */
package com.kernal.passportreader.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kernal.bankcard.utils.CameraSetting;
import com.kernal.passportreader.sdk.utils.DefaultPicSavePath;
import com.kernal.passportreader.sdk.view.ViewfinderView;
import com.kernal.utils.Utils;

import org.apache.cordova.LOG;

import java.io.FileOutputStream;

import kernal.idcard.android.IDCardAPI;

/**
 * 证件识别拍照界面。
 * Extras: nMainID (document type), nSubID, nFlag (1 ID-card front, 2 back, 0 other). The shutter
 * saves the current preview frame and has the recogniser read it. Results: RESULT_OK with
 * recogResult ("label:value,…"), fullPagePath, cutPagePath, headImagePath; 123 with error and
 * strpicpath when the document is not read; RESULT_CANCELED on back.
 */
public class CardsCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CardsCameraActivity";
	/**
	 * Result code returned to the caller when RecognizeImage gives any non-zero value.
	 */
	private static final int RECOG_FAILED = 123;
	private int nMainID, nSubID, nFlag;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean surfaceReady;
	/**
	 * Latest preview frame and its size; null until the first frame arrives, so the shutter does
	 * nothing before then.
	 */
	private byte[] frame;
	private int frameWidth, frameHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Missing extras fall back to type 2, sub-type 0 and flag 0.
		nMainID = getIntent().getIntExtra("nMainID", 2);
		nSubID = getIntent().getIntExtra("nSubID", 0);
		nFlag = getIntent().getIntExtra("nFlag", 0);

		FrameLayout root = new FrameLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		root.addView(surfaceView);
		ViewfinderView finder = new ViewfinderView(this, 0, 0);
		finder.setIdcardType(nMainID);
		root.addView(finder);
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(v -> finish());
		Button shutter = new Button(this);
		shutter.setText("拍照");
		shutter.setOnClickListener(v -> takePicture());
		buttons.addView(shutter);
		buttons.addView(back);
		root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
		setContentView(root);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// If the surface does not exist yet, startPreview returns at once and surfaceCreated
			// starts the preview later.
			startPreview();
		} catch (Exception e) {
			LOG.e(TAG, "open camera: " + e);
			Toast.makeText(this, "打开相机失败，请检查相机权限", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// closeCamera removes the frame callback before release and returns null, so startPreview
		// skips until onResume opens the camera again.
		camera = CameraSetting.closeCamera(camera);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops startPreview from binding a surface that is gone; the camera itself is released
		// only in onPause.
		surfaceReady = false;
	}

	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			// Without this callback no frame is ever stored and the shutter stays a no-op.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			LOG.e(TAG, "preview: " + e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		frame = data;
		frameWidth = size.width;
		frameHeight = size.height;
	}

	/** saves the last preview frame as the full picture and has the recogniser read it */
	private void takePicture() {
		if (frame == null) {
			return;
		}
		DefaultPicSavePath savePath = new DefaultPicSavePath(this);
		String fullPath = savePath.getFullPicPath();
		String cutPath = savePath.getCropPicPath();
		String headPath = savePath.getHeadPicPath();
		// Expects the buffer to hold width x height luma bytes followed by interleaved chroma, the
		// NV21 layout of the camera's default preview format.
		Bitmap bitmap = Bitmap.createBitmap(Utils.convertYUV420_NV21toARGB8888(frame, frameWidth, frameHeight),
				frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		try {
			// A failed write is only logged, and recognition still runs on fullPath.
			FileOutputStream out = new FileOutputStream(fullPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (Exception e) {
			LOG.e(TAG, "save picture: " + e);
		}
		bitmap.recycle();
		StringBuilder recogResult = new StringBuilder();
		// RecognizeImage writes the fields into recogResult in place; 0 means the document was
		// read.
		int code = new IDCardAPI().RecognizeImage(fullPath, cutPath, headPath, nMainID, nSubID, nFlag, recogResult);
		LOG.d(TAG, "recognise type " + nMainID + ": " + code);
		if (code == 0) {
			setResult(RESULT_OK, new Intent().putExtra("recogResult", recogResult.toString()).putExtra("fullPagePath", fullPath)
					.putExtra("cutPagePath", cutPath).putExtra("headImagePath", headPath));
		} else {
			setResult(RECOG_FAILED, new Intent().putExtra("error", "未能识别证件，错误码：" + code).putExtra("strpicpath", fullPath));
		}
		// Runs after either outcome, so one shutter press always ends the screen.
		finish();
	}
}
