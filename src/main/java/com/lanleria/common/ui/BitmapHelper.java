package com.lanleria.common.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Resources are decoded without density scaling and then sized explicitly to what the caller asks.
 */
public class BitmapHelper {

    private static Bitmap decodeUnscaled(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static Bitmap resize(Bitmap source, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    public static Bitmap getUnscaledBitmap(Resources res, int resId, int width, int height) {
        return resize(decodeUnscaled(res, resId), width, height);
    }

    /**
     * With keepProportions the result fits inside width x height, so one side can come out shorter.
     */
    public static Bitmap getUnscaledBitmap(Resources res, int resId, int width, int height, boolean keepProportions) {
        if (!keepProportions) {
            return getUnscaledBitmap(res, resId, width, height);
        }
        Bitmap source = decodeUnscaled(res, resId);
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        return resize(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    }

    public static Bitmap getUnscaledBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Decodes at the largest power-of-two sample size that keeps the image at least width x height,
     * then scales to exactly width x height.
     */
    public static Bitmap getUnscaledBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return resize(BitmapFactory.decodeByteArray(data, 0, data.length, options), width, height);
    }

    public static Bitmap getUnscaledBitmapByWidth(Resources res, int resId, int width) {
        Bitmap source = decodeUnscaled(res, resId);
        return resize(source, width, Math.round((float) source.getHeight() * width / source.getWidth()));
    }

    public static Bitmap getUnscaledBitmapByHeight(Resources res, int resId, int height) {
        Bitmap source = decodeUnscaled(res, resId);
        return resize(source, Math.round((float) source.getWidth() * height / source.getHeight()), height);
    }

    /**
     * A strip of frameCount frames, each frameWidth x frameHeight.
     */
    public static Bitmap getSpriteBitmap(Resources res, int resId, int frameWidth, int frameHeight, int frameCount) {
        return getUnscaledBitmap(res, resId, frameWidth * frameCount, frameHeight);
    }

    /**
     * The source frames are square, so the frame count is the source width divided by its height.
     */
    public static Bitmap getSpriteBitmap(Resources res, int resId, int frameWidth, int frameHeight) {
        Bitmap source = decodeUnscaled(res, resId);
        int frameCount = source.getWidth() / source.getHeight();
        return resize(source, frameWidth * frameCount, frameHeight);
    }
}
