package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

/**
 * Stand-in for the Zebra SDK's Android image: holds the bitmap that the printer prints.
 */
public class ZebraImageAndroid {

    private Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void scaleImage(int width, int height) {
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap as it is now, read by the printer stand-in. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
