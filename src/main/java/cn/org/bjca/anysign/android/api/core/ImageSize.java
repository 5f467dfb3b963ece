package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.config.ConfigManager;

import com.google.gson.annotations.Expose;

/**
 * Size of the signature image in the document, in px.
 */
public class ImageSize {
    @Expose
    public int Width;
    @Expose
    public int Height;

    public ImageSize(int width, int height) {
        Width = width;
        Height = height;
    }

    /** Takes the size of the image actually signed (px), whatever the screen density. */
    protected void convertSizeUnits(ConfigManager configManager, int widthPx, int heightPx) {
        Width = widthPx;
        Height = heightPx;
    }
}
