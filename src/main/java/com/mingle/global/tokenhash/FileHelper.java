/*
 * Makes unique file names and writes bitmaps to disk as JPEG, logging any failure.
 */
package com.mingle.global.tokenhash;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * File helpers shared by the app's file utilities.
 */
public class FileHelper {

    public static String generateFileName() {
        // Gives the time in ms, an underscore and 8 hex characters of a random UUID, such as
        // <millis>_3f2a9c1b, with no extension.
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // The failure is only logged, so the caller is not told the file may be missing.
            ErrorLogger.logError(e);
        }
    }
}
