package cn.zendatec.a.feedback;

import android.content.Context;
import android.widget.ImageView;

import cn.zendatec.a.imagepicker.utils.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * The image picker's loader, on Glide: grid cells centre-cropped, previews whole.
 */
public class GlideLoader implements ImageLoader {
    /** The context of the last load, for clearing Glide's memory cache. */
    private transient Context context;

    @Override
    public void loadImage(ImageView view, String url) {
        context = view.getContext().getApplicationContext();
        Glide.with(view.getContext()).load(url).apply(new RequestOptions().centerCrop()).into(view);
    }

    @Override
    public void loadPreImage(ImageView view, String url) {
        context = view.getContext().getApplicationContext();
        Glide.with(view.getContext()).load(url).into(view);
    }

    @Override
    public void clearMemoryCache() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
