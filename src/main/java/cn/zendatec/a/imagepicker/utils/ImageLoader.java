package cn.zendatec.a.imagepicker.utils;

import android.widget.ImageView;

import java.io.Serializable;

/**
 * 加载图片的接口，由外接实现
 */
public interface ImageLoader extends Serializable {
    /**
     * 加载图片
     * @param view
     * @param url
     */
    void loadImage(ImageView view, String url);

    /**
     * 加载预览的图片
     * @param view
     * @param url
     */
    void loadPreImage(ImageView view, String url);

    /**
     * 清除内存中的图片缓存
     */
    void clearMemoryCache();
}
