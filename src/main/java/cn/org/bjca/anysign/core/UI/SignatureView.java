/*
 * Captures a handwritten signature in an off-screen ARGB bitmap that onDraw copies to the screen.
 * Each touch inside the canvas feeds a VelocityTracker and turns velocity into a stroke width. On
 * moves it also hands the point to a StrokeRenderer that draws on the bitmap's canvas, while an
 * optional SignRecorder and a text trace store the points. Accepted points widen a crop box, for
 * cutting the signature out, and a dirty box that FinishTask repaints when the stroke timer fires.
 * In MODE_MULTI only the area right of splitX takes strokes. destroy stops the timer, recycles the
 * bitmaps and makes touches be ignored.
 */
package cn.org.bjca.anysign.core.UI;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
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
import cn.org.bjca.anysign.android.api.core.support.SignRecorder;
import cn.org.bjca.anysign.android.api.core.support.DelayTask;
import cn.org.bjca.anysign.android.api.core.core.render.StrokeRenderer;
import cn.org.bjca.anysign.android.api.core.core.constants.StrokeConstants;

import com.bjca.xinshoushu.utils.GraphicUtil;

public final class SignatureView extends View {
    private static final int DEFAULT_PEN_COLOR = 0xff000000;
    /**
     * Mode values: MODE_MULTI sets splitX to half the width and draws only right of it,
     * MODE_SUPER_SIGN sets splitX to the full width, and MODE_SINGLE keeps splitX at 300 and
     * scales strokes by screen height rather than width.
     */
    private static int MODE_SINGLE = 1;
    private static int MODE_MULTI = 2;
    private static int MODE_SUPER_SIGN = 3;
    private static final int MODE_NONE = 0;
    /**
     * Namespace and attribute names read by the layout-XML constructor for recording and
     * anti-aliasing.
     */
    private static final String ATTR_NAMESPACE = "http://schemas.android.com/apk/res/bjca";
    private static final String ATTR_RECORDER = "signature_recorder";
    private static final String ATTR_ANTIALIAS = "antialias";
    private VelocityTracker velocityTracker;

    /**
     * Wall-clock times of the two latest accepted touches; their gap decides whether onTouchEvent
     * writes a pause marker to the trace.
     */
    private long previousTouchTime;
    private long lastTouchTime;
    /**
     * FinishTask created by the first touch and shared with it: each accepted event starts or
     * postpones it, and FinishTask cancels it after repainting.
     */
    DelayTask strokeTimer;

    private float lastX, lastY;


    public boolean dirty;

    /**
     * Holds only the latest halved, speed-adjusted velocity; it is zeroed before each use.
     */
    private float joinedVelocity;

    private SignRecorder recorder;

    /**
     * The widths and moveThreshold start in dp. applyConfig converts them to pixels and, where the
     * manager's isBelow7InchDevice is true, divides the min and max by a screen ratio.
     * endStrokeWidth is used unconverted.
     */
    private float minStrokeWidth = 2.5F;

    private float endStrokeWidth = 0.1F;

    private float maxStrokeWidth = 15F;

    private float finishStrokeWidth = 6F;

    private float moveThreshold = 2F;

    /**
     * Width lost per unit of halved velocity: a halved velocity of 500 takes 0.015 * 500 = 7.5
     * pixels off maxStrokeWidth.
     */
    private float velocityFactor = 0.015F;

    /**
     * MODE_MULTI draws only where x is at least splitX, getSplitBitmap cuts from it and drawImages
     * places its second image there.
     */
    public int splitX = 300;

    public int contentHeight = 300;

    /**
     * Distance ScrollTask moves the snapshot left each run.
     */
    int halfWidth = 300;

    int canvasWidth = 600;
    int canvasHeight = 300;

    Canvas canvas = null;
    private Paint paint = new Paint();
    //path
    private Path path = new Path();
    //笔迹
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the bitmap taken by scrollSnapshot for ScrollTask to redraw shifted.
     */
    Bitmap snapshot = null;
    /**
     * Widths of the last two drawn points; the next width averages them with the velocity
     * estimate.
     */
    private float strokeWidth = 2F;
    private float previousWidth = 2F;

    /**
     * Crop bounds start inverted (left and top at the far edges, right and bottom at 0) so the
     * first point sets all four; they only grow until reset or clearSignature.
     */
    private float cropLeft = 600;

    private float cropTop = 200;

    private float cropRight = 0F;

    private float cropBottom = 0F;

    /**
     * Margin in pixels, after applyConfig, that cropSignature and fillCropRect add around the crop
     * bounds.
     */
    private float padding = 10;

    /**
     * Dirty bounds grow like the crop bounds, but FinishTask inverts them again after each
     * repaint, so a repaint covers only points added since the last one.
     */
    float dirtyLeft = 600;

    float dirtyTop = 200;

    float dirtyRight = 0F;

    float dirtyBottom = 0F;

    private float pressure = 0F;

    private int mode = MODE_MULTI;

    /**
     * Set true by each drawn move and cleared by clearSignature; reset() leaves it.
     */
    public boolean hasContent = false;


    /**
     * Set by destroy; touch handling then returns false at once.
     */
    private boolean destroyed = false;

    /**
     * True while the pointer is inside the canvas, so leaving it ends the stroke and writes the
     * pen-up marker once.
     */
    private boolean drawing = false;

    Rect dirtyRect = new Rect();

    private boolean recordEnabled = false;


    /**
     * Drawing surface: canvas draws into it, onDraw copies it to screen, FinishTask smooths it,
     * and destroy recycles it.
     */
    Bitmap bitmap;


    /**
     * When true, FinishTask smooths the bitmap before each repaint.
     */
    boolean antiAlias = true;

    private StrokeRenderer strokeRenderer;

    /**
     * Text trace of integer "x,y," pairs, with "-1,0," inserted before a point that follows a 100
     * to 1000 ms gap.
     */
    private StringBuilder trace = new StringBuilder();

    @Override
    protected final void onDraw(Canvas canvas) {
        // destroy recycles the bitmap, so a draw after it skips the copy.
        if (bitmap != null && !bitmap.isRecycled()) {

            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        super.onDraw(canvas);
    }

    private int dirtyPadding = 16;

    @Override
    protected final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports the canvas size, whatever the parent's measure specs allow.
        setMeasuredDimension(canvasWidth, canvasHeight);
    }

    /**
     * Kept in 0..10 by setSpeedLevel; each level subtracts 300 from the velocity before halving,
     * which widens strokes.
     */
    private int speedLevel = 0;


    /**
     * When FLAG_HARDWARE_ACCELERATED is set in the activity's flags, the view draws through a software layer. A
     * failed lookup leaves the layer type unchanged.
     */
    private void updateLayerType(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
                if ((info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        return;
    }

    public interface SignatureController {
        int DEFAULT_WIDTH = 40;
        int DEFAULT_HEIGHT = 25;
        int MAX_QUALITY = 99;

        void clear();

        void save();

        void undo();

        void redo();

        boolean isEmpty();

        Bitmap getSignatureBitmap();

        void rotate();

        void flip();

        void zoomIn();

        int getQuality();

        void zoomOut();

        void lock();

        void unlock();

        Bitmap getThumbnail();

        Bitmap getPreview();

        boolean canUndo();

        boolean canRedo();

        void pause();

        void resume();

    }


    private void initialize(Context context, ConfigManager manager, int width, int height, boolean enableRecord, int mode, boolean antiAlias) throws Throwable {
        this.mode = mode;
        this.recordEnabled = enableRecord;
        if (enableRecord) {
            recorder = new SignRecorder();
        }
        this.antiAlias = antiAlias;

        canvasWidth = width;
        canvasHeight = height;

        cropLeft = width;
        cropTop = height;
        cropRight = 0F;
        cropBottom = 0F;

        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4F);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.manager = manager;
        applyConfig();


        try {
            bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            throw e;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        this.canvas = canvas;
        strokeRenderer = new StrokeRenderer(context, StrokeConstants.AAROUND, maxStrokeWidth);
    }


    private void setTrace(StringBuilder trace) {
        this.trace = trace;
    }


    /**
     * Uses the magnitude capped at 10, so -4 gives 4 and 25 gives 10.
     */
    public final void setSpeedLevel(int speedLevel) {
        this.speedLevel = Math.min(Math.abs(speedLevel), 10);
    }

    /**
     * Applies the same width rule as onTouchEvent, taking the moved distance as an argument
     * instead of measuring it.
     */
    private float computeStrokeWidth(boolean smooth, boolean isLast, double distance) {
        float newWidth = minStrokeWidth;
        if (distance < moveThreshold && !isLast) {
            newWidth = Math.max(strokeWidth, newWidth);
        } else {
            float velocity = GraphicUtil.calJoinedVelocity(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

            joinedVelocity = 0.0f;

            joinedVelocity += velocity;
            //补充速度
            joinedVelocity = (joinedVelocity - speedLevel * 300) / 2.0F;

            float alternateWidth = maxStrokeWidth - velocityFactor * joinedVelocity;
            //终点加权宽度
            if (isLast) {
                newWidth = endStrokeWidth;
            } else {//当前加权宽度
                if (smooth) {
                    //补偿加权宽度
                    newWidth = (alternateWidth + strokeWidth + previousWidth) / 3.0F;
                } else {
                    newWidth = alternateWidth;
                }

                if (newWidth > minStrokeWidth) {//新宽度大于最小宽度
                } else {
                    newWidth = minStrokeWidth;
                }

            }
        }
        return newWidth;
    }

    /**
     * Rounds a non-negative value half up by adding 0.5 before truncation: 2.5 gives 3, 2.4 gives
     * 2.
     */
    private static int toPixel(float dpi) {
        return (int) (dpi + 0.5);
    }

    /**
     * With subtract, moves x left by padding and clamps at 0; without, adds padding. With padding
     * 10: (5, true) gives 0, (100, true) gives 90, (200, false) gives 210.
     */
    private int toBitmapX(float x, boolean subtract) {
        return subtract
                ? ((int) (x - padding) < 0 ? 0 : (int) (x - padding))
                : (int) (x + padding);
    }

    /**
     * Erases the bitmap, trace, recorder and content flag, and inverts both bounding boxes so the
     * next stroke starts fresh.
     */
    public final void clearSignature() {
        hasContent = false;
        resetTrace();
        clearBitmap();
        this.invalidate();
        cropLeft = canvasWidth;
        cropTop = canvasHeight;
        cropRight = 0F;
        cropBottom = 0F;
        dirtyRight = 0F;
        dirtyLeft = canvasWidth;
        dirtyBottom = 0F;
        dirtyTop = canvasHeight;
        if (recordEnabled) {
            this.recorder.clear();
        }
    }

    public final StringBuilder getTrace() {
        return trace;
    }

    public final void resetTrace() {
        this.trace = new StringBuilder();
    }

    private ConfigManager manager;

    /**
     * Converts the dp fields to pixels and derives splitX, contentHeight and halfWidth from the
     * canvas size, so manager, mode, canvasWidth and canvasHeight must be set first. Each call
     * converts the current values again, so a second call would scale them twice.
     */
    private void applyConfig() {
        ConfigManager manager = this.manager;
        this.padding = manager.dipToPixel(padding);
        this.minStrokeWidth = manager.dipToPixel(minStrokeWidth);
        this.maxStrokeWidth = manager.dipToPixel(maxStrokeWidth);

        this.moveThreshold = manager.dipToPixel(moveThreshold);

        this.finishStrokeWidth = manager.dipToPixel(finishStrokeWidth);
        // MODE_SINGLE matches neither branch and keeps the splitX field default.
        if (this.mode == MODE_MULTI) {
            splitX = canvasWidth / 2;
        } else if (this.mode == MODE_SUPER_SIGN) {
            splitX = canvasWidth;
        }
        contentHeight = canvasHeight;
        // canvasWidth / 2 is integer division, so a width of 601 gives 300 before ceil.
        halfWidth = (int) Math.ceil(canvasWidth / 2);
        this.dirtyPadding = manager.dipToPixel(dirtyPadding);

        //对于小屏设备缩小笔粗
        if (this.manager.isBelow7InchDevice()) {
            if (this.mode == MODE_MULTI || this.mode == MODE_SUPER_SIGN || this.mode == MODE_SINGLE) {
                // Example: a 7-inch-or-smaller screen 800 px wide in MODE_MULTI gives ratio 800 *
                // 0.9 / 600 = 1.2, dividing both widths by 1.2. MODE_SINGLE uses the screen height
                // instead.
                float ratio = (float) (((this.mode == MODE_SINGLE) ? manager.getScreenHeightPixals() : manager.getScreenWidthPixals()) * 0.9 / 600.0);
                this.minStrokeWidth /= ratio;
                this.maxStrokeWidth /= ratio;
            }
        }

    }

    /**
     * Copies the current bitmap into snapshot and starts a ScrollTask thread with the canvas
     * matrix to redraw it shifted.
     */
    private void scrollSnapshot() {
        snapshot = Bitmap.createBitmap(bitmap, 0, 0, canvasWidth, canvasHeight);
        Matrix matrix = canvas.getMatrix();
        new Thread(new ScrollTask(this, matrix)).start();
    }

    private Bitmap copyBitmap() {
        return Bitmap.createBitmap(bitmap, 0, 0, canvasWidth, canvasHeight);
    }

    /**
     * No-op before the first touch, when no timer exists yet.
     */
    private void stopStrokeTimer() {
        if (strokeTimer != null) {

            strokeTimer.cancel();
        }

    }

    public final void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    OnFinishListener finishListener;


    /**
     * Reports 0 when recording is off instead of asking the recorder.
     */
    private int getRecordedLength() {
        if (!this.recordEnabled) {
            return 0;
        }
        return this.recorder.getPointCount();
    }

    private String getRecordedPoints() {
        return this.recorder.getRecordData();
    }


    /**
     * Erases to transparent without invalidating; callers request the repaint.
     */
    final void clearBitmap() {
        this.bitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Writes the padded crop box into rect, clipped to the bitmap size. Example, padding 10,
     * bitmap 600 x 300, crop 100,50 to 300,150: left 90, top 40, width (int)(200 + 10) = 210,
     * height 110, giving rect 90,40,300,150. A null rect is ignored.
     */
    private void fillCropRect(Rect rect) {
        if (rect == null) {
            return;
        }
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();
        int lPadding = toBitmapX(cropLeft, true);
        int tPadding = toBitmapX(cropTop, true);
        int fWidth = toBitmapX(cropRight - cropLeft, false);
        int cWidth = lPadding + fWidth > bitWidth ? bitWidth - lPadding : fWidth;
        int fHeight = toBitmapX(cropBottom - cropTop, false);
        int cHeight = tPadding + fHeight > bitHeight ? bitHeight - tPadding : fHeight;
        rect.set(lPadding, tPadding, lPadding + cWidth, tPadding + cHeight);
    }

    /**
     * MODE_MULTI returns the right half starting at splitX, MODE_SUPER_SIGN the whole width, and any
     * other mode returns null.
     */
    public final Bitmap getSplitBitmap() throws Throwable {
        try {
            if (this.mode == MODE_MULTI) {
                return Bitmap.createBitmap(bitmap, splitX, 0, splitX, contentHeight);
            }
            if (this.mode == MODE_SUPER_SIGN) {
                return Bitmap.createBitmap(bitmap, 0, 0, splitX, contentHeight);
            }
            return null;

        } catch (Throwable e) {
            throw e;
        }
    }


    /**
     * Cuts a new bitmap around the crop box with up to padding pixels spare on each side, less
     * where an edge is near. Example, bitmap 600 x 300, padding 10, crop 5,50 to 400,295:
     * paddingLeft 5, paddingTop 10, right margin 10, bottom margin 300 - 295 = 5, so the cut
     * starts at 0,40 and is 410 x 260. With no stroke since the last reset, cropRight 0 lies left
     * of cropLeft, the width is negative and Bitmap.createBitmap throws.
     */
    public final Bitmap cropSignature(Rect rect) throws Throwable {

        int bitWidth = bitmap.getWidth();

        int bitHeight = bitmap.getHeight();

        int cLeft = Math.round(cropLeft);
        int cTop = Math.round(cropTop);
        int cRight = Math.round(cropRight);
        int cBottom = Math.round(cropBottom);
        int pZoom = Math.round(padding);

        int paddingLeft = !(cLeft - pZoom < 0) ? pZoom : cLeft;
        int paddingTop = !(cTop - pZoom < 0) ? pZoom : cTop;
        int fullWidth = cRight + pZoom > bitWidth ? bitWidth - cRight : pZoom;
        int fullHeight = cBottom + pZoom > bitHeight ? bitHeight - cBottom : pZoom;
        int cWidth = cRight + fullWidth - (cLeft - paddingLeft);
        int cHeight = cBottom + fullHeight - (cTop - paddingTop);
        cLeft -= paddingLeft;
        cTop -= paddingTop;
        try {
            //每次裁剪创建新的位图
            return Bitmap.createBitmap(bitmap, cLeft, cTop, cWidth, cHeight);

        } catch (Throwable e) {
            throw e;
        }

    }


    /**
     * Inverts both bounding boxes without erasing the bitmap, trace or recorder.
     */
    public final void reset() {
        cropLeft = canvasWidth;
        cropTop = canvasHeight;
        cropRight = 0F;
        cropBottom = 0F;
        dirtyRight = 0F;
        dirtyLeft = canvasWidth;
        dirtyBottom = 0F;
        dirtyTop = canvasHeight;
    }

    /**
     * Replaces the bitmap content: the first image at the origin, the second at x = splitX; a null
     * image is skipped.
     */
    public final void drawImages(Bitmap polygonBitmap, Bitmap dottedBitmap) {

        this.clearBitmap();
        if (polygonBitmap != null) {
            this.canvas.drawBitmap(polygonBitmap, 0, 0, null);
        }
        if (dottedBitmap != null) {
            this.canvas.drawBitmap(dottedBitmap, this.splitX, 0, null);
        }
        this.invalidate();


    }


    /**
     * Updates the paint and, once created, the renderer so both draw in the new color.
     */
    public final void setPenColor(int color) {
        paint.setColor(color);
        if (strokeRenderer != null) {
            strokeRenderer.setColor(color);
        }

    }

    /**
     * Marks the view destroyed so touches are ignored, shuts the timer down and recycles both
     * bitmaps; onDraw then skips the recycled bitmap.
     */
    public final void destroy() {


        this.destroyed = true;
        if (strokeTimer != null) {
            strokeTimer.shutdown();
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        if (this.snapshot != null) {
            this.snapshot.recycle();
        }

    }


    private Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns null when recording is off.
     */
    public final String getRecordedData() {
        if (!this.recordEnabled) {
            return null;
        }
        return this.recorder.getRecordData();
    }


    /**
     * Performs the same steps as onTouchEvent, whose comments explain them.
     */
    private boolean handleTouch(MotionEvent event) {
        if (this.destroyed) {
            return false;
        }
        if (this.strokeTimer == null) {
            this.strokeTimer = new FinishTask(this, 900);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        Paint paint = this.paint;
        StrokeRenderer strokeRenderer = this.strokeRenderer;
        float pX = event.getX();
        float pY = event.getY();

        int action = event.getActionMasked();

        float x = pX;
        float y = pY;

        if ((x < 0) || (y < 0) || (x > canvasWidth) || (y > canvasHeight)) {
            if (drawing) {
                if (this.recordEnabled) {
                    recorder.addPoint((int) (x + 0.5), (int) (y + 0.5), -1, event.getEventTime());
                }

                strokeRenderer.endStroke();
                drawing = false;
            }
            return false;
        }
        drawing = true;
        // in MODE_MULTI the left part of the canvas is not drawn on
        if (mode == MODE_MULTI && x < splitX) {

            path.moveTo(x, y);
            lastX = x;
            lastY = y;
            return true;
        }


        if (x > cropRight) {
            cropRight = x;
        }
        if (x < cropLeft) {
            cropLeft = x;
        }
        if (y > cropBottom) {
            cropBottom = y;
        }
        if (y < cropTop) {
            cropTop = y;
        }

        if (x > dirtyRight) {
            dirtyRight = x;
        }
        if (x < dirtyLeft) {
            dirtyLeft = x;
        }
        if (y > dirtyBottom) {
            dirtyBottom = y;
        }
        if (y < dirtyTop) {
            dirtyTop = y;
        }
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000, 3000.0f);
        float newWidth = 0;
        boolean smooth = (action != MotionEvent.ACTION_UP);
        boolean isLast = (action == MotionEvent.ACTION_UP);
        newWidth = minStrokeWidth;
        double length = GraphicUtil.calculateDistance(x, y, lastX, lastY);

        if ((length < moveThreshold && !isLast)) {
            newWidth = Math.max(strokeWidth, newWidth);
        } else {
            float velocity = GraphicUtil.calJoinedVelocity(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

            joinedVelocity = 0.0f;

            joinedVelocity += velocity;
            //补充速度
            joinedVelocity = (joinedVelocity - speedLevel * 300) / 2.0F;

            float alternateWidth = maxStrokeWidth - velocityFactor * joinedVelocity;
            //终点加权宽度
            if (isLast) {
                newWidth = endStrokeWidth;
            } else {//当前加权宽度
                if (smooth) {
                    //补偿加权宽度
                    newWidth = (alternateWidth + strokeWidth + previousWidth) / 3.0F;
                } else {
                    newWidth = alternateWidth;
                }

                if (newWidth > minStrokeWidth) {//新宽度大于最小宽度
                } else {
                    newWidth = minStrokeWidth;
                }

            }
        }

        paint.setStrokeWidth(newWidth);
        if (action == MotionEvent.ACTION_MOVE) {
            strokeRenderer.addPoint(x, y, event.getEventTime(), newWidth);
            if (this.recordEnabled) {
                recorder.addPoint((int) (x + 0.5), (int) (y + 0.5), (int) (newWidth + 0.5), event.getEventTime());
            }

            strokeRenderer.draw(this, canvas, paint);
            previousWidth = strokeWidth;
            strokeWidth = newWidth;
            this.hasContent = true;
        }

        if (!strokeTimer.isRunning()) {
            strokeTimer.start();
        } else {
            strokeTimer.postpone();
        }

        if (action == MotionEvent.ACTION_UP) {
            previousWidth = strokeWidth = minStrokeWidth;
            paint.setStrokeWidth(finishStrokeWidth);
            if (this.recordEnabled) {
                recorder.addPoint((int) (x + 0.5), (int) (y + 0.5), -1, event.getEventTime());
            }

            strokeRenderer.endStroke();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        lastX = x;
        lastY = y;
        previousTouchTime = lastTouchTime;
        lastTouchTime = System.currentTimeMillis();
        // a pause of 100 ms to 1 s between touch events is marked in the trace
        if ((lastTouchTime - previousTouchTime >= 100) && (lastTouchTime - previousTouchTime <= 1000)) {
            this.trace.append("-1,0,");
        }
        this.trace.append((int) x).append(",");
        this.trace.append((int) y).append(",");
        return true;
    }


    /*
    ----------------------------------------------------------------
    Touchscreen event.
    ----------------------------------------------------------------
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returns false once destroyed, so no state is touched after the bitmaps are recycled.
        if (this.destroyed) return false;
        // The timer and tracker are created lazily; the tracker is recycled and nulled on
        // ACTION_UP, so each stroke gets a fresh one.
        if (this.strokeTimer == null) {

            this.strokeTimer = new FinishTask(this, 900);

        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        Paint paint = this.paint;
        StrokeRenderer strokeRenderer = this.strokeRenderer;
        float pX = event.getX();
        float pY = event.getY();

        int action = event.getActionMasked();

        float x = pX;
        float y = pY;

        // A point outside the canvas ends the current stroke: the recorder gets a pen-up point
        // with width -1 and drawing turns false, so this happens once per exit.
        if ((x < 0) || (y < 0) || (x > canvasWidth) || (y > canvasHeight)) {
            if (drawing) {
                if (this.recordEnabled) {
                    recorder.addPoint((int) (x + 0.5), (int) (y + 0.5), -1, event.getEventTime());
                }

                strokeRenderer.endStroke();
                drawing = false;
            }
            return false;
        }
        drawing = true;
        // in MODE_MULTI the left part of the canvas is not drawn on
        if (mode == MODE_MULTI && x < splitX) {

            path.moveTo(x, y);
            // Keeping lastX and lastY here makes the first drawn point's distance measured from
            // the last left-side position.
            lastX = x;
            lastY = y;
            return true;
        }


        // Both boxes grow to include the point; the crop box serves cropSignature and
        // fillCropRect, the dirty box FinishTask.
        if (x > cropRight) {
            cropRight = x;
        }
        if (x < cropLeft) {
            cropLeft = x;
        }
        if (y > cropBottom) {
            cropBottom = y;
        }
        if (y < cropTop) {
            cropTop = y;
        }

        if (x > dirtyRight) {
            dirtyRight = x;
        }
        if (x < dirtyLeft) {
            dirtyLeft = x;
        }
        if (y > dirtyBottom) {
            dirtyBottom = y;
        }
        if (y < dirtyTop) {
            dirtyTop = y;
        }
        velocityTracker.addMovement(event);
        // Velocity in pixels per second (units 1000), each axis capped at 3000.
        velocityTracker.computeCurrentVelocity(1000, 3000.0f);
        float newWidth = 0;
        boolean smooth = (action != MotionEvent.ACTION_UP);
        boolean isLast = (action == MotionEvent.ACTION_UP);
        newWidth = minStrokeWidth;
        double length = GraphicUtil.calculateDistance(x, y, lastX, lastY);

        // Below moveThreshold, a non-final point keeps at least the previous width instead of
        // reading velocity.
        if ((length < moveThreshold && !isLast)) {
            newWidth = Math.max(strokeWidth, newWidth);
        } else {
            float velocity = GraphicUtil.calJoinedVelocity(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

            joinedVelocity = 0.0f;

            joinedVelocity += velocity;
            //补充速度
            joinedVelocity = (joinedVelocity - speedLevel * 300) / 2.0F;

            // Example with maxStrokeWidth 15, speedLevel 0 and velocity 1000: halved velocity 500,
            // alternateWidth 15 - 7.5 = 7.5; smoothing with previous widths 2 and 2 gives (7.5 + 2
            // + 2) / 3 = 3.83, above minStrokeWidth 2.5, so kept.
            float alternateWidth = maxStrokeWidth - velocityFactor * joinedVelocity;
            //终点加权宽度
            if (isLast) {
                // ACTION_UP takes endStrokeWidth, but only ACTION_MOVE points reach the renderer.
                newWidth = endStrokeWidth;
            } else {//当前加权宽度
                if (smooth) {
                    //补偿加权宽度
                    newWidth = (alternateWidth + strokeWidth + previousWidth) / 3.0F;
                } else {
                    newWidth = alternateWidth;
                }

                // Floors a non-final width at minStrokeWidth.
                if (newWidth > minStrokeWidth) {//新宽度大于最小宽度
                } else {
                    newWidth = minStrokeWidth;
                }

            }
        }

        paint.setStrokeWidth(newWidth);
        // Only moves are drawn and recorded, with width rounded half up; ACTION_DOWN still sets
        // bounds, velocity, timer and trace.
        if (action == MotionEvent.ACTION_MOVE) {
            strokeRenderer.addPoint(x, y, event.getEventTime(), newWidth);
            if (this.recordEnabled) {
                recorder.addPoint((int) (x + 0.5), (int) (y + 0.5), (int) (newWidth + 0.5), event.getEventTime());
            }

            strokeRenderer.draw(this, canvas, paint);
            // Shifting the width history here feeds the three-way average of the next move.
            previousWidth = strokeWidth;
            strokeWidth = newWidth;
            this.hasContent = true;
        }

        // Every accepted event either starts the finish timer or calls postpone on the running
        // one.
        if (!strokeTimer.isRunning()) {
            strokeTimer.start();
        } else {
            strokeTimer.postpone();
        }

        // Pen-up: widths return to minStrokeWidth for the next stroke, the recorder gets a width
        // -1 marker, the renderer ends the stroke and the tracker is released.
        if (action == MotionEvent.ACTION_UP) {
            previousWidth = strokeWidth = minStrokeWidth;
            paint.setStrokeWidth(finishStrokeWidth);
            if (this.recordEnabled) {
                recorder.addPoint((int) (x + 0.5), (int) (y + 0.5), -1, event.getEventTime());
            }

            strokeRenderer.endStroke();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        lastX = x;
        lastY = y;
        previousTouchTime = lastTouchTime;
        lastTouchTime = System.currentTimeMillis();
        // a pause of 100 ms to 1 s between touch events is marked in the trace
        if ((lastTouchTime - previousTouchTime >= 100) && (lastTouchTime - previousTouchTime <= 1000)) {
            this.trace.append("-1,0,");
        }
        // Example: a point at 120.7, 45.2 arriving 300 ms after the previous one appends
        // "-1,0,120,45,".
        this.trace.append((int) x).append(",");
        this.trace.append((int) y).append(",");
        return true;
    }
    /*
    ----------------------------------------------------------------
    Constructors.
    ----------------------------------------------------------------
     */

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Built from layout XML: recording and anti-aliasing come from attributes, and the canvas
     * keeps the field default size 600 x 300.
     */
    private SignatureView(Context context, AttributeSet attrs) throws Throwable {
        super(context, attrs);

        this.recordEnabled = attrs.getAttributeBooleanValue(ATTR_NAMESPACE, ATTR_RECORDER, false);

        this.antiAlias = attrs.getAttributeBooleanValue(ATTR_NAMESPACE, ATTR_ANTIALIAS, true);
        if (this.recordEnabled) {
            this.recorder = new SignRecorder();
        }

        Paint paint = this.paint;

        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4F);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.applyConfig();
        this.manager = ConfigManager.getInstance(context);
        try {
            this.bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            throw e;
        }
        Canvas canvas = new Canvas(this.bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        this.canvas = canvas;
        this.strokeRenderer = new StrokeRenderer(context, StrokeConstants.AAROUND, maxStrokeWidth);
    }

    /**
     * Order matters: canvas size, mode and manager are set before applyConfig, which derives
     * splitX and pixel widths from them. The bitmap and renderer come after it, so the renderer
     * receives the converted, screen-scaled maxStrokeWidth. A SignRecorder is created even when
     * recording is off, but the enableRecord flag gates its use.
     */
    public SignatureView(Context context, ConfigManager manager, int width, int height, boolean enableRecord, int mode, boolean antiAlias) throws Throwable {
        super(context);
        this.mode = mode;
        this.recordEnabled = enableRecord;
        this.recorder = new SignRecorder();
        this.antiAlias = antiAlias;

        canvasWidth = width;
        canvasHeight = height;

        cropLeft = width;
        cropTop = height;
        cropRight = 0F;
        cropBottom = 0F;

        Paint paint = this.paint;

        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_PEN_COLOR);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4F);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.manager = manager;
        this.applyConfig();
        try {
            this.bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            throw e;
        }
        Canvas canvas = new Canvas(this.bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.TRANSPARENT);
        this.canvas = canvas;
        this.strokeRenderer = new StrokeRenderer(context, StrokeConstants.AAROUND, maxStrokeWidth);
    }


}
