/*
 * Wraps the video feed layout: a ScalableTextureView, a thumbnail image view and a
 * download-progress text view, all found once by id. The layout has no variables or observed
 * fields, so nothing is bound automatically and callers drive the three views themselves.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.mingle.twine.views.scalableview.ScalableTextureView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.layout_video_feed, as the data-binding generator would make it.
 */
public class LayoutVideoFeedBinding extends ViewDataBinding {
    @NonNull
    public final ScalableTextureView surfaceContainer;

    @NonNull
    public final ImageView videoThumbnail;

    @NonNull
    public final TextView tvDownloadingProgress;

    public LayoutVideoFeedBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        surfaceContainer = root.findViewById(R.id.surfaceContainer);
        videoThumbnail = root.findViewById(R.id.videoThumbnail);
        tvDownloadingProgress = root.findViewById(R.id.tvDownloadingProgress);
        setRootTag(root);
    }

    @NonNull
    public static LayoutVideoFeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflation goes through DataBindingUtil, which returns the binding that the library maps
        // to this layout id.
        return DataBindingUtil.inflate(inflater, R.layout.layout_video_feed, root, attachToRoot);
    }

    @NonNull
    public static LayoutVideoFeedBinding bind(@NonNull View view) {
        // Passes a null binding component, and the view given must be this layout's root.
        return (LayoutVideoFeedBinding) bind(null, view, R.layout.layout_video_feed);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
