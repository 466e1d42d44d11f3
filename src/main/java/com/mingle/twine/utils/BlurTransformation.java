/*
 * A Glide bitmap transformation that shrinks the source by sampleSize, draws it onto a pooled
 * ARGB_8888 bitmap and blurs that bitmap with StackBlur. The disk cache key, equals and hashCode
 * are all built from blurRadius and sampleSize. Glide can therefore treat two instances with equal
 * values as the same transformation and reuse cached results.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.mingle.global.tokenhash.ErrorLogger;

import java.security.MessageDigest;

import net.qiujuer.genius.blur.StackBlur;

public class BlurTransformation implements Transformation<Bitmap> {
    /**
     * A default of 1 means the bitmap is blurred at full size, with no down-scaling first.
     */
    private static int defaultSampleSize = 1;
    private BitmapPool bitmapPool;
    private int blurRadius;
    private int sampleSize;

    public BlurTransformation(Context context, int blurRadius) {
        this(context, Glide.get(context).getBitmapPool(), blurRadius, defaultSampleSize);
    }

    public BlurTransformation(Context context, BitmapPool bitmapPool, int blurRadius, int sampleSize) {
        this.bitmapPool = bitmapPool;
        this.blurRadius = blurRadius;
        this.sampleSize = sampleSize;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division sets the output size; for a 1080x720 source and sampleSize 4 this gives
        // 270x180. sampleSize must not be zero, since it divides both sides.
        int scaledWidth = width / sampleSize;
        int scaledHeight = height / sampleSize;
        // Reuses a pooled bitmap of exactly this size when one is free; otherwise a new one is
        // allocated.
        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampleSize makes drawing the full-size source at 0,0 fill the
        // smaller bitmap exactly; FILTER_BITMAP_FLAG smooths the down-sampling.
        canvas.scale(1 / (float) sampleSize, 1 / (float) sampleSize);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        try {
            // If the native blur throws, the error is logged and the scaled but unblurred bitmap
            // is returned instead.
            bitmap = StackBlur.blurNatively(bitmap, blurRadius, true);
        } catch (Throwable t) {
            ErrorLogger.logException(t);
        }

        // Wrapping the bitmap with the pool lets Glide return it to the pool when the resource is
        // released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Must stay in step with equals and hashCode; for example, radius 25 and sample 1 give the
        // key "BlurTransformation.25.1".
        messageDigest.update(("BlurTransformation." + blurRadius + "." + sampleSize).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlurTransformation && ((BlurTransformation) other).blurRadius == blurRadius
                && ((BlurTransformation) other).sampleSize == sampleSize;
    }

    @Override
    public int hashCode() {
        return ("BlurTransformation." + blurRadius + "." + sampleSize).hashCode();
    }
}
