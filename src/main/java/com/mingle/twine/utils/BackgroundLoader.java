/*
 * Loads a drawable resource through ImageLoader and sets it as the view's background once it is
 * decoded. The method returns before the image arrives, so the background changes later, when
 * onResourceReady fires; the view is held by the anonymous target until then.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundLoader {

    public static void loadBackground(Context context, final View view, int resourceId) {
        ImageLoader.with(context)
                .load(resourceId)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
    }

}
