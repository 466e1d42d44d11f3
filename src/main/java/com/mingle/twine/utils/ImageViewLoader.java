/*
 * Loads a URL into an ImageView through ImageLoader, showing the placeholder while loading when
 * one is given. It does nothing when the view or the URL is null.
 */
package com.mingle.twine.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewLoader {

    public static void loadImage(ImageView imageView, String url, Drawable placeHolder) {
        if (imageView == null || url == null) return;

        if (placeHolder != null) {
            // This branch passes the view itself to with(); the branch without a placeholder
            // passes the view's context.
            ImageLoader.with(imageView).load(url).placeholder(placeHolder).into(imageView);
        } else {
            ImageLoader.with(imageView.getContext()).load(url).into(imageView);
        }

    }
}
