/*
 * Callback interface with one method that delivers a Bitmap to its implementer.
 */
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface GetBitMapToBase64Listener {
    public void onBitmapToBase64Str(Bitmap bitmap_Base64);
}
