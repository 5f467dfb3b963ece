/*
 * A landscape camera activity that feeds live preview frames to a bank-card recognizer and returns
 * what it finds to the calling activity. onResume opens the camera and starts a repeating
 * autofocus timer. surfaceCreated runs initCamera, which sets the preview size and a one-time
 * recognition region and registers this activity as the preview callback. surfaceChanged posts a
 * message whose handler lays out the buttons in findView. A card is accepted when the recognizer
 * sees all four edges and returns a number with error code 0; the cropped region is then saved as
 * a JPEG and returned with RESULT_CODE, while a manual shot saves the last preview frame instead.
 */
package com.kernal.bankcard.camera;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kernal.bankcard.BankCardRecogUtils;
import com.kernal.bankcard.utils.AppManager;
import com.kernal.bankcard.utils.CameraSetting;
import com.kernal.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kernal.bankcard.android.BankCardAPI;

/**
 * 照相界面独立模块源文件
 */
public class ScanCamera extends Activity  implements SurfaceHolder.Callback ,PreviewCallback{
	private static final int EXCEPTION_CODE = 133;
	private SurfaceView surfaceView;
	private Camera camera;
	private ImageView helpWord;
	private ImageButton back, flash;
	private ImageButton imBtnTakePic, imBtnEject;
	private Vibrator mVibrator; 
	private ToneGenerator tone;
	/**
	 * Preview size copied from CameraSetting in initCamera; it scales the recognition region and
	 * sizes the YuvImage built on a successful scan.
	 */
	private int preWidth,preHeight;
	private SurfaceHolder surfaceHolder;
	List<Camera.Size> list;
	/**
	 * Recognition region in preview pixels, computed once in initCamera and reused as the crop
	 * rectangle for the JPEG saved after a successful scan.
	 */
	private int left, top, right, bottom;
	private BankCardAPI api;
	/**
	 * Set after the first region is computed and never cleared, so every later initCamera call in
	 * this instance reuses that first region.
	 */
	private boolean isROI = false;
	private String filePath = null;
	private String srcFilePath = null;
	private static final int RESULT_CODE = 132;
	private static final int CANCEL_CODE = 134;
	private String sn = "";//序列号
	private boolean isShowBorder = false;
	/**
	 * Cleared in onPause so that a resumed activity configures the camera in startCamera straight
	 * after opening it, instead of waiting for surfaceCreated.
	 */
	private boolean firstInfo = true;
	public int surfaceWidth;
	public int surfaceHeight;
	public int srcWidth;
	public int srcHeight;
	/**
	 * Set by findView only, and only ever to true; initCamera reads it, so the region it computes
	 * depends on whether findView has already run.
	 */
	private boolean is43;
	/**
	 * Preview frames are handed to YuvImage as NV21 when the successful region is cropped and
	 * compressed.
	 */
	private int format = ImageFormat.NV21;// 图片格式
	private int quality = 100;
	private Timer focusTimer;// 接口说明：启动定时器，隔2.5s做一次自动聚焦
	private TimerTask focusTask;
	private Message msg;
	private BankCardRecogUtils bankCardRecogUtils;
	RelativeLayout.LayoutParams layoutParams;
	Parameters parameters;
	private String devcode;
	/**
	 * Both save paths, the automatic crop and the manual shot, write into this one folder.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/";
	/**
	 * Updated on every preview frame; the manual capture path converts this buffer rather than the
	 * JPEG the camera delivers.
	 */
	private byte[] lastFrame;
	private Bitmap bitmap;
	/**
	 * Set once a card is accepted so the timer task stops issuing autoFocus calls during the
	 * shutdown that follows.
	 */
	protected boolean isStopAutoFocus ;
	private ViewfinderView viewFinderView;
	/**
	 * Runs findView on the main thread; it is messaged from surfaceChanged and also from the
	 * camera-open failure in startCamera, so the buttons are laid out in both cases.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			findView();
		}
	};

	/**
	 * Locks landscape full screen, reads the screen size into srcWidth and srcHeight, and takes
	 * devcode and sn from the launching intent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resources are looked up by name through getIdentifier, so the layout, view ids, strings
		// and drawables must exist under exactly these names in the host package.
		setContentView(getResources().getIdentifier("activity_scan_camera", "layout", getPackageName()));
		bankCardRecogUtils = new BankCardRecogUtils(getApplicationContext());
		CameraSetting.hiddenVirtualButtons(getWindow().getDecorView());
		CameraSetting.setScreenSize(this);//获得屏幕的分辨率
		srcWidth = CameraSetting.srcWidth;
		srcHeight = CameraSetting.srcHeight;
		Intent intent = getIntent();
		devcode=intent.getStringExtra("devcode");
		sn = intent.getStringExtra("sn");
		AppManager.getAppManager().addActivity(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		surfaceView = (SurfaceView) findViewById(getResources().getIdentifier("surfaceViwe", "id", getPackageName()));
		helpWord = (ImageView) findViewById(getResources().getIdentifier("help_word", "id", getPackageName()));
		back = (ImageButton) findViewById(getResources().getIdentifier("back_camera", "id", getPackageName()));
		flash = (ImageButton) findViewById(getResources().getIdentifier("flash_camera", "id", getPackageName()));
		imBtnTakePic = (ImageButton) findViewById(getResources().getIdentifier("imbtn_takepic", "id", getPackageName()));
		imBtnEject = (ImageButton) findViewById(getResources().getIdentifier("imbtn_eject", "id", getPackageName()));
		viewFinderView=(ViewfinderView) findViewById(getResources().getIdentifier("viewfinder_view", "id", getPackageName()));
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// A new recognizer is created and initialised on every onStart; it must exist before
		// initCamera calls WTSetROI on it.
		api = new BankCardAPI();
		api.WTInitCardKernal("", 0);
		System.out.println("核心版本号：" + api.GetKernalVersion());
	}

	protected void onRestart() {
		// Releases the bitmap held from a manual capture before the activity shows again.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		counterFail = 0;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	/**
	 * 接口说明：启动相机服务 如果相机没有开启，走启动回调方法
	 */
	private void startCamera() {
		// Opens the camera only when none is held, so repeated onResume calls do not reopen it.
		if (camera == null) {
			try {
				camera = Camera.open();
				focusTimer = new Timer();
				// closeCamera cancels and clears the task, so a fresh one is built after each
				// close; a cancelled TimerTask cannot be scheduled again.
				if (focusTask == null) {
					focusTask = new TimerTask() {
						@Override
						public void run() {
							if(isStopAutoFocus){
								return;
							}
							if (camera != null) {
								try {
									// The focus result is ignored; the timer simply triggers
									// another focus cycle 2.5 s later.
									camera.autoFocus(new AutoFocusCallback() {
										@Override
										public void onAutoFocus(boolean arg0,
												Camera arg1) {
										}

									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
				}
				// The first autofocus runs 500 ms after opening, then one every 2500 ms until
				// closeCamera cancels the timer.
				focusTimer.schedule(focusTask, 500, 2500);
				if (!firstInfo) {
					initCamera();
				}
			} catch (Exception mess) {
				// On failure the layout message is still posted, so the buttons appear even though
				// no preview runs.
				msg = new Message();
				handler.sendMessage(msg);
				Toast.makeText(getApplicationContext(), "Fail to open the camera! Please check the camera permission", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 接口说明：提供界面组件设置或初始化功能 1.预览及按钮布局 2.初始化按钮注册相关的事件
	 */
	private void findView() {
		// The take-picture button stays hidden until the user taps the eject button, which swaps
		// their visibility.
		imBtnTakePic.setVisibility(View.GONE);
		imBtnEject.setVisibility(View.VISIBLE);
		surfaceWidth = CameraSetting.surfaceWidth;
		surfaceHeight = CameraSetting.surfaceHeight;
		// For example a 1024x768 screen gives 3072 == 3072, marking it as 4:3.
		if ((this.srcWidth * 3) == (this.srcHeight * 4)) {
			is43 = true;
		}
		// A width of 0 means the surface has not been measured yet, so it is laid out as full
		// width.
		if (srcWidth == surfaceView.getWidth()
				|| surfaceView.getWidth() == 0) {
			// 横向全屏
			layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, srcHeight);
			surfaceView.setLayoutParams(layoutParams);
			layoutParams = new RelativeLayout.LayoutParams(
					(int) (srcWidth * 0.1), (int) (srcWidth * 0.1));
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = (int) (srcWidth * 0.89);
			imBtnTakePic.setLayoutParams(layoutParams);
		} else {
			
			if (srcWidth > surfaceView.getWidth()) {
				// Keeps the screen aspect ratio: with a 1920x1080 screen and a 1440-wide surface,
				// heightTemp = 810 and the top margin is (1080 - 810) / 2 = 135.
				int heightTemp = (surfaceView.getWidth() * srcHeight) / srcWidth;
				layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						heightTemp);
				layoutParams.topMargin = (srcHeight - heightTemp) / 2;

				surfaceView.setLayoutParams(layoutParams);
				layoutParams = new RelativeLayout.LayoutParams(
						(int) (srcWidth * 0.1), (int) (srcWidth * 0.1));
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.leftMargin = (int) (srcWidth * 0.83);
				imBtnTakePic.setLayoutParams(layoutParams);
			}
		}
		
		layoutParams = new RelativeLayout.LayoutParams(
				(int) (srcWidth * .06), (int) (srcWidth * .06));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The back button is centred in the strip left of a frame h * 0.80 * 1.585 wide; at
		// 1920x1080 this is (1920 - 1369.4) / 2 = 275.3, minus a 115-pixel button, halved, giving
		// a margin of 80.
		int h = 0;
		if (is43) {
			h = (int) (srcHeight * 0.75);
		} else {
			h = srcHeight;
		}
		layoutParams.leftMargin = (int) (((srcWidth - h * 0.80 * 1.585) / 2 - layoutParams.width) / 2);
		layoutParams.bottomMargin = (int) (srcHeight * 0.07);
		back.setLayoutParams(layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(
				(int) (srcWidth * .06), (int) (srcWidth * .06));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// m equals h in both branches, and the button is square, so the flash button gets the same
		// left margin as the back button.
		int m = 0;
		if (is43) {
			m = (int) (srcHeight * 0.75);
		} else {
			m = h;
		}
		layoutParams.leftMargin = (int) (((srcWidth - m * 0.80 * 1.585) / 2 - layoutParams.height) / 2);
		layoutParams.topMargin = (int) (srcHeight * 0.07);
		flash.setLayoutParams(layoutParams);

		int helpWordWidth = (int) (srcWidth * 0.474609375);
		layoutParams = new RelativeLayout.LayoutParams(
				helpWordWidth,
				(int) (helpWordWidth * 0.05185185185185185));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		helpWord.setLayoutParams(layoutParams);

		int ejectWidth = (int) (srcWidth * 0.024453125);
		layoutParams = new RelativeLayout.LayoutParams(
				ejectWidth,
				(int) (ejectWidth * 7.8108108108108105));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imBtnEject.setLayoutParams(layoutParams);
		
		//异形屏设置--预览界面，拍照按钮
		if(surfaceWidth<srcWidth||surfaceHeight<srcHeight){
			System.out.println("surfaceWidth："+"++"+surfaceWidth+
					"surfaceHeight:"+"++"+surfaceHeight);
			//surfaceView居中，拍照按钮在内容右边
			layoutParams = new RelativeLayout.LayoutParams(
					surfaceWidth, surfaceHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(layoutParams);
			layoutParams = new RelativeLayout.LayoutParams(
					(int) (srcWidth * 0.1), (int) (srcWidth * 0.1));
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// One screen size, 1280x800, gets its own button margin.
			if(srcWidth==1280&&srcHeight==800){
				layoutParams.leftMargin = (int) (srcWidth * 0.85);
			}else{
				layoutParams.leftMargin = (int) (srcWidth * 0.885);
			}
			imBtnTakePic.setLayoutParams(layoutParams);
		}

		back.setOnClickListener(new OnClickListener() {// 退出程序

					@Override
					public void onClick(View v) {
						setResult(CANCEL_CODE);
						finish();
					}
				});

		imBtnEject.setOnClickListener(new OnClickListener() {// 关闭弹出框

					@Override
					public void onClick(View v) {
						imBtnTakePic.setVisibility(View.VISIBLE);
						imBtnEject.setVisibility(View.GONE);
					}
				});

		flash.setOnClickListener(new OnClickListener() {// 开灯 闪光灯

					@Override
					public void onClick(View v) {
						// The toggle depends on the parameters field set by initCamera, so it must
						// not run before the camera has been configured.
						if (!getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
							Toast.makeText(ScanCamera.this,
									getResources().getString(getResources().getIdentifier("no_flash", "string", ScanCamera.this.getPackageName())),
									Toast.LENGTH_LONG).show();
						} else {
							if (camera != null) {
								// The camera's current flash mode decides the direction: torch on
								// is switched off, anything else turns the torch on. The icon
								// shows the action the next tap will take.
								if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
									flash.setBackgroundResource(getResources().getIdentifier("flash_camera_on", "drawable", getApplication().getPackageName()));
									parameters.setFlashMode(Parameters.FLASH_MODE_OFF);// 关闭闪光模式
									parameters.setExposureCompensation(0);// 设置亮的度等级，数值大于0，表示提高亮度，小于0表示降低亮度
								} else {
									flash.setBackgroundResource(getResources().getIdentifier("flash_camera_off", "drawable", getApplication().getPackageName()));
									parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);// 设置闪光模式
									parameters.setExposureCompensation(-1);// 设置亮的度等级，数值大于0，表示提高亮度，小于0表示降低亮度
								}
								try {
									camera.setParameters(parameters);// 执行设置
								} catch (Exception er) {// 捕捉异常，表示当前设备不支持闪光灯
									Toast.makeText(ScanCamera.this,
										getResources().getString(getResources().getIdentifier("no_flash", "string", getPackageName())),
										Toast.LENGTH_LONG).show();
								}
								// Preview is restarted after the parameters are applied, even when
								// applying them failed.
								camera.startPreview();
							}
						}
					}
				});

		imBtnTakePic.setOnClickListener(new OnClickListener() {// 拍照

					@Override
					public void onClick(View v) {
						//关闭识别核心
						api.WTUnInitCardKernal();
						// Cancelling the timer task keeps its periodic autoFocus from overlapping
						// the focus that focusAndTakePicture starts.
						if (focusTask != null) {
							focusTask.cancel();
							focusTask = null;
						}
						if (camera != null) {
							try {
								focusAndTakePicture(camera);
							} catch (Exception mess) {
								mess.printStackTrace();
							}
						}
						
					}
				});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera can only be attached to the holder once the surface exists, so this is where
		// the first configuration happens.
		initCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Layout is deferred to the handler, so findView runs on a later main-thread turn rather
		// than inside this surface callback.
		msg = new Message();
		handler.sendMessage(msg);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera(camera);
		
	}
	
	/**
	 * 接口说明：按键监听
	 * **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击系统自带的物理返回键
			// The camera is released before finishing; super.onKeyDown still runs afterwards.
			closeCamera(camera);
			setResult(CANCEL_CODE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Marks that the activity has been shown once, so the next startCamera configures the
		// camera itself.
		firstInfo = false;
		super.onPause();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		closeCamera(camera);
	}

	/**
	 * Cancels the timer and task before releasing, so no queued autoFocus reaches a released
	 * camera; any exception during release is swallowed.
	 */
	private void closeCamera(Camera cameraT) {
		try {
			if (camera != null) {
				if (focusTimer != null) {
					focusTimer.cancel();
					focusTimer = null;
				}
				if (focusTask != null) {
					focusTask.cancel();
					focusTask = null;
				}
				// The field takes whatever CameraSetting returns after closing, and startCamera
				// opens a new camera only when this is null.
				camera = CameraSetting.closeCamera(camera);
				
			}
		} catch (Exception mess) {
		}
	}

	/**
	 * 接口说明：启动相机服务 initCamera:相机启动接口
	 * 1.设置相机参数 2.设置ROI区域 3.注册识别核心预览接口
	 */
	private void initCamera() {
		// Order matters: preview size, the one-time region, parameters, display, frame callback,
		// and only then startPreview.
		if (camera != null) {
			CameraSetting.getCameraPreParameters(camera);
			preWidth = CameraSetting.preWidth;
			preHeight = CameraSetting.preHeight;
			parameters = camera.getParameters();// 获得参数对象
			// 以下内容只需要设置一次
			if (!isROI) {
				// 横向
				// ROI区域设置
				int x1 = (int) (preWidth * 0.16);
				int y1 = (int) (preHeight - (preWidth * 0.41004673)) / 2;
				int x2 = (int) (preWidth * 0.85);
				int y2 = (int) (preHeight + (preWidth * 0.41004673)) / 2;

				// On 4:3 screens the region is computed in screen pixels and scaled to the
				// preview. At 1024x768 with a 1024-wide preview (r = 1): t = 153, w = 615, l =
				// 145, giving 145, 153, 879, 615.
				if(is43){
					int t = srcHeight / 5;
					int w = srcHeight - t;

					int l = (int) (srcWidth - (w - t) * 1.585) / 2;
					double r = (double) srcWidth / preWidth;
					y1 = (int) (t / r);
					y2 = (int) (w / r);
					x1 = (int) (l / r);
					x2 = (int) ((srcWidth - l) / r);
				}
				
				int[] roi1 = { x1, y1, x2, y2};
				left = roi1[0];
				top = roi1[1];
				right = roi1[2];
				bottom = roi1[3];
				// The same four values later crop the saved JPEG, so the recognizer and the saved
				// image use the same rectangle.
				api.WTSetROI(roi1, preWidth, preHeight);
				isROI = true;
			}
			
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setExposureCompensation(0);// 设置亮的度等级，数值大于0，表示提高亮度，小于0表示降低亮度
			parameters.setPreviewSize(preWidth, preHeight);
			// Auto focus mode is set only where the camera lists it; otherwise the existing mode
			// is kept.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.setPreviewCallback(ScanCamera.this);// 设置识别核心回调接口
			camera.setParameters(parameters);
			// On one specific device model the preview display is rotated 180 degrees.
			if("Nexus 5X".equals(Build.MODEL)){
				camera.setDisplayOrientation(180);
			}
			camera.startPreview();
		}
	}
	
	/**
	 * counter makes recognition run on every second frame; counterCut counts recognised frames
	 * that lack all four edges.
	 */
	private int counter=0;
	private int counterFail=0;
	private int counterCut=0;
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		//用于获取四条边偏斜程度信息
		int[]edges={0,0,0,0} ;
		// Stored before the skip check, so the manual path always gets the newest frame, even a
		// frame that was not recognised.
		this.lastFrame = data;
		Parameters parameters = camera.getParameters();
		counter++;
		if(counter==2){
			counter=0;
			int[]orientation=new int[1];
			// Output buffer the recognizer fills; it is passed to the caller unchanged as PicNum.
			int[]picNum=new int[32000];
			//过滤无效的银行卡号
			api.SetFilterInvalidCard(1);//0:不过滤无效的银行卡；1:过滤无效的银行卡  
			//是否输出有效期或其他格式日期全部识别到  0：不输出；1：输出
			api.SetExpiryDateFlag(1);//银行卡有效期获取开关为默认关闭状态；0：默认开关状态；1：打开总开关
			// The result array is read as: [0] error code, [1] card number, [2] a code shown as a
			// prompt, [3] date, [4] orientation.
			String[]cardinfo=bankCardRecogUtils.getRecogResult(data, parameters.getPreviewSize().width, 
					parameters.getPreviewSize().height, edges, orientation, picNum, bankCardRecogUtils.intiDevCode(devcode));
			//错误码赋值
			int errorCode=Integer.valueOf(cardinfo[0]);
			// Each edge flag of 1 lights the matching guide line in the viewfinder, and 0 clears
			// it.
			if(edges[0]==1){
				if(viewFinderView!=null)
				viewFinderView.setLeftLine(1);
			}else{
				if(viewFinderView!=null)
				viewFinderView.setLeftLine(0);
			}
			if(edges[1]==1){
				if(viewFinderView!=null){
					viewFinderView.setTopLine(1);
				}
			}else{
				if(viewFinderView!=null)
				viewFinderView.setTopLine(0);
			}
			if(edges[2]==1){
				if(viewFinderView!=null)
				viewFinderView.setRightLine(1);

			}else{
				if(viewFinderView!=null)
				viewFinderView.setRightLine(0);
			}
			if(edges[3]==1){
				if(viewFinderView!=null)
				viewFinderView.setBottomLine(1);
			}else{
				if(viewFinderView!=null)
				viewFinderView.setBottomLine(0);

			}
			// Acceptance needs all four edges, an empty prompt code, a non-empty card number and
			// error code 0.
			if (edges[0] == 1&&edges[1]==1&&edges[2]==1
					&&edges[3]==1){
				String checkCode=cardinfo[2];
				if(checkCode==null||"".equals(checkCode)){//当校验码为空时，提示信息才有效；
					String cardNumber=cardinfo[1];
					if(cardNumber!=null&&!"".equals(cardNumber)){
						if (errorCode == 0) {
							// Autofocus is stopped and the recognizer released before the image is
							// saved and the activity finishes.
							isStopAutoFocus=true;
							api.WTUnInitCardKernal();
							mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
							mVibrator.vibrate(100);
							// Only the region rectangle is compressed at quality 100, then decoded
							// back so it can be rotated.
							YuvImage newImage = new YuvImage(data, format, preWidth,
									preHeight, null);
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							Rect frame = new Rect(left, top, right, bottom);
							newImage.compressToJpeg(frame, quality, os);
							byte[] tmp_data = os.toByteArray();
							// 解析出bitmap
							BitmapFactory.Options opt = new BitmapFactory.Options();
							Bitmap bitmap1 = BitmapFactory.decodeByteArray(tmp_data, 0, tmp_data.length,opt);
							Matrix m = new Matrix();
							// Code 0 keeps the image upright, 1 gives 180, 3 gives 90 and 4 gives
							// 270 degrees; any other value leaves the identity matrix.
							int orientationCode = Integer.valueOf(cardinfo[4]);
							if (orientationCode == 0) {
								m.setRotate(0);
							} else if (orientationCode == 1) {
								m.setRotate(180);
							} else if (orientationCode == 3) {
								m.setRotate(90);
							} else if (orientationCode == 4) {
								m.setRotate(270);
							}
							bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(),
									bitmap1.getHeight(), m, true);
							String nowTime = new SimpleDateFormat("yyyyMMddHHmmss")
									.format(new Date(System.currentTimeMillis()));
							try {
								filePath = PATH + "BankCard_" + nowTime + ".jpg";
								File file = new File(filePath);
								file.getParentFile().mkdirs();
								FileOutputStream fileOS = new FileOutputStream(file);
								bitmap1.compress(CompressFormat.JPEG, 100, fileOS);
								fileOS.close();
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
								// The caller gets a null PicFull when the write fails.
								filePath = null;// 没有保存成功的图片，不返回路径
							}
							// Preview and callback are detached before finishing so no more frames
							// reach the released recognizer.
							camera.stopPreview();
							camera.setPreviewCallback(null);
							Intent intent = new Intent();
							intent.putExtra("PicFull", filePath);
							// srcFilePath is assigned only by the manual capture path.
							intent.putExtra("srcImageUrl", srcFilePath);
							intent.putExtra("PicNum", picNum);
							intent.putExtra("CardNum",
									cardinfo[1]);
							intent.putExtra("CardDate", cardinfo[3]);
							// Spaces are stripped from the number before the bank lookup; the four
							// returned fields become separate extras.
							String[] bankInfo = bankCardRecogUtils.getBankInfo(devcode, cardinfo[1].replace(" ", ""));
							intent.putExtra("bankName", bankInfo[0]).putExtra("cardName", bankInfo[1])
									.putExtra("bankCode", bankInfo[2]).putExtra("cardType", bankInfo[3]);
							intent.putExtra("devcode", devcode);
							// Success 2 marks an automatic scan, while the manual path sends 3.
							intent.putExtra("Success", 2);
							setResult(RESULT_CODE, intent);
							finish();
						}
					}else{
						checkCode=cardinfo[2];
						if(checkCode!=null&&!"".equals(checkCode)){
							Toast.makeText(
									getBaseContext(),
									getResources().getString(
											getResources().getIdentifier("toast_code", "string", getPackageName()))
											+ cardinfo[2], Toast.LENGTH_SHORT)
									.show();
						}
					}
				}else{
					// A non-empty prompt code is shown after the toast_code string.
					Toast.makeText(
							getBaseContext(),
							getResources().getString(
									getResources().getIdentifier("toast_code", "string", getPackageName()))
									+ cardinfo[2], Toast.LENGTH_SHORT)
							.show();
				}
			}else{
				counterCut++;
		        // Every fifth frame without all four edges resets both counters.
		        if (counterCut==5) {
		        	counterFail=0;
		        	counterCut=0;
				}
			}
		}
	}
	
	
	/**
	 * The tone generator is created on the first shutter and reused, and any failure only skips
	 * the beep.
	 */
	private ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
			try {
				if (tone == null)
					tone = new ToneGenerator(
					AudioManager.STREAM_SYSTEM,
							ToneGenerator.MIN_VOLUME);
				tone.startTone(ToneGenerator.TONE_PROP_BEEP);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The JPEG data the camera delivers is not read; the bitmap comes from lastFrame, converted
	 * from NV21 to ARGB at the preview size.
	 */
	private PictureCallback picturecallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (camera != null){
				camera.setPreviewCallback(null);
			}
			Camera.Parameters parameters = camera.getParameters();
			int w = parameters.getPreviewSize().width;
			int h = parameters.getPreviewSize().height;

			if (lastFrame != null) {
				int rgb[] = Utils.convertYUV420_NV21toARGB8888(
						lastFrame, w, h);
				BitmapFactory.Options ontemp = new BitmapFactory.Options();
				ontemp.inInputShareable = true;
				ontemp.inPurgeable = true;
				bitmap = Bitmap.createBitmap(rgb, w, h,
						Config.ARGB_8888);
			}

			// When lastFrame is null no bitmap is built here, and the callback saves and finishes
			// only if bitmap is set.
			if (bitmap != null) {
				// 横向
				// 卡片区域换算到预览坐标
				int t= srcHeight/10;
				int b= srcHeight-t;
				int l= (srcWidth-(int) ((b-t)*1.58577))/2;
				int r= srcWidth-l;
				double value = (double) srcWidth / (double) preWidth;
				int previewTop = (int) (t / value);
				int previewBottom = (int) (b / value);
				int previewLeft = (int) (l / value);
				int previewRight = (int) (r / value);
				srcFilePath=savePicture(bitmap);
				lastFrame = null;
				// Preview is restarted to turn the flash off, then stopped again before the result
				// is returned.
				camera.startPreview();
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();//关闭预览
				Intent intent = new Intent();
				intent.putExtra("Success", 3);
				intent.putExtra("Path", srcFilePath);
				intent.putExtra("devcode", devcode);
				intent.putExtra("l", previewLeft);
				intent.putExtra("t", previewTop);
				intent.putExtra("w", previewRight-previewLeft);
				intent.putExtra("h", previewBottom-previewTop);
				setResult(RESULT_CODE, intent);
				finish();
			}
		}
	};

	/** 自动对焦程序 */
	private void focusAndTakePicture(Camera cameraT) {
		// Flash ON is set on a local parameters copy, which only the autofocus branch applies,
		// after takePicture has been issued.
		final Camera camera = cameraT;
		final Camera.Parameters parameters = camera.getParameters();// 获得参数对象
		final boolean flashEnable = getPackageManager().hasSystemFeature("android.hardware.camera.flash");
		if (flashEnable) {
			parameters.setFlashMode(Parameters.FLASH_MODE_ON);
		}
		boolean flag = getPackageManager().hasSystemFeature("android.hardware.camera.autofocus");
		// Without the autofocus feature, preview is restarted and the picture is taken at once.
		if (!flag) {
			camera.stopPreview();// 关闭预览
			camera.startPreview();// 开启预览
			camera.takePicture(shutterCallback, null, picturecallback);
		} else {
			camera.autoFocus(new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// A failed focus takes no picture; the button stays visible so the user can
					// tap again.
					if (success) {// 如果自动对焦成功，进行拍照请求
						camera.stopPreview();// 关闭预览
						camera.startPreview();// 开启预览
						camera.takePicture(shutterCallback, null, picturecallback);
						if (flashEnable) {
							try {
								camera.setParameters(parameters);// 执行设置
							} catch (Exception er) {// 捕捉异常，表示当前设备不支持闪光灯
								er.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 接口说明：保存拍照的图片 bm:拍照得到的图片
	 * 存在：删除原有图片，重新保存，不存在：保存到手机
	 **/
	public String savePicture(Bitmap bm) {
		// The folder is created if missing and any file with the same name is replaced; the JPEG
		// is written at quality 100 and its path is returned, or null if writing failed.
		String path =PATH + "bankcard_"+pictureName()+".jpg";
		File module = new File(PATH);
		if(!module.exists()){
			module.mkdirs();
		}
		
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(f));
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			path = null;// 没有保存成功的图片，不返回路径
		}
		return path;
	}


	/*
	 * 接口说明：时间定义 分别为年月日时分秒 */
	public String pictureName() {
		// Builds the year, a two-digit month, a two-digit day and an underscore, then a two-digit
		// hour, minute and second; month 3, day 5, 9:07:04 gives the year followed by 0305_090704.
		Time t = new Time();

		t.setToNow(); // 取得系统时间。

		int year = t.year;

		// Time.month counts from 0, so 1 is added.
		int month = t.month + 1;

		int monthday = t.monthDay;

		int hour = t.hour; // 0-23

		int minute = t.minute;

		int second = t.second;



		String nowTime;
		if (month < 10) {
			nowTime = String.valueOf(year) + ("0" + String.valueOf(month));
		} else {
			nowTime = String.valueOf(year) + String.valueOf(month);
		}
		if (monthday < 10) {
			nowTime = nowTime + ("0" + String.valueOf(monthday + "_"));
		} else {
			nowTime = nowTime + String.valueOf(monthday + "_");
		}
		if (hour < 10) {
			nowTime = nowTime + ("0" + String.valueOf(hour));
		} else {
			nowTime = nowTime + String.valueOf(hour);
		}
		if (minute < 10) {
			nowTime = nowTime + ("0" + String.valueOf(minute));
		} else {
			nowTime = nowTime + String.valueOf(minute);
		}
		if (second < 10) {
			nowTime = nowTime + ("0" + String.valueOf(second));
		} else {
			nowTime = nowTime + String.valueOf(second);
		}
		return nowTime;
	}
}
