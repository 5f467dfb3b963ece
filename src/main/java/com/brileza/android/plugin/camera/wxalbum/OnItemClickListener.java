/*
 * Callback that receives the full list of currently picked image paths after each selection
 * change.
 */
package com.brileza.android.plugin.camera.wxalbum;

import java.util.ArrayList;

public interface OnItemClickListener {
    void clicked(ArrayList<String> selectedImgPaths);
}
