/*
 * Works out pad sizes from the current DisplayMetrics and hands out freshly built button art. It
 * also holds a bitmap and a channel string that outlive a single screen. A lazily created
 * singleton serves the whole process. Every size method reads metrics, which the constructor fills
 * through setContext, and checkNeedReConfig must be called again after a rotation or the sizes
 * stay those of the old orientation. recycle drops the singleton, so the next getInstance measures
 * with the context it is then given.
 */
package cn.org.bjca.anysign.android.api.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * Screen sizes and unit conversions for the signing pads, the pads' button art, and the buffers a
 * session keeps between screens (a bitmap and the channel). One per process.
 */
public class ConfigManager {
    /** Width in px of the screen the fitted sizes were designed on (the shorter side). */
    private static final float DESIGN_WIDTH_PX = 1080f;
    /**
     * getUnsupportedPermissions checks exactly these and reports the missing ones in this order.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * volatile lets getInstance's double-checked locking hand other threads a fully built object.
     */
    private static volatile ConfigManager instance;

    private Context context;
    private DisplayMetrics metrics;
    private Bitmap bitmapBuffer;
    private String hintSerial;

    private ConfigManager(Context context) {
        setContext(context);
    }

    /**
     * The context only matters when the instance is first created (or after recycle); later calls
     * return the existing instance with its old context, so use setContext to change it.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        // Every size method reads metrics, so it is refreshed whenever the context changes.
        checkNeedReConfig();
    }

    /** Rereads the screen metrics, which change with the orientation. */
    public void checkNeedReConfig() {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** The permissions the pads need (camera, network) that the app has not been granted. */
    public ArrayList<String> getUnsupportedPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            // Counts a permission as held when either the calling process or this app has it.
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public int getScreenWidthPixals() {
        return metrics.widthPixels;
    }

    public int getScreenHeightPixals() {
        return metrics.heightPixels;
    }

    public float getDpToPixalRatio() {
        return metrics.density;
    }

    public int dipToPixel(float dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * metrics.density + 0.5f);
    }

    public int pixelToDp(int px) {
        // 100 px at density 2.75 gives 36.36 + 0.5, truncated to 36.
        return (int) (px / metrics.density + 0.5f);
    }

    public int pixelToPt(int px) {
        // There are 72 points per inch and px / xdpi is inches: 420 px at 420 dpi gives 72 pt.
        return (int) (px * 72f / metrics.xdpi + 0.5f);
    }

    /** A size given for a 1080 px wide screen, scaled to this screen's shorter side. */
    public int getFitPxSize(float size) {
        // Using the shorter side makes the result the same in both orientations: size 100 on a
        // 1440 x 2560 screen gives 100 * 1440 / 1080 = 133.3 + 0.5, so 133.
        return (int) (size * Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH_PX + 0.5f);
    }

    /** dp to px, at most the screen width. */
    public int getFlexablePxSize(int dp) {
        // 500 dp at density 3 is 1500 px, capped to a 1080 px wide screen.
        return Math.min(dipToPixel(dp), metrics.widthPixels);
    }

    public boolean isBelow7InchDevice() {
        // Physical inches from the real dpi: a 1080 x 1920 screen at 420 dpi is 2.57 x 4.57
        // inches, about 5.2 diagonal, so true.
        double w = metrics.widthPixels / metrics.xdpi;
        double h = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(w * w + h * h) < 7;
    }

    public int getSystemBarHeight() {
        // Looks up the framework's own dimen resource by name; id 0 means it was not found, and
        // the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public Bitmap getBitmapBuffer() {
        return bitmapBuffer;
    }

    public void setBitmapBuffer(Bitmap bitmap) {
        bitmapBuffer = bitmap;
    }

    public String getHintSerial() {
        return hintSerial;
    }

    public void setHintSerial(String serial) {
        hintSerial = serial;
    }

    public void clearBuffer() {
        bitmapBuffer = null;
        hintSerial = null;
    }

    /** Drops the buffers and this instance; the next getInstance measures afresh. */
    public void recycle() {
        clearBuffer();
        // Holders of the old reference can still use it; only later getInstance calls get a new
        // object.
        instance = null;
    }

    public Drawable getOK() {
        // Each getter builds a new Drawable, so alpha or a colour filter set on one button never
        // reaches another. The P variants are the art DialogButtonTouchListener shows while a
        // button is held down.
        return new LabelDrawable(0xFF008CE6, "确定");
    }

    public Drawable getOKP() {
        return new LabelDrawable(0xFF005A94, "确定");
    }

    public Drawable getCancel() {
        return new LabelDrawable(0xFFFF5454, "取消");
    }

    public Drawable getCancelP() {
        return new LabelDrawable(0xFFB03030, "取消");
    }

    public Drawable getClear() {
        return new LabelDrawable(0xFF9C9C9C, "清除");
    }

    public Drawable getRowClearBtn() {
        return getClear();
    }

    public Drawable getDelete() {
        return new LabelDrawable(0xFF9C9C9C, "删除");
    }

    public Drawable getDeleteP() {
        return new LabelDrawable(0xFF5E5E5E, "删除");
    }

    public Drawable getSuperSignDeleteSigned() {
        return getDelete();
    }

    public Drawable getSuperSignDeleteSquareSigned() {
        return getDelete();
    }

    public Drawable getPen() {
        return new LabelDrawable(0xFF333333, "笔");
    }

    public Drawable getPenP() {
        return new LabelDrawable(0xFF000000, "笔");
    }

    public Drawable getSuperSignPen() {
        return getPen();
    }

    public Drawable getEraser() {
        return new LabelDrawable(0xFFE0A030, "擦");
    }

    public Drawable getEraserP() {
        return new LabelDrawable(0xFFA06A10, "擦");
    }

    public Drawable getSingleBackground() {
        // A null label draws only the rounded fill.
        return new LabelDrawable(Color.WHITE, null);
    }

    public Drawable getSuperSignAcrossMiBackground() {
        return new LabelDrawable(0xFFF7F7F7, null);
    }

    /**
     * Placeholder art: a rounded block of one colour with a word in white across it.
     */
    private static class LabelDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;
        private final String label;

        LabelDrawable(int color, String label) {
            this.color = color;
            this.label = label;
        }

        @Override
        public void draw(Canvas canvas) {
            RectF r = new RectF(getBounds());
            paint.setColor(color);
            // Corner radius is a sixth of the height, both ways.
            canvas.drawRoundRect(r, r.height() / 6, r.height() / 6, paint);
            if (label != null) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                // Half the height, or less for long labels: a 120 x 60 box with two characters
                // gives min(30, 40) = 30.
                paint.setTextSize(Math.min(r.height() * 0.5f, r.width() / (label.length() + 1)));
                // ascent is negative and descent positive, so subtracting half their sum puts the
                // glyphs' middle on centerY: ascent -28 and descent 7 put the baseline 10.5 below
                // centre.
                canvas.drawText(label, r.centerX(), r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners leave pixels uncovered and alpha can be
            // lowered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
