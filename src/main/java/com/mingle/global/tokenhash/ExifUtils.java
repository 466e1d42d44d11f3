/*
 * Maps a photo's EXIF orientation tag to the degrees it must be turned to show upright, falling
 * back to 0.
 */
package com.mingle.global.tokenhash;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the rotation that a photo's EXIF orientation asks for.
 */
public class ExifUtils {

    public static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, absent and undefined orientations land here, as do the flipped and
                // transposed ones, so any mirroring is not reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file, or one without EXIF data, counts as upright instead of failing.
            return 0;
        }
    }
}
