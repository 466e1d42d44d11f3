// Replacement for the Genius blur library (net.qiujuer.genius:blur, not served here): own Java code under its names.
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

/**
 * Stack blur: each pixel becomes a weighted average of its neighbours within the radius (weights
 * rising linearly towards the pixel), done as a horizontal then a vertical pass.
 */
public class StackBlur {

    /**
     * Blurs the bitmap; with canReuseInBitmap the given (mutable) bitmap is blurred and returned,
     * otherwise a blurred copy is returned. A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap blurNatively(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && original.isMutable() ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, buffer);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, buffer);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Blurs one row or column of ARGB pixels in place; pixels past the ends repeat the end pixel. */
    private static void blurLine(int[] pixels, int start, int step, int length, int radius, int[] buffer) {
        for (int i = 0; i < length; i++) {
            buffer[i] = pixels[start + i * step];
        }
        int divisor = (radius + 1) * (radius + 1);
        for (int i = 0; i < length; i++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int pixel = buffer[Math.min(length - 1, Math.max(0, i + k))];
                int weight = radius + 1 - Math.abs(k);
                a += (long) (pixel >>> 24) * weight;
                r += (long) ((pixel >> 16) & 0xff) * weight;
                g += (long) ((pixel >> 8) & 0xff) * weight;
                b += (long) (pixel & 0xff) * weight;
            }
            pixels[start + i * step] = (int) (a / divisor) << 24 | (int) (r / divisor) << 16
                    | (int) (g / divisor) << 8 | (int) (b / divisor);
        }
    }
}
