package com.mingle.twine.views.scalableview;

/**
 * How a ScalableTextureView fits its content.
 */
public enum ScalableType {
    /** Scales the content to fill the view, keeping its aspect ratio and cropping what overflows. */
    CENTER_CROP
}
