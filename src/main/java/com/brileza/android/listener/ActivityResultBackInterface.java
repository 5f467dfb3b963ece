/*
 * Callback for an Activity result, with its request code, result code and data.
 */
package com.brileza.android.listener;

import android.content.Intent;

public interface ActivityResultBackInterface {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
