package com.goyourfly.multi_picture;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for the MultiPictureView library's ImageLoader (not served here): how the grid loads a
 * picture into a thumbnail.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, Uri uri);
}
