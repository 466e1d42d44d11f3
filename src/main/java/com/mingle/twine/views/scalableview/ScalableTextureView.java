package com.mingle.twine.views.scalableview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that fits content of a known size (a video's) as its ScalableType says; until a
 * type is set the content is stretched to the view, as a plain TextureView does.
 */
public class ScalableTextureView extends TextureView {
    private int contentWidth;
    private int contentHeight;
    private ScalableType scalableType;

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
        updateTransform();
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        updateTransform();
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        updateTransform();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new view size changes the scale, so the transform is worked out again.
        updateTransform();
    }

    private void updateTransform() {
        int width = getWidth();
        int height = getHeight();
        // Only CENTER_CROP sets a transform. Until both view and content sizes are non-zero,
        // nothing is changed.
        if (scalableType != ScalableType.CENTER_CROP || width == 0 || height == 0 || contentWidth == 0 || contentHeight == 0) {
            return;
        }
        // The texture is first stretched to the view; undo that, then scale the content up to cover
        // the view.
        float scale = Math.max((float) width / contentWidth, (float) height / contentHeight);
        Matrix matrix = new Matrix();
        // View 1080x1920 with content 1920x1080: scale = max(0.5625, 1.778) = 1.778. That gives x
        // 3.16 and y 1.0: the height fits, and the width overflows around the centre.
        matrix.setScale(contentWidth * scale / width, contentHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }
}
