/*
 * Shows a single handwriting-signature dialog and returns what was drawn. The constructor copies
 * display attributes from either a SignatureObj or a SealSignObj and sizes the dialog against the
 * screen through adjustViewDip. showSignatureDialog then builds the view tree and shows it: an
 * optional title, an optional camera preview, the signature canvas and a three-button bar. Touches
 * on the buttons go to a DialogButtonTouchListener. confirm encodes the drawn track into the
 * SignatureObj, notifies the OnConfirmListener and releases the canvas. Methods that read the
 * canvas, such as getOrignalSignature and scaleSignature, need it to exist, so they must run
 * before confirm or cancel dismisses the dialog.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.Interface.SignInputCallback;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

public class SignatureDialog implements ISingleInputApi,SignInputCallback {
	
	int state=0;
	int mode=0;
	public boolean confirmed = false;
	OnConfirmListener confirmListener;
	volatile boolean paused = false;
	/**
	 * Set by CameraStateListener from the camera-initialisation result; it stays true until that
	 * callback arrives.
	 */
	volatile boolean cameraAvailable = true;
	/**
	 * Reset to defaultTimeout whenever buildDialog adds a camera preview.
	 */
	int refreshInterval = 1000;
	Handler handler = new DialogMessageHandler(this);

	private SignDialogAttribute dialogAttribute;
	SignatureView signatureView;
	
	Bitmap signatureBitmap;
	/**
	 * Target signature box in pixels, converted once from the attribute's dip sizes in the
	 * constructor; scaleSignature fits crops into this box multiplied by the scale.
	 */
	private float singleWidthPx;
	private float singleHeightPx;
	/**
	 * Enlargement factor for the highlighted title range.
	 */
	private static final float titleScale = 1.6f;
	private static final int defaultTimeout = 1000;
	private static final  int previewQuality=100;
	Context context;
	/**
	 * Cached by adjustViewDip. dialogHeight includes the button bar, so the drawing area is
	 * dialogHeight minus buttonBarHeight.
	 */
	private int dialogWidth;
	private int dialogHeight;
	private int buttonBarHeight;
	ProgressDialog progressDialog;
	Thread worker;
	String text;
	private int buttonSpacing;
	private ConfigManager configManager;
	private int screenWidth;
	private int screenHeight;
	private Preview cameraPreview;
	private int buttonWidth;
	private int buttonHeight;
	private Dialog dialog;
	BaseCameraAgent cameraAgent;

	/**
	 * The order matters. The configuration is refreshed first, and the attributes are loaded next
	 * because dipToPixel and adjustViewDip read dialogAttribute. If the object is neither
	 * supported type, dialogAttribute keeps the defaults of a fresh SignDialogAttribute.
	 */
	public SignatureDialog(Context context, AnySignMemcache memCache,final Object signObject, ConfigManager configManager
			,int buttonWidth,int buttonHeight) {
		this.context = context;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		this.configManager = configManager;
		configManager.checkNeedReConfig();
		this.loadAttributes(signObject);
		singleWidthPx = configManager.dipToPixel(dialogAttribute.single_width);
		singleHeightPx = configManager.dipToPixel(dialogAttribute.single_height);
		
		this.adjustViewDip();
	}
  /**
   * Only one of these is set, depending on the constructor argument; camera use and track encoding
   * look only at signatureObj, so seal dialogs never open the camera and encode no track.
   */
  SignatureObj signatureObj;
 private SealSignObj sealSignObj;
	/**
	 * Copies the same nine display fields from whichever signing object was passed and keeps a
	 * typed reference to it.
	 */
	private void loadAttributes(Object signObj) {

		dialogAttribute = new SignDialogAttribute();

		if (signObj instanceof SignatureObj) {
			this.signatureObj = (SignatureObj) signObj;

			this.dialogAttribute.antialias = this.signatureObj.antialias;
			this.dialogAttribute.penColor = this.signatureObj.penColor;
			this.dialogAttribute.single_dialog_height = this.signatureObj.single_dialog_height;
			this.dialogAttribute.single_dialog_width = this.signatureObj.single_dialog_width;
			this.dialogAttribute.single_height = this.signatureObj.single_height;
			this.dialogAttribute.single_width = this.signatureObj.single_width;
			this.dialogAttribute.title = this.signatureObj.title;
			this.dialogAttribute.titleSpanFromOffset = this.signatureObj.titleSpanFromOffset;
			this.dialogAttribute.titleSpanToOffset = this.signatureObj.titleSpanToOffset;

		} else if (signObj instanceof SealSignObj) {
            this.sealSignObj = (SealSignObj) signObj;

			this.dialogAttribute.antialias = this.sealSignObj.antialias;
			this.dialogAttribute.penColor = this.sealSignObj.penColor;
			this.dialogAttribute.single_dialog_height = this.sealSignObj.single_dialog_height;
			this.dialogAttribute.single_dialog_width = this.sealSignObj.single_dialog_width;
			this.dialogAttribute.single_height = this.sealSignObj.single_height;
			this.dialogAttribute.single_width = this.sealSignObj.single_width;
			this.dialogAttribute.title = this.sealSignObj.title;
			this.dialogAttribute.titleSpanFromOffset = this.sealSignObj.titleSpanFromOffset;
			this.dialogAttribute.titleSpanToOffset = this.sealSignObj.titleSpanToOffset;
		} else
			return;
	}


	// 初始化签名对话框
	@SuppressWarnings("deprecation")
	private void buildDialog(final String sid) throws Throwable {

		// 获得屏幕、config管理器的实例
		ConfigManager cm = configManager;
		// 获得属性界面属性
		SignDialogAttribute svAttr = dialogAttribute;

		Context ctx = this.context;
		// 窗体宽高
		int fWidth = dialogWidth;
		// Height left for the title, the preview and the canvas once the button bar is taken off.
		int fHeight = dialogHeight - buttonBarHeight;

		// 自己the page framelayout
		FrameLayout myFrame = new FrameLayout(ctx);
		myFrame.setLayoutParams(new FrameLayout.LayoutParams(fWidth, fHeight));

		RelativeLayout relative = new RelativeLayout(ctx);//相对占位的容器
		FrameLayout.LayoutParams relativeLp = new FrameLayout.LayoutParams(
				fWidth, fHeight);
		relative.setLayoutParams(relativeLp);
		LinearLayout rect = new LinearLayout(ctx);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rect.setLayoutParams(rlp);
		rect.setGravity(Gravity.CENTER_HORIZONTAL);
		rect.setOrientation(LinearLayout.VERTICAL);
		rect.setBackgroundDrawable(cm.getSingleBackground());

		// the title of singlesign
		if (svAttr.title != null) {
			TextView tv = new TextView(ctx);
			tv.setPadding(cm.getFitPxSize(40),cm.getFitPxSize(20),cm.getFitPxSize(40),0);
			tv.setTextScaleX(1.1f);
			tv.setLayoutParams(new LayoutParams(dialogWidth,
					LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#7b515151"));
			SpannableString spanStr = new SpannableString(svAttr.title);

			// 放大标题中指定区间的字号
			if (svAttr.titleSpanFromOffset >= 0
					&& svAttr.titleSpanFromOffset <= svAttr.titleSpanToOffset
					&& svAttr.titleSpanToOffset < svAttr.title.length()) {
				// The span end is exclusive, hence the +1 that makes the configured range
				// inclusive. For example, a title "Sign here" with offsets 0 to 3 enlarges "Sign"
				// by 1.6x. The guard above keeps the end within the title length.
				spanStr.setSpan(new RelativeSizeSpan(titleScale),
						svAttr.titleSpanFromOffset,
						svAttr.titleSpanToOffset + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			tv.setText(spanStr);
			myFrame.addView(tv);
		}

		if (isCameraEnabled()) {
			refreshInterval = defaultTimeout;
			cameraPreview = new Preview(ctx, 640, 480, true,previewQuality);

			// Posting defers enabling face detection until the preview's own queue runs the task.
			cameraPreview.post(new FaceDetectionStarter(this,cameraPreview));

			cameraPreview.setCameraCallback(new CameraStateListener(this));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// The preview takes a quarter of the dialog width and uses the screen's aspect ratio.
			// For example, on a 1080x1920 screen (ratio 0.5625) with fWidth 800, it is 200 wide
			// and (int)(200/0.5625) = 355 tall, pinned bottom-right.
			float ratio = this.screenWidth * 1.0f / this.screenHeight;
			lp.width = fWidth / 4;
			lp.height = (int) (lp.width / ratio);
			lp.rightMargin=lp.bottomMargin= cm.getFitPxSize(5);
			cameraPreview.setLayoutParams(lp);
			relative.addView(cameraPreview);
			if (!isCameraEnabled()) {
				cameraPreview.setVisibility(View.INVISIBLE);
			}

			cameraAgent = new PreviewCameraAgent(this, cameraPreview);
		}


		// The canvas covers the whole area above the button bar. Because it is added to myFrame
		// after the title and the preview container, it is drawn on top of them.
		signatureView = new SignatureView(ctx, configManager, dialogWidth,
				dialogHeight - buttonBarHeight
				, true, SignatureView.MODE_SINGLE, svAttr.antialias,
				false);

		signatureView.setPenColor(svAttr.penColor);

		// 按钮条
		TableLayout buttonBar = new TableLayout(ctx);

		buttonBar.setLayoutParams(new TableLayout.LayoutParams(dialogWidth,
				buttonBarHeight));
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER);
		buttonBar.setBackgroundColor(Color.TRANSPARENT);

		// 各个按钮
		ImageButton btnConfirm = new ImageButton(ctx);
		ImageButton btnClear = new ImageButton(ctx);
		ImageButton btnClose = new ImageButton(ctx);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);

		btnConfirm.setLayoutParams(param1);
		btnClear.setLayoutParams(param1);
		btnClose.setLayoutParams(param1);

		LinearLayout pnButtons = new LinearLayout(ctx);
		pnButtons.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		pnButtons.setGravity(Gravity.CENTER);
		LinearLayout pnGap1 = new LinearLayout(ctx);
		LinearLayout pnGap2 = new LinearLayout(ctx);

		// Shrinks the gaps when three buttons plus two gaps overflow. For example, with width 600,
		// buttons 180 and spacing 50, the total 540+100 exceeds 600, so spacing becomes
		// (600-540)>>1 = 30.
		if (buttonWidth * 3 + buttonSpacing * 2 > dialogWidth) {
			buttonSpacing = (dialogWidth - buttonWidth * 3) >> 1; // 除以2
		}

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				buttonSpacing, LayoutParams.MATCH_PARENT);
		pnGap1.setLayoutParams(param2);
		pnGap2.setLayoutParams(param2);

		pnButtons.addView(btnConfirm);
		pnButtons.addView(pnGap1);
		pnButtons.addView(btnClear);
		pnButtons.addView(pnGap2);
		pnButtons.addView(btnClose);

		buttonBar.addView(pnButtons);

		// end按钮条

		btnConfirm.setBackgroundDrawable(cm.getOK());
		btnClear.setBackgroundDrawable(cm.getClear());
		btnClose.setBackgroundDrawable(cm.getCancel());



		// 按钮触摸监听
		DialogButtonTouchListener btl = new DialogButtonTouchListener(this,
				btnConfirm, cm, ctx, svAttr,
				btnClear, btnClose);
		btnConfirm.setOnTouchListener(btl);
		btnClear.setOnTouchListener(btl);
		btnClose.setOnTouchListener(btl);

		// 放入framelayout中
		myFrame.addView(relative);
		myFrame.addView(signatureView);

		rect.addView(myFrame);

		rect.addView(buttonBar);

		dialog = new Dialog(this.context);
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消系统目标条(这一句必须在先于后面的setContentview调用)
		dialog.setCanceledOnTouchOutside(false);// 这里防止短促的时候意外按了dialog窗口外，导致关闭签名窗口
		// Back presses do not close the dialog either, so it closes only through the button paths
		// that dismiss it.
		dialog.setCancelable(false);
		Window w = dialog.getWindow();
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams winParams = w.getAttributes();
		dialog.onWindowAttributesChanged(winParams);

		dialog.show();


		// The content is set on the window after show().
		dialog.getWindow().setContentView(rect);

	}


	/**
	 * True only for a SignatureObj whose openCamera flag is set.
	 */
	final boolean isCameraEnabled() {
		return this.signatureObj != null && signatureObj.openCamera;
	}


	/**
	 * Returns a new filtered bitmap rotated by the given degrees about the origin; for 90 or 270
	 * the width and height swap.
	 */
	public Bitmap rotateBitmap(int rotation,Bitmap src)
	{
		Matrix matrix=new Matrix();
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),matrix,true);
	}



	/**
	 * 清空SignatureView
	 */
	public void clearSignatureView() {
		// After the release, isDrawn returns false and clearDrawing does nothing until a new
		// canvas is built.
		if (signatureView != null) {
			signatureView.release();
			signatureView = null;
		}
	}

	/**
	 * Width is the smaller of the screen width and the configured dialog width. Height is the
	 * smaller of the screen height minus the system bar and the configured height, and it never
	 * goes below minHeight. For example, a 1080x1920 screen with a 72 px bar and a configured
	 * 1200x700 px gives 1080x700.
	 */
	@Override
	public void adjustViewDip() {
		// 获得屏幕尺寸
		ConfigManager cm = this.configManager;

		this.screenWidth = cm.getScreenWidthPixals();
		this.screenHeight = cm.getScreenHeightPixals();

		int systemBarHeight = cm.getSystemBarHeight();

		// 根据属性配置得到相应的attributes
		int sv_dialog_width = 0, sv_dialog_height = 0;

		// 获得属性界面属性
		SignDialogAttribute svAttr = dialogAttribute;

		// 赋值
		sv_dialog_width = cm.dipToPixel(svAttr.single_dialog_width);
		sv_dialog_height = cm.dipToPixel(svAttr.single_dialog_height);
		// 找到最小值进行比对
		int fWidth = Math.min(this.screenWidth, sv_dialog_width);
		int fHeight = screenHeight - systemBarHeight;
		if (sv_dialog_height < fHeight) {
			fHeight = sv_dialog_height;
		}
		// end找到最小值

		// 最小高度为按钮条高度
		int minHeight = cm.getFitPxSize(100);
		if (fHeight < minHeight)
			fHeight = minHeight;

		// 缓存值
		this.dialogWidth = fWidth;
		this.buttonBarHeight = minHeight;
		this.dialogHeight = fHeight;
		// Reset on every call, which undoes any narrowing that buildDialog applied.
		this.buttonSpacing = cm.getFitPxSize(50);

	}

	/**
	 * Maps the display rotation to degrees, then subtracts 90: ROTATION_0 gives -90, ROTATION_90
	 * gives 0 and ROTATION_270 gives 180. An unmatched value gives -90.
	 */
	public int getDisplayRotation() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		return degrees - 90;
	}

	@Override
	public void cancel() {

		// The dialog is closed and the canvas released before the listener hears of the
		// cancellation.
		dismissDialog();
		if (confirmListener != null) {
			confirmListener.onCancel();
		}
	}

	@Override
	public void clearDrawing() {
		if(signatureView!=null)
		signatureView.clearSignature();
	}

	/**
	 * Only a SignatureObj receives the track. The dialog closes and confirmed is set only after
	 * the listener runs.
	 */
	@Override
	public void confirm() {
		// 读取手写坐标串
        if(this.signatureObj!=null) {
            if (signatureObj.Points == null) {
                // The first confirmation creates the encoded track from the signer, the pen
                // colour, the raw points and the drawing-area size. Later confirmations pass the
                // existing Points to setEncodedTrackInfo instead.
                signatureObj.Points = GenUtil.getEncodedTrackInfo(this.signatureObj.Signer, this.signatureObj.penColor,
                        signatureView.getSignData(),
                        signatureView.getPointCount(), dialogWidth, dialogHeight - buttonBarHeight);
            } else {
                GenUtil.setEncodedTrackInfo(signatureObj.Signer,signatureObj.Points, signatureObj.penColor,signatureView.getSignData(),
                        signatureView.getPointCount(), dialogWidth, dialogHeight - buttonBarHeight);
            }
            // When recording is enabled, the raw sign data is also kept as is.
            if (this.signatureObj.enableSignatureRecording) {
                this.signatureObj.pointStrackString = signatureView.getSignData();
            }
        }
		if(confirmListener!=null)
		{
			// Runs while the canvas still exists, so the listener can still read the signature
			// before dismissDialog releases it.
			confirmListener.onConfirm();
		}
		// 签名完成，then关闭窗口!
		dismissDialog();
		confirmed = true;

	}

    private void dismissDialog() {
        // Requires buildDialog to have run, since dialog is created only there.
        dialog.dismiss();
        clearSignatureView();
    }

	@Override
	public void destroy() {
	}

	@Override
	public void dismiss() {
		// Only notifies the listener; the dialog window stays open.
		if(confirmListener!=null)confirmListener.onDismiss();
	}

	@Override
	public View getDoodleView() {
		return null;
	}

	@Override
	public View getMySingleView() {
		return null;
	}

	@Override
	public Bitmap getOrignalSignature() throws Throwable {

		// Needs the canvas, so it must be called before confirm or cancel releases it.
		return signatureView.cropSignature(null);
	}


	@Override
	public boolean isDrawn() {
		if(signatureView!=null)
		return signatureView.drawn;
		return false;
	}



	@Override
	public Bitmap scaleSignature(float scale) throws Throwable {

		// Fits the crop into the target box times scale, keeping its aspect ratio, and never
		// enlarges it: a crop already smaller along the limiting side is returned unchanged.
		Bitmap bmp = signatureView.cropSignature(null);

		float wd = bmp.getWidth();
		float hg = bmp.getHeight();

		Matrix matrix = new Matrix();

		// The scale cancels out in this ratio, so the choice depends only on the box shape. For
		// example, a box of 300x100 (ratio 3) and a crop of 600x150 (ratio 4) take the width
		// branch: 0.5 scaling gives 300x75.
		if ((singleWidthPx * scale) / (singleHeightPx * scale) > wd / hg) {

			if (hg < (singleHeightPx * scale))
				return bmp;

			float xyScale = singleHeightPx * scale / hg;
			matrix.postScale(xyScale, xyScale);// 长和宽放大缩小的比例
		} else {

			if (wd < singleWidthPx * scale)
				return bmp;

			float xyScale = (singleWidthPx * scale) / wd;
			matrix.postScale(xyScale, xyScale);// 长和宽放大缩小的比例
		}

		bmp = Bitmap.createBitmap(bmp, 0, 0, (int) (wd), (int) (hg), matrix,
				true);

		return bmp;
	}
	@Override
	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {

		this.confirmListener=onConfirmListener;
	}

	@Override
	public void showSignatureDialog() throws Throwable {

		// The sid argument is unused in buildDialog.
		buildDialog(null);


	}

	@Override
	public Bitmap superSignScaleSignature(float scale) throws Throwable {
		return null;
	}





}
