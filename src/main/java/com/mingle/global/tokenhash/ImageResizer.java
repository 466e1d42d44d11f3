package com.mingle.global.tokenhash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales photos down before they are uploaded.
 */
public class ImageResizer {

    /**
     * Returns the path of a JPEG copy in the cache whose longer side is at most maxSize, the path
     * itself when the photo is small enough already, or null when it can't be read or written.
     */
    public static String resize(Context context, String path, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads the size without allocating pixels. An unreadable file leaves
        // the sizes at -1 or 0, which the check below rejects.
        BitmapFactory.decodeFile(path, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return null;
        }
        if (longer <= maxSize) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Picks the largest power-of-two sample that keeps the longer side at least maxSize. With
        // maxSize 1000, 4000 px gives 4 (1000 px) and 3000 px gives 2 (1500 px).
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // Finishes the scaling exactly after the coarse sampling: a 1500 px longer side with
        // maxSize 1000 gives 0.667. Each side stays at least 1 px.
        float scale = Math.min(1f, (float) maxSize / Math.max(decoded.getWidth(), decoded.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        // The copy is named after the source file, so resizing the same file again overwrites the
        // earlier copy. It is JPEG whatever its extension says.
        File out = new File(context.getCacheDir(), "resized_" + new File(path).getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
