/*
 * Checks that BlurTransformation blurs real pixels without changing the bitmap's size, and that
 * its equality depends on its second argument. Native graphics mode makes Robolectric compute the
 * actual bitmap pixels, so the pixel reads reflect the real blur.
 */
package com.mingle.twine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTransformationTest {

    @Test
    public void theBlurChangesABitmapsPixelsAndKeepsItsSize() {
        Context context = RuntimeEnvironment.getApplication();
        // The source is 40 by 30 pixels: columns 0 to 19 are black and columns 20 to 39 are white.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 30; y++) {
                source.setPixel(x, y, Color.BLACK);
            }
        }

        Bitmap blurred = new BlurTransformation(context, 5)
                .transform(context, BitmapResource.obtain(source, Glide.get(context).getBitmapPool()), 40, 30).get();

        assertEquals(40, blurred.getWidth());
        assertEquals(30, blurred.getHeight());
        // Pixel (5, 15) lies 15 columns from the white half and pixel (35, 15) lies 16 columns
        // from the black half, so both keep their pure colours.
        assertEquals(Color.BLACK, blurred.getPixel(5, 15));
        assertEquals(Color.WHITE, blurred.getPixel(35, 15));
        // Column 19 is the last black column, right next to white, so the blur mixes it into grey.
        // The red channel is checked strictly between 0 and 255.
        int edge = Color.red(blurred.getPixel(19, 15));
        assertTrue("the edge is grey: " + edge, edge > 0 && edge < 255);
        // Glide keys cached results by a transformation's equals, so equal arguments must give
        // equal transformations and different ones must not.
        assertEquals(new BlurTransformation(context, 5), new BlurTransformation(context, 5));
        assertNotEquals(new BlurTransformation(context, 5), new BlurTransformation(context, 10));
    }
}
