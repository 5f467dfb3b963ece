/*
 * Draws the camera overlay for card scanning: a capture rectangle whose size depends on the
 * document type and screen shape, a dimmed area around it, and coloured corner marks or full
 * edges. In crop type 1 it instead draws the four detected card edges with shaded surroundings.
 * onDraw copies the canvas size into static width and height, picks a landscape or portrait
 * layout, and calls drawLine, which rebuilds `frame` and paints. Callers pass detected corners
 * through setFourLines, which schedules a redraw, and getFrame returns the rectangle from the
 * latest draw. Width, height, frame colour, orientation, isSameScreen and portraitWidth are
 * static, so every instance shares them.
 */
package com.kernal.passportreader.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.kernal.passportreader.sdk.utils.CardScreenUtil;

import kernal.idcard.android.Frame;

/**
 * getFrame returns null until the first onDraw has run drawLine, so callers must wait for a draw
 * before using the capture rectangle.
 */
public final class ViewfinderView extends View {
    /**
     * 刷 新界面的时间
     */
    private static final long ANIMATION_DELAY = 50L;
    /**
     * 扫描线移动的距离
     */
    private static final int SPEEN_DISTANCE = 10;
    /**
     * 检测到的四条边线的宽度
     */
    private static final int MIDDLE_LINE_WIDTH = 6;
    /**
     * 边框线条的宽度
     */
    private final int FRAME_LINE_WIDTH = 4;
    /**
     * Eight alpha steps that ramp from 0 up to 255 and back down; the index wraps modulo the array
     * length, so the cycle repeats every eight draws of type 3000.
     */
    private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192,
            128, 64 };
    /**
     * Latest corner set from setFourLines; it starts as an empty Frame and is replaced, not
     * copied, on each call.
     */
    private Frame fourLines;
    /**
     * Surface rotation read once in the constructor; onDraw switches on it to choose a layout.
     */
    private static int direction = 0;

    /**
     * One Paint is reused by every draw step, so colour, stroke and effect settings carry over
     * unless reset.
     */
    private Paint paint;
    /**
     * barWidth and barHeight are compared with all eight corner coordinates; when every corner
     * equals them, crop type 1 draws the dashed guide instead of detected edges.
     */
    public int barWidth;
    public int barHeight;
    /**
     * X origin for mapping detected corners into portrait: a point (x, y) is drawn at
     * (portraitWidth - y, x).
     */
    public static int portraitWidth;
    /**
     * Recomputed on every drawLine call from the current size and idcardType.
     */
    private Rect frame;// 扫描框
    private int slideLeft; // 扫描线的左右坐标值
    private int slideTop; // 扫描线的上下坐标值
    private int slideBottom; // 扫描线的底部
    /**
     * mWidth and mHeight are overwritten by each onDraw, and also define the redraw region posted
     * by setFourLines.
     */
    private static int mWidth;
    private static int mHeight;
    /**
     * Zero selects the default green corner colour; any other value is used as the ARGB colour, so
     * a fully transparent colour (0) cannot be chosen.
     */
    private static int mFrameColor = 0;

    /**
     * Set from checkType; a value of 1 makes drawLine add a full-length bar along that side in
     * crop type 0.
     */
    private int checkLeftFrame = 0;//检测端边框
    private int checkTopFrame = 0;
    private int checkRightFrame = 0;
    private int checkBottomFrame = 0;

    /**
     * Selects the frame geometry in drawLine; defaults to 2, which uses the same layout as the
     * other card types in its group.
     */
    private int idcardType = 2;
    private int scannerAlpha;
    /**
     * 0 draws the dimmed surroundings and corner brackets; 1 draws the dashed guide or the
     * detected quadrilateral.
     */
    private int nCropType = 0;// 0：截取原图，1：建议模式

    /**
     * Static, so setting it affects every instance; drawLine reads it only in portrait to choose
     * between a frame spanning the width and one sized from the height.
     */
    public static boolean isSameScreen = true;// 是否与pre预览方向一致，一致为true,默认一致

    /**
     *
     * @param context
     *            上下文
     * @param cropType
     *            区域扫描类型（0-原图，1-畸变）
     * @param checkType
     *            各端检测边框数目(0为4端检测，1为2端检测)
     */
    public ViewfinderView(Context context, int cropType,int checkType) {
        // Resets the shared colour and size statics, so constructing a new view restores the
        // default green for all instances and zeroes width and height until the next onDraw.
        super(context);
        fourLines = new Frame();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        paint = new Paint();
        setViewFrameColor(0); // 四个端角默认颜色为绿色
        scannerAlpha = 0;
        nCropType = cropType;
        // direction is static and set only here, so a later rotation is not seen until another
        // instance is constructed.
        direction = CardScreenUtil.getScreenOrientation(context);
        // All four side flags get the same checkType, so with 1 every side bar is drawn, and with
        // 0 only the corner brackets remain.
        checkLeftFrame = checkType;
        checkTopFrame = checkType;
        checkRightFrame = checkType;
        checkBottomFrame = checkType;
        setViewWidth(0);
        setViewHeight(0);
    }

    /**
     * Inflation path: the crop type, side flags and scanner alpha keep their field defaults (0),
     * and the static direction keeps whatever value an earlier constructor stored.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fourLines = new Frame();
        paint = new Paint();
    }


    /**
     * The static setters lock on the class object, while the getters read the fields without
     * locking.
     */
    public synchronized static void setViewFrameColor(int frameColor) {
        mFrameColor = frameColor;
    }
    public static int getFrameColor() {
        return mFrameColor;
    }

    public synchronized static void setViewWidth(int width) {
        mWidth = width;
    }

    public synchronized static void setViewHeight(int height) {
        mHeight = height;
    }

    public static int getViewWidth() {
        return mWidth;
    }

    public static int getViewHeight() {
        return mHeight;
    }


    /**
     * Stores the new corner set and asks for a redraw of the region from (0,0) to the current
     * shared width and height after the 50 ms animation delay; it may be called off the UI thread
     * because it uses postInvalidateDelayed.
     */
    public void setFourLines(Frame frame, String software)
    {
        this.fourLines = frame;
        this.postInvalidateDelayed(ANIMATION_DELAY, 0, 0, mWidth, mHeight);
    }

    public void setIdcardType(int type) {
        this.idcardType = type;
    }

    public Rect getFrame() {
        return frame;
    }

    /**
     * 画取景框
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Storing the canvas size in the statics lets getViewWidth and getViewHeight report it;
        // the 4:3 adjustment below overwrites the width again.
        setViewWidth(canvas.getWidth());
        setViewHeight(canvas.getHeight());
        // Every rotation treats width > height as landscape (isVertical false) and anything else,
        // including a square canvas, as portrait; only rotations 0 and 180 also apply the 4:3
        // width reduction.
        switch (ViewfinderView.direction)
        {
            case Surface.ROTATION_0:
                if (mWidth > mHeight)
                {
                    // The two listed models skip the width reduction and keep the full canvas
                    // width.
                    if (Build.MODEL.equals("GT-P7500") || Build.MODEL.equals("SM-T520")) {

                    } else {
                        // Exact float comparison: a 1024x768 canvas gives 1.3333334f, which equals
                        // (float)(4.0/3.0), so the width becomes 1024*3/4 = 768; a 1280x720 canvas
                        // fails the test and keeps 1280.
                        if (mWidth / (float) mHeight == (float) (4.0 / 3.0)) {
                            setViewWidth(mWidth*3/4);
                        }
                    }
                    drawLine(canvas, mWidth, mHeight, false);
                } else
                {
                    drawLine(canvas, mWidth, mHeight, true);
                }
                break;
            case Surface.ROTATION_90:
                if (mWidth > mHeight)
                {
                    drawLine(canvas, mWidth, mHeight, false);
                } else {
                    drawLine(canvas, mWidth, mHeight, true);
                }
                break;
            case Surface.ROTATION_180:
                if (mWidth > mHeight)
                {
                    if (Build.MODEL.equals("GT-P7500") || Build.MODEL.equals("SM-T520")) {

                    } else {
                        if (mWidth / (float) mHeight == (float) (4.0 / 3.0)) {
                            setViewWidth(mWidth*3/4);
                        }
                    }
                    drawLine(canvas, mWidth, mHeight, false);
                } else {
                    drawLine(canvas, mWidth, mHeight, true);
                }
                break;
            case Surface.ROTATION_270:
                if (mWidth > mHeight)
                {
                    drawLine(canvas, mWidth, mHeight, false);
                }
                else
                {
                    drawLine(canvas, mWidth, mHeight, true);
                }
                break;
        }
    }

    /**
     * Picks the capture rectangle by idcardType and orientation, seeds the scan-line positions
     * once, then paints the dimming, corner marks or detected edges according to nCropType. The
     * width and height passed in are used for all coordinates, so the 4:3 adjustment in onDraw
     * shrinks the frame and dim bands horizontally.
     */
    public void drawLine(Canvas canvas, int width, int height, boolean isVertical) {
        // Type 3000 uses fixed fractions: on a 1000x600 landscape canvas the frame is (200, 200,
        // 850, 400).
        if(idcardType == 3000){
            if (!isVertical)//自然方向
            {
                frame = new Rect((int)(width * 0.20), height / 3, (int) (width * 0.85),
                        height * 2 / 3);
            } else //竖屏方向
            {
                if (isSameScreen) {
                    frame = new Rect((int) (width * 0.05),
                            (int) (height * 0.4),
                            (int) (width * 0.95),
                            (int) (height * 0.6));
                } else {
                    frame = new Rect((int) (width * 0.05),
                            (int) (height * 0.4),
                            (int) (width * 0.95),
                            (int) (height * 0.6));
                }
            }
        }else  if(idcardType == 2 || //二代证
                idcardType == 4 || //港澳回乡证
                idcardType == 1013 || //港澳居住证
                idcardType == 22 || //暂住证
                idcardType == 1030 || //出生医学信息
                idcardType == 1031 ||//死亡医学信息
                idcardType == 1032 ||//死亡医学信息
                idcardType == 1005 ||//美国驾照
                idcardType == 1001 ||
                idcardType == 2001 ||//户口本首页
                idcardType == 2004 || //户口本个人页
                idcardType == 2002 || //户口本性别
                idcardType == 2003 || // 户口本迁移印章
                idcardType == 14 ||
                idcardType == 15||
                idcardType == 25 || // 马来西亚居住证正页
                idcardType == 26  // 马来西亚居住证反页
        ){
            if (!isVertical)//自然方向
            {
                // The height is derived from the width and centred vertically; the cast applies
                // before the integer division. For 1000x600: top = (int)(600 - 410.05)/2 = 189/2 =
                // 94, bottom = (int)(1010.05)/2 = 1010/2 = 505, left 200, right 850.
                frame = new Rect((int) (width * 0.2), (int)(height - width * 0.41004673) / 2, (int) (width * 0.85),
                        (int)(height + width * 0.41004673) / 2);
            } else //竖屏方向
            {
                if (isSameScreen) {
                    // Portrait with isSameScreen: on 720x1280 the frame spans x 18 to 702, and the
                    // height 720*0.59375 = 427.5 is centred, giving top 852/2 = 426 and bottom
                    // 1707/2 = 853.
                    frame = new Rect((int) (width * 0.025),
                            (int) (height - width * 0.59375) / 2,
                            (int) (width * 0.975),
                            (int) (height + width * 0.59375) / 2);
                } else {
                    // Otherwise the frame width is derived from the height and centred
                    // horizontally: on 720x1280, 1280*0.41004673 = 524.86 gives left 195/2 = 97,
                    // right 1244/2 = 622, top 256 and bottom 1088.
                    frame = new Rect((int) (width - height * 0.41004673) / 2,
                            (int) (height * 0.2),
                            (int) (width + height * 0.41004673) / 2,
                            (int) (height * 0.85));
                }
            }
        }else if(idcardType == 5|| //签证
                idcardType == 6 // 签注
        ){
            if (!isVertical)//自然方向
            {
                // Same centred-height rule as the group above, but the horizontal span narrows to
                // 24%–81% of the width.
                frame = new Rect((int) (width * 0.24), (int)(height - width * 0.41004673) / 2, (int) (width * 0.81),
                        (int)(height + width * 0.41004673) / 2);
            } else //竖屏方向
            {
                if (isSameScreen) {
                    frame = new Rect((int) (width * 0.025),
                            (int) (height - width * 0.64) / 2,
                            (int) (width * 0.975),
                            (int) (height + width * 0.64) / 2);
                } else {
                    frame = new Rect((int) (width - height * 0.41004673) / 2,
                            (int) (height * 0.24),
                            (int) (width + height * 0.41004673) / 2,
                            (int) (height * 0.81));
                }
            }
        }else {//其余证件用默认大小
            if (!isVertical)//自然方向
            {
                // Fallback for every other type: the height factor is 0.45 of the width, so on
                // 1000x600 the frame is (200, 75, 850, 525).
                frame = new Rect((int) (width * 0.2), (int)(height - width * 0.45) / 2, (int) (width * 0.85),
                        (int)(height + width * 0.45) / 2);
            } else //竖屏方向
            {
                if (isSameScreen) {
                    frame = new Rect((int) (width * 0.025),
                            (int) (height - width * 0.659) / 2,
                            (int) (width * 0.975),
                            (int) (height + width * 0.659) / 2);
                } else {
                    frame = new Rect((int) (width - height * 0.45) / 2,
                            (int) (height * 0.2),
                            (int) (width + height * 0.45) / 2,
                            (int) (height * 0.85));
                }
            }
        }

        if (frame == null) {
            return;
        }
        // The slide positions are taken from the size of the first draw only; later size or
        // rotation changes leave them unchanged.
        if (!isFirst) {
            isFirst = true;
            slideTop = height / 3;
            slideBottom = (height) * 2 / 3;
            slideLeft = width / 2;
        }

        // Four translucent black bands (alpha 48) cover everything outside the frame; the +1
        // offsets start the right and bottom bands one pixel past the frame edge.
        if (nCropType == 0) {
            // 绘制取景框之外的暗色的高光
            paint.setColor(Color.argb(48, 0, 0, 0));
            // 上
            canvas.drawRect(0, 0, width, frame.top, paint);
            // 左
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            // 右
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                    paint);
            // 下
            canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        }
        // 绘制长方形的边框
        paint.setColor(Color.rgb(0xee, 0x41, 0x56));
        // 设置端角
        if (mFrameColor == 0) {
            // Default corner colour used while the shared frame colour is 0.
            paint.setColor(Color.rgb(0x4d, 0xdf, 0x44));
        } else {
            paint.setColor(mFrameColor);
        }
        // Type 3000 draws a full border of bars instead of corner brackets; the top and bottom
        // bars are 4 px thick, and the side bars are 4 px wide, placed 2 to 6 px inside the left
        // edge and 2 to 6 px inside the right edge.
        if(idcardType == 3000){
            // 左上
            canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.top,
                    frame.right - FRAME_LINE_WIDTH + 2, frame.top + FRAME_LINE_WIDTH,
                    paint);
            canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.top,
                    frame.left + FRAME_LINE_WIDTH + 2, frame.bottom + FRAME_LINE_WIDTH,
                    paint);
            // 右上
            canvas.drawRect(frame.right - FRAME_LINE_WIDTH - 2, frame.top,
                    frame.right - FRAME_LINE_WIDTH + 2, frame.bottom + FRAME_LINE_WIDTH,
                    paint);
            canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.bottom,
                    frame.right - FRAME_LINE_WIDTH + 2, frame.bottom + FRAME_LINE_WIDTH,
                    paint);
            // Advances the alpha cycle once per draw, e.g. an index of 7 shows 64 and then wraps
            // to 0.
            paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
            scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
        }else{
            // Each corner is two 50 px bars about 4 px thick placed just inside the frame; with
            // frame.left 200 the top-left vertical bar spans x 202 to 206 and the horizontal bar x
            // 202 to 252.
            if(nCropType == 0) {
                // 左上
                canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.top,
                        frame.left + FRAME_LINE_WIDTH - 2 + 50, frame.top + FRAME_LINE_WIDTH,
                        paint);
                canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.top,
                        frame.left + FRAME_LINE_WIDTH + 2, frame.top + 50,
                        paint);
                // 右上
                canvas.drawRect(frame.right - FRAME_LINE_WIDTH - 2, frame.top,
                        frame.right - FRAME_LINE_WIDTH + 2, frame.top + 50,
                        paint);
                canvas.drawRect(frame.right - FRAME_LINE_WIDTH - 2 - 50, frame.top,
                        frame.right - FRAME_LINE_WIDTH + 2, frame.top + FRAME_LINE_WIDTH,
                        paint);
                // 左下
                canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.bottom - 50,
                        frame.left + FRAME_LINE_WIDTH + 2, frame.bottom,
                        paint);
                canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.bottom - FRAME_LINE_WIDTH,
                        frame.left + FRAME_LINE_WIDTH - 2 + 50, frame.bottom,
                        paint);
                // 右下
                canvas.drawRect(frame.right - FRAME_LINE_WIDTH - 2, frame.bottom - 50,
                        frame.right - FRAME_LINE_WIDTH + 2, frame.bottom,
                        paint);
                canvas.drawRect(frame.right - FRAME_LINE_WIDTH - 2 - 50, frame.bottom - FRAME_LINE_WIDTH,
                        frame.right - FRAME_LINE_WIDTH - 2, frame.bottom,
                        paint);
            } else if(nCropType == 1) {

                if (!isVertical) {//自然方向
                    // Landscape branch: when every corner equals (barWidth, barHeight), no
                    // quadrilateral is drawn and a dashed green guide is used instead.
                    if (fourLines.ltStartX == barWidth && fourLines.ltStartY == barHeight &&
                            fourLines.rtStartX == barWidth && fourLines.rtStartY == barHeight &&
                            fourLines.lbStartX == barWidth && fourLines.lbStartY == barHeight &&
                            fourLines.rbStartX == barWidth && fourLines.rbStartY == barHeight) {

                        if (fourLines.ltStartX == barWidth && fourLines.ltStartY == barHeight &&
                                fourLines.rtStartX == barWidth && fourLines.rtStartY == barHeight &&
                                fourLines.lbStartX == barWidth && fourLines.lbStartY == barHeight &&
                                fourLines.rbStartX == barWidth && fourLines.rbStartY == barHeight) {
                            // The dashed guide uses the same landscape fractions as the card-type
                            // frame (20%–85% wide, height 0.41004673 × width, centred).
                            paint.setColor(Color.rgb(0x00, 0xFF, 0x00));
                            paint.setStrokeWidth(5);                  //设置画笔粗细
                            paint.setAntiAlias(true);                //设置是否使用抗锯齿功能，如果使用，会导致绘图速度变慢
                            paint.setStyle(Paint.Style.STROKE);    //空心效果
                            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
                            paint.setPathEffect(dashPathEffect);
                            Path path = new Path();
                            path.moveTo((int) (width * 0.20), (int) (height - (width * 0.41004673)) / 2);//起始点
                            path.lineTo((int) (width * 0.85), (int) (height - (width * 0.41004673)) / 2);
                            path.lineTo((int) (width * 0.85), (int) (height + (width * 0.41004673)) / 2);
                            path.lineTo((int) (width * 0.20), (int) (height + (width * 0.41004673)) / 2);
                            path.close();//形成封闭区间
                            canvas.drawPath(path, paint);
                            // Resetting clears the stroke style, dash effect and anti-alias
                            // settings so they do not leak into later fills or the next draw.
                            paint.reset();
                        }
                    } else {
                        // Detected edges keep the current corner colour and are joined lt–lb,
                        // lt–rt, rt–rb and lb–rb, in canvas coordinates as given.
                        paint.setStrokeWidth(MIDDLE_LINE_WIDTH);
                        paint.setAntiAlias(true);

                        canvas.drawLine(fourLines.ltStartX, fourLines.ltStartY,
                                fourLines.lbStartX, fourLines.lbStartY, paint);
                        canvas.drawLine(fourLines.ltStartX, fourLines.ltStartY,
                                fourLines.rtStartX, fourLines.rtStartY, paint);
                        canvas.drawLine(fourLines.rtStartX, fourLines.rtStartY,
                                fourLines.rbStartX, fourLines.rbStartY, paint);
                        canvas.drawLine(fourLines.lbStartX, fourLines.lbStartY,
                                fourLines.rbStartX, fourLines.rbStartY, paint);

                        // Four translucent white polygons (alpha 80) each join two detected
                        // corners to canvas corners, so the area outside the quadrilateral is
                        // lightened.
                        paint.setColor(Color.argb(80, 0xFF, 0xFF, 0xFF));

                        Path path = new Path();
                        path.moveTo(fourLines.lbStartX, fourLines.lbStartY);
                        path.lineTo(fourLines.ltStartX, fourLines.ltStartY);
                        path.lineTo(width, 0);
                        path.lineTo(0, 0);
                        path.close();

                        canvas.drawPath(path, paint);

                        Path path2 = new Path();
                        path2.moveTo(0, 0);
                        path2.lineTo(fourLines.lbStartX, fourLines.lbStartY);
                        path2.lineTo(fourLines.rbStartX, fourLines.rbStartY);
                        path2.lineTo(0, height);
                        path2.close();

                        canvas.drawPath(path2, paint);

                        Path path3 = new Path();
                        path3.moveTo(fourLines.ltStartX, fourLines.ltStartY);
                        path3.lineTo(width, 0);
                        path3.lineTo(width, height);
                        path3.lineTo(fourLines.rtStartX, fourLines.rtStartY);
                        path3.close();

                        canvas.drawPath(path3, paint);

                        Path path4 = new Path();
                        path4.moveTo(fourLines.rbStartX, fourLines.rbStartY);
                        path4.lineTo(fourLines.rtStartX, fourLines.rtStartY);
                        path4.lineTo(width, height);
                        path4.lineTo(0, height);
                        path4.close();

                        canvas.drawPath(path4, paint);
                    }
                }else{
                    // Portrait compares the corners with barHeight and barWidth swapped, matching
                    // the rotated coordinate order of the incoming points.
                    if (fourLines.ltStartX == barHeight && fourLines.ltStartY == barWidth &&
                            fourLines.rtStartX == barHeight && fourLines.rtStartY == barWidth &&
                            fourLines.lbStartX == barHeight && fourLines.lbStartY == barWidth &&
                            fourLines.rbStartX == barHeight && fourLines.rbStartY == barWidth) {
                        if (fourLines.ltStartX == barHeight && fourLines.ltStartY == barWidth &&
                                fourLines.rtStartX == barHeight && fourLines.rtStartY == barWidth &&
                                fourLines.lbStartX == barHeight && fourLines.lbStartY == barWidth &&
                                fourLines.rbStartX == barHeight && fourLines.rbStartY == barWidth) {

                            paint.setColor(Color.rgb(0x00, 0xFF, 0x00));
                            paint.setStrokeWidth(5);                  //设置画笔粗细
                            paint.setAntiAlias(true);                //设置是否使用抗锯齿功能，如果使用，会导致绘图速度变慢
                            paint.setStyle(Paint.Style.STROKE);    //空心效果
                            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
                            paint.setPathEffect(dashPathEffect);
                            Path path = new Path();
                            // Portrait dashed guide: x from 10% to 90%, height 1.28 × width
                            // centred; on 720x1280, (int)(358.4)/2 = 179 and (int)(2201.6)/2 =
                            // 1100.
                            path.moveTo((int) (width * 0.1), (int) (height - (1.28 * width)) / 2);//起始点
                            path.lineTo((int) (width * 0.9), (int) (height - (1.28 * width)) / 2);
                            path.lineTo((int) (width * 0.9), (int) (height + (1.28 * width)) / 2);
                            path.lineTo((int) (width * 0.1), (int) (height + (1.28 * width)) / 2);
                            path.close();//形成封闭区间
                            canvas.drawPath(path, paint);
                            paint.reset();
                        }
                    }
                    else {
                        paint.setStrokeWidth(MIDDLE_LINE_WIDTH);
                        paint.setAntiAlias(true);

                        // Each corner is rotated into portrait as (portraitWidth - y, x); with
                        // portraitWidth 720, a point (100, 50) is drawn at (670, 100).
                        canvas.drawLine(portraitWidth - fourLines.ltStartY, fourLines.ltStartX,
                                portraitWidth - fourLines.lbStartY, fourLines.lbStartX, paint);
                        canvas.drawLine(portraitWidth - fourLines.ltStartY, fourLines.ltStartX,
                                portraitWidth - fourLines.rtStartY, fourLines.rtStartX, paint);
                        canvas.drawLine(portraitWidth - fourLines.rtStartY, fourLines.rtStartX,
                                portraitWidth - fourLines.rbStartY, fourLines.rbStartX, paint);
                        canvas.drawLine(portraitWidth - fourLines.lbStartY, fourLines.lbStartX,
                                portraitWidth - fourLines.rbStartY, fourLines.rbStartX, paint);

                        // Same lightening polygons as the landscape branch, built from the rotated
                        // corner points.
                        paint.setColor(Color.argb(80, 0xFF, 0xFF, 0xFF));

                        Path path = new Path();
                        path.moveTo(portraitWidth - fourLines.lbStartY, fourLines.lbStartX);
                        path.lineTo(portraitWidth - fourLines.ltStartY, fourLines.ltStartX);
                        path.lineTo(width, 0);
                        path.lineTo(0, 0);
                        path.close();

                        canvas.drawPath(path, paint);

                        Path path2 = new Path();
                        path2.moveTo(0, 0);
                        path2.lineTo(portraitWidth - fourLines.lbStartY, fourLines.lbStartX);
                        path2.lineTo(portraitWidth - fourLines.rbStartY, fourLines.rbStartX);
                        path2.lineTo(0, height);
                        path2.close();

                        canvas.drawPath(path2, paint);

                        Path path3 = new Path();
                        path3.moveTo(portraitWidth - fourLines.ltStartY, fourLines.ltStartX);
                        path3.lineTo(width, 0);
                        path3.lineTo(width, height);
                        path3.lineTo(portraitWidth - fourLines.rtStartY, fourLines.rtStartX);
                        path3.close();

                        canvas.drawPath(path3, paint);

                        Path path4 = new Path();
                        path4.moveTo(portraitWidth - fourLines.rbStartY, fourLines.rbStartX);
                        path4.lineTo(portraitWidth - fourLines.rtStartY, fourLines.rtStartX);
                        path4.lineTo(width, height);
                        path4.lineTo(0, height);
                        path4.close();

                        canvas.drawPath(path4, paint);
                    }
                }
            }
            // Extra full-length side bars are drawn only in crop type 0, in the current corner
            // colour, on top of the corner brackets.
            if(nCropType == 0) {
                if ( checkLeftFrame == 1 ) {
                    canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.top,
                            frame.left + FRAME_LINE_WIDTH + 2, frame.bottom, paint);
                }
                if ( checkTopFrame == 1 ) {
                    canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.top,
                            frame.right - FRAME_LINE_WIDTH + 2, frame.top + FRAME_LINE_WIDTH, paint);
                }
                if ( checkRightFrame == 1 ) {
                    canvas.drawRect(frame.right - FRAME_LINE_WIDTH - 2, frame.top,
                            frame.right - FRAME_LINE_WIDTH + 2, frame.bottom, paint);
                }
                if ( checkRightFrame == 1 ) {
                    canvas.drawRect(frame.left + FRAME_LINE_WIDTH - 2, frame.bottom - FRAME_LINE_WIDTH,
                            frame.right - FRAME_LINE_WIDTH - 2, frame.bottom, paint);
                }
            }
        }
    }



    /**
     * Set on the first drawLine call that reaches the slide setup and never cleared, so the
     * scan-line positions are initialised once per instance.
     */
    private boolean isFirst=false;// 扫描线位置是否已初始化
}
