package com.lanleria.common.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Decodes each resource once per size and hands the same Bitmap to every caller.
 */
public class BitmapCache {

    private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    /**
     * Exactly width x height.
     */
    public synchronized Bitmap getBitmap(Resources res, int resId, int width, int height) {
        String key = resId + "_" + width + "x" + height;
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            bitmap = BitmapHelper.getUnscaledBitmap(res, resId, width, height);
            bitmaps.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Proportions kept: width wide unless that would make it taller than maxHeight.
     */
    public synchronized Bitmap getBitmapByWidth(Resources res, int resId, int width, int maxHeight) {
        String key = resId + "_" + width + "x" + maxHeight + "_p";
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            bitmap = BitmapHelper.getUnscaledBitmap(res, resId, width, maxHeight, true);
            bitmaps.put(key, bitmap);
        }
        return bitmap;
    }

    public synchronized void cleanup() {
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
