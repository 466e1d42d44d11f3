/*
 * Gathers the views of the videos screen so a caller can drive them directly: a refreshable
 * vertical pager of videos, profile details and action buttons, a say-hi animation, an empty
 * state, a progress bar and a blurred-video overlay. Every view is found once by id in the
 * constructor. The overlay is wrapped in its own LayoutVideoBlurryBinding, built over its own
 * subtree. No variables or observables are declared, so the binding overrides below do nothing.
 */
package com.mingle.twine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mingle.twine.views.customviews.VerticalViewPager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.innovate.BlackPeopleMingle.R;

/**
 * Binding of R.layout.layout_videos_fragment, as the data-binding generator would make it.
 */
public class LayoutVideosFragmentBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageViewBackground;

    @NonNull
    public final SwipeRefreshLayout swipeLayout;

    @NonNull
    public final FrameLayout layoutContent;

    @NonNull
    public final VerticalViewPager viewpager;

    @NonNull
    public final ImageView imageViewProfile;

    @NonNull
    public final TextView textNameAge;

    @NonNull
    public final ImageView imgVerified;

    @NonNull
    public final TextView textLocation;

    /**
     * This is the only field marked Nullable. findViewById returns null when the inflated layout
     * has no view with this id, so callers must check it before use.
     */
    @Nullable
    public final ImageButton btnMoreOptions;

    @NonNull
    public final FloatingActionButton fabLike;

    @NonNull
    public final FloatingActionButton fabHi;

    @NonNull
    public final FloatingActionButton fabMessage;

    @NonNull
    public final FloatingActionButton fabUpload;

    @NonNull
    public final FrameLayout hiAnimationParent;

    @NonNull
    public final LottieAnimationView sayHiAnimationView;

    @NonNull
    public final LinearLayout layoutEmpty;

    @NonNull
    public final Button btnUpload;

    @NonNull
    public final TextView textTutorialUpload;

    @NonNull
    public final ProgressBar progress;

    /**
     * This is a nested binding rather than a view, so the report button is reached through
     * layoutBlurry.buttonReport.
     */
    @NonNull
    public final LayoutVideoBlurryBinding layoutBlurry;

    public LayoutVideosFragmentBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero local observable fields, which matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        imageViewBackground = root.findViewById(R.id.imageViewBackground);
        swipeLayout = root.findViewById(R.id.swipeLayout);
        layoutContent = root.findViewById(R.id.layoutContent);
        viewpager = root.findViewById(R.id.viewpager);
        imageViewProfile = root.findViewById(R.id.imageViewProfile);
        textNameAge = root.findViewById(R.id.textNameAge);
        imgVerified = root.findViewById(R.id.imgVerified);
        textLocation = root.findViewById(R.id.textLocation);
        btnMoreOptions = root.findViewById(R.id.btnMoreOptions);
        fabLike = root.findViewById(R.id.fabLike);
        fabHi = root.findViewById(R.id.fabHi);
        fabMessage = root.findViewById(R.id.fabMessage);
        fabUpload = root.findViewById(R.id.fabUpload);
        hiAnimationParent = root.findViewById(R.id.hiAnimationParent);
        sayHiAnimationView = root.findViewById(R.id.sayHiAnimationView);
        layoutEmpty = root.findViewById(R.id.layoutEmpty);
        btnUpload = root.findViewById(R.id.btnUpload);
        textTutorialUpload = root.findViewById(R.id.textTutorialUpload);
        progress = root.findViewById(R.id.progress);
        // Builds the nested binding over the view with id layoutBlurry. Its constructor searches
        // only that subtree and tags that subtree's root with the nested binding.
        layoutBlurry = new LayoutVideoBlurryBinding(bindingComponent, root.findViewById(R.id.layoutBlurry));
        // Tags the outer root with this binding, while the overlay's root keeps the tag set by its
        // own binding.
        setRootTag(root);
    }

    @NonNull
    public static LayoutVideosFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root; with false, root only
        // supplies layout params.
        return DataBindingUtil.inflate(inflater, R.layout.layout_videos_fragment, root, attachToRoot);
    }

    @NonNull
    public static LayoutVideosFragmentBinding bind(@NonNull View view) {
        // Passes no binding component and casts the library's result, so the view must be this
        // layout's root.
        return (LayoutVideosFragmentBinding) bind(null, view, R.layout.layout_videos_fragment);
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
