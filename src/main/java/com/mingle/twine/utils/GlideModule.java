/*
 * A Glide app module that cuts the default memory cache and bitmap pool to a fifth of what
 * MemorySizeCalculator suggests. It also makes every request prefer RGB_565 decoding and forbid
 * hardware bitmaps by default. registerComponents adds nothing.
 */
package com.mingle.twine.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        if (context == null || builder == null) return;

        MemorySizeCalculator memoryCalculator = new MemorySizeCalculator.Builder(context).build();
        int memoryCacheSize = memoryCalculator.getMemoryCacheSize();
        // For example, a suggested pool of 8,000,000 bytes yields 1,600,000; the int cast drops
        // any fraction.
        int bitmapCacheSize = (int) (memoryCalculator.getBitmapPoolSize() * 0.2);

        memoryCacheSize = (int) (memoryCacheSize * 0.2);

        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        // When the reduced size is 0, BitmapPoolAdapter is used; it keeps no bitmaps, so every
        // request allocates fresh ones.
        if (bitmapCacheSize > 0) {
            builder.setBitmapPool(new LruBitmapPool(bitmapCacheSize));
        } else {
            builder.setBitmapPool(new BitmapPoolAdapter());
        }
        RequestOptions requestOptions = new RequestOptions();
        // RGB_565 uses 2 bytes per pixel instead of 4. Disallowing hardware bitmaps keeps decoded
        // bitmaps drawable on a software Canvas, as BlurTransformation does with its source.
        requestOptions = requestOptions.disallowHardwareConfig().format(DecodeFormat.PREFER_RGB_565);

        builder.setDefaultRequestOptions(requestOptions);
    }
}
