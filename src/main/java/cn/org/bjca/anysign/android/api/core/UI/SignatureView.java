/*
 * Captures handwritten signatures into an off-screen ARGB bitmap that onDraw copies to the screen.
 * onTouchEvent sends touches to one of two handlers. In large mode handleBasicTouch draws
 * quadratic path segments straight onto the bitmap with a width derived from velocity; otherwise
 * handleSmoothTouch feeds points to a StrokeRenderer and restarts a StrokeEndTask that smooths and
 * repaints after a pause. Both handlers share the last point, the two previous widths, the
 * signature bounds and the per-stroke dirty bounds, and append to a text trace and, when
 * recording, to a SignRecorder. Construction, including scaleSizes and bitmap creation, must
 * finish before any touch; the crop, save and clear methods read and reset the shared bounds.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;
import cn.org.bjca.anysign.android.api.core.support.DelayTask;
import cn.org.bjca.anysign.android.api.core.support.SignRecorder;
import cn.org.bjca.anysign.android.api.core.core.render.StrokeRenderer;
import cn.org.bjca.anysign.android.api.core.core.constants.StrokeConstants;

import com.bjca.xinshoushu.utils.GraphicUtil;

import java.util.ArrayList;
import java.util.List;

public class SignatureView extends View {

	private boolean largeMode = false; 
	private SignInputType inputType = SignInputType.SuperSign;
	/**
	 * Field initializers run before any constructor body, so largeMode is still false here and
	 * these three always take the small-pen values; setLargeMode later overwrites them in
	 * initialize.
	 */
	private float minWidth = largeMode? 8: 5/2f;
	private float endWidth = 0.1f;
	private float baseWidth = largeMode? 26: 15;
	private float endStrokeWidth = 6;  // 用户抬起手时的线宽
	private float speedThreshold = 2;  // 如果移动距离小于此值，宽度不改变
	private float velocityFactor = largeMode? 0.026f: 0.015f; 
	public int clipWidth = 300;       //裁剪专用 - 裁剪宽度
	public int clipHeight = 300; //裁剪专用 - 裁剪高度
	/**
	 * In MODE_MULTI, touches with x below startPoint[0] leave no ink; drawBitmaps places the right
	 * image at this point.
	 */
	private int[] startPoint = new int[]{300, 0};  //裁剪专用 - 手写坐标原点（移过左窗口）
	private int[] canvasSize = new int[]{600, 300};   //裁剪专用 - 截图大小
	int splitX = 300; //裁剪专用 - 左窗口右边分割线
	int canvasWidth = 600;
	int canvasHeight = 300;
	Canvas canvas = null;
	private Paint paint = new Paint();
	private Path path = new Path();
	/**
	 * Every bitmap from takeSnapshot is appended here; nothing in this class removes them.
	 */
	private List<Bitmap> snapshots = new ArrayList<Bitmap>();

	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap snapshot;

	Bitmap savedBitmap = null; // 异步保存所用到的图片
	public static final int MODE_SINGLE = 1; // 单个手写板
	public static final int MODE_MULTI = 2; // 裁剪手写板

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always asks for canvasWidth by canvasHeight,
		// which scaleSizes may have rescaled on small devices.
		setMeasuredDimension(canvasWidth, canvasHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// 绘制速度
	private float lastVelocity;
	private float lastX;
	private float lastY;
	private VelocityTracker velocityTracker;
	/**
	 * Widths of the last two move events; a new width is averaged with them so thickness changes
	 * gradually, and both reset to minWidth on pen-up.
	 */
	private float prevWidth = 2;
	private float prevPrevWidth = 2;

	// 画时优化重绘区域
	float dirtyMinX = 600;
	float dirtyMinY = 200;
	float dirtyMaxX = 0;
	float dirtyMaxY = 0;

	// 平滑后的速度
	private float smoothedVelocity = 0;

	private boolean recording = false;

	private ConfigManager configManager;

	private StrokeRenderer strokeRenderer;

	private int mode = MODE_MULTI;
	public boolean drawn = false;
	public boolean saving = false;
	private boolean destroyed = false;
	/**
	 * Set on each in-bounds event of the smooth handler and cleared when a point leaves the
	 * canvas, so the renderer's stroke is ended only once per exit.
	 */
	private boolean touching = false;

	Rect dirtyRect = new Rect();

	boolean antialias = true;

	private StringBuilder trace = new StringBuilder();

	/**
	 * Off-screen surface: canvas draws into it and onDraw copies it to the screen.
	 */
	Bitmap bitmap; // 当前图片

	private int recordWidth = 200;
	private int recordHeight = 200;

	private int dirtyPadding = 16;

	private SignRecorder recorder;
	DelayTask strokeTimer; // 抬笔停顿后触发平滑处理的计时器
	private RefreshTimer refreshTimer;
	FinishListener finishListener;

	private long currentTime, previousTime; // 采样相关

	private static final String XML_NAMESPACE = "http://schemas.android.com/apk/res/bjca";
	private static final String ATTR_RECORDER = "signature_recorder";
	private static final String ATTR_ANTIALIAS = "antialias";

	/**
	 * Stores inputType before initialize so getSignData sees it; the other programmatic
	 * constructor keeps the default SuperSign.
	 */
	public SignatureView(Context context, ConfigManager configManager,
			int width, int height, boolean recording, int mode,
			boolean antialias, boolean largeMode, SignInputType inputType)
			throws Throwable {
		super(context);
		this.inputType = inputType;
		initialize(context, configManager, width, height, recording, mode,
				antialias, largeMode);
	}

	public SignatureView(Context context, ConfigManager configManager,
			int width, int height, boolean recording, int mode,
			boolean antialias, boolean largeMode) throws Throwable {
		super(context);
		initialize(context, configManager, width, height, recording, mode,
				antialias, largeMode);
	}

	/**
	 * Layout-inflation path: reads recording and antialias from attributes, keeps the default 600
	 * by 300 canvas and MODE_MULTI, and skips setLargeMode, so velocityFactor keeps its field
	 * value.
	 */
	public SignatureView(Context context, AttributeSet attrs) throws Throwable {
		super(context, attrs);
		recording = attrs.getAttributeBooleanValue(XML_NAMESPACE,
				ATTR_RECORDER, false);
		antialias = attrs.getAttributeBooleanValue(XML_NAMESPACE,
				ATTR_ANTIALIAS, true);
		if (recording) {
			recorder = new SignRecorder();
		}

		Paint mPaint = paint;

		// 初始化画笔
		mPaint.setAntiAlias(true);
		mPaint.setColor(DEFAULT_COLOR);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);
		mPaint.setStrokeJoin(Paint.Join.ROUND);

		this.configManager = ConfigManager.getInstance(context);

		scaleSizes();
		// The record size is the bitmap's, as initialize() sets it from the size passed in.
		recordWidth = canvasSize[0] = canvasWidth;
		recordHeight = canvasSize[1] = canvasHeight;

		try {
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			throw e;
		}
		Canvas canvas = new Canvas(bitmap);

		// Clear-mask 0 and set-mask anti-alias plus bitmap filtering, so every draw on this canvas
		// is anti-aliased and filtered whatever the paint says.
		PaintFlagsDrawFilter fliter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(fliter);

		canvas.drawColor(Color.TRANSPARENT);

		this.canvas = canvas;

		// The renderer takes the already pixel-scaled baseWidth, so it must be created after
		// scaleSizes.
		strokeRenderer = new StrokeRenderer(context,
				StrokeConstants.AAROUND, baseWidth);
	}

	// 渐进画笔宽度
	private float computeWidth(boolean move, boolean up, double distance) {

		// Width for the smooth handler. A move shorter than speedThreshold keeps prevWidth;
		// otherwise width falls linearly with the combined tracker velocity, a move averages it
		// with the two previous widths, and the result is clamped at minWidth. Example: baseWidth
		// 15, factor 0.012, velocity 500 gives 9; with previous widths 7 and 5 the average is 7.
		float strokeWidth = minWidth;

		if (distance < speedThreshold && !up) {
			strokeWidth = prevWidth;
			if (strokeWidth < minWidth) {
				strokeWidth = minWidth;
			}
		} else {

			lastVelocity = GraphicUtil.calJoinedVelocity(
					velocityTracker.getXVelocity(),
					velocityTracker.getYVelocity());

			strokeWidth = baseWidth - lastVelocity * velocityFactor;

			// Pen-up returns endWidth before averaging or clamping, so this result can be below
			// minWidth.
			if (up) {
				return endWidth; // 手指提起时使用结束宽度
			} else if (move) {
				strokeWidth = (strokeWidth + prevWidth + prevPrevWidth) / 3.0f;
			}

			if (strokeWidth < minWidth) {
				strokeWidth = minWidth;
			}
		}

		return strokeWidth;
	}

	/**
	 * Rounds half up by adding 0.5 and truncating, e.g. 2.5 gives 3; values between -0.5 and 0
	 * truncate toward zero and give 0.
	 */
	private int roundPx(float value) {
		return (int) (value + 0.5);
	}

	/**
	 * With minus, subtracts padding, truncates and clamps at 0 (minX 7 with padding 10 gives 0);
	 * otherwise adds padding and truncates with no upper clamp, which the caller applies.
	 */
	private int shiftCoord(float value, boolean minus) {
		if (minus) {
			value = (int) (value - padding) >= 0 ? (int) (value - padding) : 0;
			return (int) value;
		} else {
			value = (int) (value + padding);
		}
		return (int) value;
	}

	/**
	 * Before Honeycomb there is no layer API, so nothing is done; otherwise a software layer is
	 * forced when the activity's info carries the hardware-accelerated flag.
	 */
	private void applyLayerType(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(
					activity.getComponentName(), 0);
			if ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setup for the programmatic constructors. Order matters: setLargeMode writes dip values that
	 * scaleSizes then converts to pixels, and the StrokeRenderer takes the converted baseWidth.
	 * The bitmap uses the width and height passed in, while canvasWidth and canvasHeight, which
	 * onMeasure reports, may be rescaled by scaleSizes.
	 */
	private void initialize(Context context, ConfigManager configManager,
			int width, int height, boolean recording, int mode,
			boolean antialias, boolean largeMode) throws Throwable {

		this.mode = mode;
		this.recording = recording;
		if (recording) {
			recorder = new SignRecorder();
		}

		this.antialias = antialias;
		this.canvasWidth = width;
		this.canvasHeight = height;

		recordWidth = width;
		recordHeight = height;
		// Signature bounds start inverted (min at the far edge, max at 0) so the first drawn point
		// sets them.
		this.minX = width;
		this.minY = height;

		this.maxX = 0;
		this.maxY = 0;

		Paint mPaint = paint;

		// 初始化画笔
		mPaint.setAntiAlias(true);
		mPaint.setColor(DEFAULT_COLOR);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);
		mPaint.setStrokeJoin(Paint.Join.ROUND);

		this.configManager = configManager;
		this.largeMode = largeMode;
		
		setLargeMode(largeMode);
		scaleSizes();
		try {
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {

			throw e;
		}
		Canvas canvas = new Canvas(bitmap);

		PaintFlagsDrawFilter fliter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(fliter);

		canvas.drawColor(Color.TRANSPARENT);

		this.canvas = canvas;

		strokeRenderer = new StrokeRenderer(context,
				StrokeConstants.AAROUND, baseWidth);
	}
	
	/**
	 * Writes dip values; scaleSizes must run afterwards to turn minWidth and baseWidth into
	 * pixels.
	 */
	private void setLargeMode(boolean largeMode){
		
		this.minWidth = largeMode? 8: 5;
		this.baseWidth = largeMode? 26: 15;
		this.velocityFactor = largeMode? 0.026f: 0.012f; 

	}

	/**
	 * Large-mode handler: each move draws a quadratic segment onto the bitmap and invalidates only
	 * the padded dirty area. It reads the unmasked action, so secondary-pointer actions fall to
	 * the default branch.
	 */
	private boolean handleBasicTouch(MotionEvent event) {
		float strokeWidth;

		if (destroyed) {
			return false;
		}

		if (velocityTracker == null) {
			// Retrieve a new VelocityTracker object to watch the velocity of a
			// motion.
			velocityTracker = VelocityTracker.obtain();
		}

		float eventX = event.getX();
		float eventY = event.getY();

		// The area left of startPoint[0] takes no ink: the point only becomes the path start and
		// the last point.
		if(mode == SignatureView.MODE_MULTI){
			if(eventX<startPoint[0]){
				path.moveTo(eventX, eventY);

				// 把触摸到的坐标保存起来
				lastX = eventX;
				lastY = eventY;
				return true;
				
			}
		}
		
		// Created once with interval 0.5; while its idle flag is false each event starts another
		// RefreshThread, otherwise its elapsed time is cleared.
		if (refreshTimer == null) {
			refreshTimer = new RefreshTimer(0.5f);
		}
		if (!refreshTimer.idle) {
			refreshTimer.start();
		} else {
			refreshTimer.reset();
		}

		// Signature bounds grow with every accepted point and feed cropSignature, fillDirtyRect
		// and getBoundsArray; the dirty bounds cover only the current stroke.
		if (eventX > maxX) {
			maxX = eventX;
		}
		if (eventX < minX) {
			minX = eventX;
		}
		if (eventY > maxY) {
			maxY = eventY;
		}

		if (eventY < minY) {
			minY = eventY;
		}

		if (eventX > dirtyMaxX) {
			dirtyMaxX = eventX;
		}
		if (eventX < dirtyMinX) {
			dirtyMinX = eventX;
		}
		if (eventY > dirtyMaxY) {
			dirtyMaxY = eventY;
		}

		if (eventY < dirtyMinY) {
			dirtyMinY = eventY;
		}

		previousTime = currentTime;
		currentTime = System.currentTimeMillis();

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// 记录
			if (recording) {
				// Width -1 marks the pen-up point in the recording.
				this.recorder.addPoint((int) eventX, (int) eventY, -1, event.getDownTime());
			}
			path.reset();

			// 初始化dirty值，利于下次写字
			dirtyMinX = canvasWidth;
			dirtyMinY = canvasHeight;
			dirtyMaxX = 0;
			dirtyMaxY = 0;

			// The next stroke restarts its width averaging from minWidth.
			prevWidth = prevPrevWidth = minWidth;
			paint.setStrokeWidth(8);

			// Returning here skips the trace append below, so the up point is not in the trace.
			return true;
		case MotionEvent.ACTION_DOWN:
			smoothedVelocity = 0;
			path.moveTo(eventX, eventY);

			// A gap of 100 to 1000 ms since the previous event writes a -1,0 separator before the
			// new point; longer or shorter gaps write none.
			if (currentTime - previousTime >= 100
					&& currentTime - previousTime <= 1000) {
				trace.append("-1,").append("0,");
			}
			// 把触摸到的坐标保存起来
			lastX = eventX;
			lastY = eventY;

			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(event);
			velocityTracker.computeCurrentVelocity(1000, 3000f);

			// The segment runs from the previous midpoint to the midpoint of the last and current
			// points with the last point as control, so consecutive curves meet with the same
			// tangent.
			float midX = (eventX + lastX) / 2;
			float midY = (eventY + lastY) / 2;
			path.quadTo(lastX, lastY, midX, midY);

			float cv = GraphicUtil.calJoinedVelocity(
					velocityTracker.getXVelocity(),
					velocityTracker.getYVelocity());
			// Averages the new velocity with the previous smoothed one, so older samples count by
			// halves: 0, then 800, then 800 give 400, then 600.
			lastVelocity = (smoothedVelocity + cv) / 2;
			smoothedVelocity = lastVelocity;

			// 未限制下限的宽度，用于后续笔画的平均
			float rawWidth = (baseWidth - lastVelocity * velocityFactor
					+ prevWidth + prevPrevWidth) / 3;
			// Example in pixels: baseWidth 26, velocity 500, factor 0.026 gives 13; with previous
			// widths 10 and 10 the raw width is 11. Only the drawn width is clamped; the unclamped
			// value goes to prevWidth.
			strokeWidth = rawWidth;
			if (strokeWidth < minWidth) {
				strokeWidth = minWidth;
			}

			if (recording) {
				// Width is stored as strokeWidth*51.2-256, so 5 px maps to 0 and 10 px to 256.
				this.recorder.addPoint((int) eventX, (int) eventY, (int) (strokeWidth*51.2-256), event.getDownTime());
			}
			paint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, paint);

			// 只要画一个点 就视为有了签名 drawn为true
			if (eventX != lastX && eventY != lastY) {
				drawn = true;
			}

			// Only the new segment is drawn each time; rewinding and restarting at the midpoint
			// keeps earlier segments from being drawn again.
			path.rewind();
			path.moveTo(midX, midY);

			// 把触摸到的坐标保存起来
			lastX = eventX;
			lastY = eventY;

			prevPrevWidth = prevWidth;
			prevWidth = rawWidth;

			// 利用上次的dirtymax/min值做优化重绘区域
			int patch = dirtyPadding;
			// Example: dirty x from 100 to 140 with padding 16 invalidates x from 84 to 156.
			dirtyRect.set(Math.round(dirtyMinX) - patch,
					Math.round(dirtyMinY) - patch, Math.round(dirtyMaxX)
							+ patch, Math.round(dirtyMaxY) + patch);
			this.invalidate(dirtyRect);

			break;
		default:
			// Other actions, such as cancel, return without touching the trace.
			return true;
		}

		trace.append((int) (eventX)).append(",").append((int) (eventY))
				.append(",");

		return true;
	}

	/**
	 * Default handler: each in-bounds event feeds the velocity tracker and gets a width from
	 * computeWidth; moves go to the StrokeRenderer and the recorder, and every accepted event
	 * restarts or postpones the stroke timer.
	 */
	private boolean handleSmoothTouch(MotionEvent event) {
		float eventX;
		float eventY;

		if (destroyed) {
			return false;
		}

		// StrokeEndTask with interval 900 in DelayTask units; it fires only once that interval
		// passes without a postpone.
		if (strokeTimer == null) {
			strokeTimer = new StrokeEndTask(this, 900);
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		Paint paint = this.paint;
		StrokeRenderer strokeRenderer = this.strokeRenderer;

		eventX = event.getX();
		eventY = event.getY();

		int action = event.getActionMasked();

		// A point off the canvas ends the renderer's stroke once, records a -1 pen-up point, and
		// returns false.
		if (eventX < 0 || eventY < 0 || eventX > canvasWidth
				|| eventY > canvasHeight) {
			if (touching) {
				if (recording) {
					this.recorder.addPoint(roundPx(eventX), roundPx(eventY), -1, event.getEventTime());
				}
				strokeRenderer.endStroke();
				touching = false;
			}

			return false;
		}

		touching = true;
		
		if(mode == SignatureView.MODE_MULTI){
			if(eventX<startPoint[0]){
				path.moveTo(eventX, eventY);

				// 把触摸到的坐标保存起来
				lastX = eventX;
				lastY = eventY;
				return true;
				
			}
		}

		if (eventX > maxX) {
			maxX = eventX;
		}
		if (eventX < minX) {
			minX = eventX;
		}
		if (eventY > maxY) {
			maxY = eventY;
		}
		if (eventY < minY) {
			minY = eventY;
		}

		if (eventX > dirtyMaxX) {
			dirtyMaxX = eventX;
		}
		if (eventX < dirtyMinX) {
			dirtyMinX = eventX;
		}
		if (eventY > dirtyMaxY) {
			dirtyMaxY = eventY;
		}
		if (eventY < dirtyMinY) {
			dirtyMinY = eventY;
		}

		velocityTracker.addMovement(event);
		velocityTracker.computeCurrentVelocity(1000, 3000f);

		// The first argument is true for every action except up, so a down event is also averaged
		// with the previous widths.
		float inc = computeWidth(action != MotionEvent.ACTION_UP,
				action == MotionEvent.ACTION_UP,
				GraphicUtil.calculateDistance(eventX, eventY, lastX, lastY));

		paint.setStrokeWidth(inc);
		if (action == MotionEvent.ACTION_MOVE) {
			// 更新笔刷
			strokeRenderer.addPoint(eventX, eventY, event.getEventTime(), inc);
			if (recording) {
				this.recorder.addPoint(roundPx(eventX), roundPx(eventY), roundPx(inc), event.getEventTime());
			}

			// 重绘笔画
			strokeRenderer.draw(this, canvas, paint);

			prevPrevWidth = prevWidth;
			prevWidth = inc;

			drawn = true;
		}

		// Starting on the first event and postponing on later ones means StrokeEndTask runs only
		// once input pauses.
		if (!strokeTimer.isRunning()) {
			strokeTimer.start();
		} else {
			strokeTimer.postpone();
		}

		if (action == MotionEvent.ACTION_UP) {
			prevWidth = prevPrevWidth = minWidth;
			// endStrokeWidth replaces the width computeWidth returned for the up event.
			paint.setStrokeWidth(endStrokeWidth);
			if (recording) {
				this.recorder.addPoint(roundPx(eventX), roundPx(eventY), -1, event.getEventTime());
			}
			strokeRenderer.endStroke();

			// Return a VelocityTracker object back to be re-used by others.
			velocityTracker.recycle();
			// The next event obtains a fresh tracker, so velocity from one stroke does not carry
			// into the next.
			velocityTracker = null;
		}

		lastX = eventX;
		lastY = eventY;

		previousTime = currentTime;
		currentTime = System.currentTimeMillis();

		// Unlike the large-mode handler, the pause separator is checked on every event, not only
		// on down.
		if (currentTime - previousTime >= 100
				&& currentTime - previousTime <= 1000) {
			trace.append("-1,").append("0,");
		}

		trace.append((int) (eventX)).append(",").append((int) (eventY))
				.append(",");

		return true;
	}

	/**
	 * 将所有属性设定为DIP所指定的大小
	 */
	private void scaleSizes() {
		// Converts dip widths and paddings to pixels and clip geometry with getFitPxSize;
		// canvasSize always becomes the record size. Each call converts the current values again,
		// and it is called only from the constructors.
		ConfigManager manager = this.configManager;

		this.padding = manager.dipToPixel(padding);
		this.minWidth = manager.dipToPixel(minWidth);
		this.baseWidth = manager.dipToPixel(baseWidth);
		this.speedThreshold = manager.dipToPixel(speedThreshold);

		this.endStrokeWidth = manager.dipToPixel(endStrokeWidth);
		
		this.clipWidth = manager.getFitPxSize(clipWidth);
		this.clipHeight = manager.getFitPxSize(clipHeight);
		this.startPoint[0] = manager.getFitPxSize(startPoint[0]);
		this.startPoint[1] = manager.getFitPxSize(startPoint[1]);
		this.canvasSize[0] =  recordWidth;
		this.canvasSize[1] =  recordHeight;
		this.splitX = manager.getFitPxSize(splitX);

		this.dirtyPadding = manager.dipToPixel(dirtyPadding);

		if (configManager.isBelow7InchDevice() && mode == MODE_MULTI) { // 7寸以下设备
			// Scale factor is 90% of the screen width over 600; e.g. a 480 px screen gives 0.72,
			// shrinking a 600 canvas to 432 and raising minWidth 5 to about 6.9 by dividing.
			float radio = (float) (configManager.getScreenWidthPixals() * 0.9 / 600);

			this.minWidth /= radio;
			this.baseWidth /= radio;

			// Compound assignment casts back to int, so 16 / 0.72 = 22.2 becomes 22; the canvas
			// sizes truncate the same way.
			this.dirtyPadding /= radio;

			this.canvasWidth *= radio;
			this.canvasHeight *= radio;
			
			this.clipWidth *= radio;
			this.clipHeight *= radio;
			this.startPoint[0] *= radio;
			this.startPoint[1] *= radio;
			// canvasSize stays at the record size and is not rescaled like the canvas.
			this.canvasSize[0] = recordWidth;
			this.canvasSize[1] = recordHeight;
			this.splitX *= radio;
		}
	}

	/**
	 * Full record width from x 0, starting at startPoint[1]; Bitmap.createBitmap throws
	 * IllegalArgumentException if that region extends past the bitmap.
	 */
	private Bitmap getRecordBitmap() {

		return Bitmap.createBitmap(bitmap, 0,
				startPoint[1], canvasSize[0], canvasSize[1]-startPoint[1]);
	}
	
	/**
	 * Same inverted reset as clearSignature, without erasing the bitmap or trace.
	 */
	public void resetBounds(){
		minX = this.canvasWidth;
		minY = this.canvasHeight; 
		maxX = 0; 
		maxY = 0;
		// 初始化dirtyMax/Min值
		dirtyMaxX = 0;
		dirtyMinX = this.canvasWidth;
		dirtyMaxY = 0;
		dirtyMinY = this.canvasHeight;
	}

	/**
	 * Replaces the bitmap contents: the left image is drawn clipWidth before startPoint[0], so one
	 * clipWidth wide ends at the handwriting origin, and the right image starts there; null images
	 * are skipped.
	 */
	public void drawBitmaps(Bitmap left, Bitmap right) {

		this.bitmap.eraseColor(Color.TRANSPARENT);

		if (left != null) {
			canvas.drawBitmap(left, startPoint[0]-this.clipWidth, startPoint[1], null);
		}

		if (right != null) {
			canvas.drawBitmap(right, startPoint[0], startPoint[1], null);
		}

		invalidate();
	}

	/**
	 * Writes the signature bounds, moved left and up by padding and clamped to the bitmap, into
	 * rect; e.g. minX 50, maxX 150, padding 10 gives x 40 and width 110. A null rect is left
	 * alone.
	 */
	public void fillDirtyRect(Rect rect) {

		if (rect != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			int x = shiftCoord(minX, true);
			int y = shiftCoord(minY, true);

			int width = shiftCoord(maxX - minX, false);
			if (x + width > w) {
				width = w - x;
			}

			int height = shiftCoord(maxY - minY, false);
			if (y + height > h) {
				height = h - y;
			}

			rect.set(x, y, x + width, y + height);
		}
	}

	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------

	// 以下表示的是属性的默认值
	private static final int DEFAULT_COLOR = 0xff000000;
	private static final int DEFAULT_OFFSET = 0;
	private static final int DEFAULT_STYLE = 1;

	// 裁剪签名区域时的边距
	private float padding = 10;

	public interface PointCallback {

		void onPoint(int step);
	}

	public interface FinishListener {

		void onFinish();
	}

	public interface StepCallback {

		void onStep(int step);
	}

	// 刷新计时器的状态，由 RefreshThread 驱动
	class RefreshTimer {
		/**
		 * State for RefreshThread: stop clears active and reset clears elapsed; each start call
		 * spawns a new thread.
		 */
		boolean active = true;
		float interval;
		float elapsed = 0;
		public boolean idle = false;

		RefreshTimer(float interval) {
			this.interval = interval;

		}

		public void stop() {
			active = false;
		}

		public void reset() {
			elapsed = 0;

		}

		public void start() {
			new RefreshThread(this).start();
		}
	}

	/**
	 * The programmatic constructors and every clear or reset set min to the canvas size and max to
	 * 0.
	 */
	private float maxX = 0; 
	private float maxY = 0;
	private float minX = 600; 
	private float minY = 200;

	public void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/**
	 * Touch handlers append to whatever builder is set here; resetTrace replaces it.
	 */
	public void setTrace(StringBuilder trace) {
		this.trace = trace;
	}

	// 设置画笔宽度，有效范围 1 - 23

	public boolean setPenWidth(int size) {

		// Only sets the paint; both touch handlers overwrite the paint width on their next drawing
		// event, so the value holds only until then.
		if (size > 0 && size < 24) {

			this.paint.setStrokeWidth(size);
			return true;
		} else {
			return false;
		}
	}

	// 截取签名外接矩形（含边距）区域的图片
	public Bitmap cropSignature(Rect r) throws Throwable {

		// Expands the signature bounds by padding, clamped at 0 and the bitmap size, stores the
		// box in r when given, and copies it; e.g. minX 4, maxX 590, width 600, padding 10 gives x
		// 0 to 600. With no point since the last reset the width is negative and
		// Bitmap.createBitmap throws.
		int bw = this.bitmap.getWidth();
		int bh = this.bitmap.getHeight();

		// 计算外接矩形

		int startX = Math.round(minX);
		int startY = Math.round(minY);

		int endX = Math.round(maxX);
		int endY = Math.round(maxY);

		int padding = Math.round(this.padding);

		startX -= (startX - padding < 0 ? startX : padding);
		startY -= (startY - padding < 0 ? startY : padding);

		endX += (endX + padding > bw) ? bw - endX : padding;
		endY += (endY + padding > bh) ? bh - endY : padding;

		int w = endX - startX;
		int h = endY - startY;

		if (r != null) {

			r.set(startX, startY, startX + w, startY + h);
		}

		try {
			return Bitmap.createBitmap(this.bitmap, startX, startY, w, h);
		} catch (Throwable e) {

			throw e;
		}
	}

	/**
	 * Erases bitmap and trace, resets both bound sets to inverted and stops the refresh timer; the
	 * recorder is cleared only when recording, since only then does it exist.
	 */
	public void clearSignature() {
		drawn = false;

		resetTrace();

		bitmap.eraseColor(Color.TRANSPARENT);

		this.invalidate();

		minX = canvasWidth;
		minY = canvasHeight;
		
		maxX = 0;
		maxY = 0;
		// 初始化dirtyMax/Min值
		dirtyMaxX = 0;
		dirtyMinX = this.canvasWidth;
		dirtyMaxY = 0;
		dirtyMinY = this.canvasHeight;

		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		drawn = false;
		if(recording)
			recorder.clear();
	}

	// ---------***修改接口***------------

	/**
	 * 修改画笔颜色
	 *
	 * @param color
	 */

	public void setPenColor(int color) {

		// The renderer keeps its own color, used by the smooth handler.
		paint.setColor(color);
		if (strokeRenderer != null) {
			strokeRenderer.setColor(color);
		}
	}

	/**
	 * Unlike clearSignature, leaves bounds, trace, drawn and the recording as they are and does
	 * not invalidate.
	 */
	public void clearBitmap() { // 清空画板图片
		bitmap.eraseColor(Color.TRANSPARENT);
	}


	/**
	 * 抓拍快照
	 */

	public Bitmap takeSnapshot() {

		// Copies the whole bitmap, including the area left of startPoint.
		snapshot = Bitmap.createBitmap(this.bitmap);
		snapshots.add(snapshot);

		return snapshot;
	}

	// ----***获取数据接口***-----------------//

	/**
	 * 从手写坐标原点开始截取画板图片
	 */

	public Bitmap getCroppedBitmap() throws Throwable {

		// Leaves out the left window: runs from startPoint to canvasSize, so startPoint must lie
		// inside the bitmap or createBitmap throws.
		try {
			return Bitmap.createBitmap(bitmap, startPoint[0], startPoint[1],
					canvasSize[0]-startPoint[0], canvasSize[1]-startPoint[1]);
		} catch (Throwable e) {

			throw e;
		}
	}

	public StringBuilder getTrace() {
		return trace;
	}

	/**
	 * 获取记录的轨迹数据
	 */

	public String getRecordData() {
		// recorder exists only when recording, so null is returned instead.
		if (!recording) {
			return null;
		}
		return this.recorder.getRecordData();
	}

	public void resetTrace() {
		this.trace = new StringBuilder();
	}

	public void stopStrokeTimer() {

		if (strokeTimer != null) {
			strokeTimer.cancel();
		}
	}

	/**
	 * After this both touch handlers return false and onDraw skips the recycled bitmap.
	 */
	public void release() {
		destroyed = true;
		// 释放资源
		if (strokeTimer != null) {
			strokeTimer.shutdown();
		}
		if (refreshTimer != null) {
			refreshTimer.stop();
		}

		// 释放图像数据
		if (bitmap != null) {
			bitmap.recycle();
		}
		// 释放图像数据
		if (savedBitmap != null) {
			savedBitmap.recycle();
		}

	}

	/**
	 * saving and savedBitmap are set on the calling thread before the save thread starts, with the
	 * canvas matrix passed along.
	 */
	public void saveAsync() {
		saving = true;
		savedBitmap = getRecordBitmap();
		
		new Thread(new AsyncSaveTask(this, canvas.getMatrix())).start();
	}
	
	public int[] getBoundsArray(){
		
		// Order is left, bottom, right, top in view coordinates, truncated to int.
		return new int[]{(int) minX, (int)maxY, (int) maxX, (int) minY};
	}

	// 获得签名数据
	public String getSignData() {

		// Returns null when not recording, whatever the input type.
		if (inputType == SignInputType.SuperSign) {
			if (!recording) {
				return null;
			}
		} else {
			if (!recording) {
				return null;
			}
		}
		return recorder.getRecordData();
	}

	public int getPointCount(){
		if(!recording){
			
			return 0;
		}
		
		return recorder.getPointCount();
		
	}

	// ----***绘制监听接口***--------------------//

	@Override
	protected void onDraw(Canvas canvas) {

		// The guard keeps a released view from drawing a recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		}
		super.onDraw(canvas);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// largeMode is set only during construction, so a view keeps one handler for its whole
		// life.
		if(largeMode){
			return handleBasicTouch(event);

		}else {
			return handleSmoothTouch(event);
		}
	}
	
	
}
