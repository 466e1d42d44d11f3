package com.mingle.twine.conversation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.coinsdialog.FlagOptionDialog;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.preferences.VideoFeedViewModel;

import okhttp3.ResponseBody;

/**
 * Base of the feed screens: the feed's load results reach the error hooks below, and a feed user
 * can be reported (the flag sheet, then reportUser).
 */
public abstract class BaseFeedFragment extends BaseConversationFragment {

    /** Reports the user for the reason picked on the flag sheet. */
    public abstract void reportUser(@NonNull FeedUser feedUser, @Nullable String reason);

    /** The server refused a report with this error body. */
    public abstract void showReportError(@Nullable ResponseBody errorBody, @NonNull FeedUser feedUser);

    /**
     * A page of the feed loaded; the message is empty when it succeeded. finished: the screen is
     * finishing (nothing should be shown then).
     */
    public void showLoadError(boolean finished, @NonNull String errorMessage) {
    }

    /** A refresh of the feed ended; the message is empty when it succeeded. */
    public void showRefreshError(boolean finished, @NonNull String errorMessage) {
    }

    /** Not called: a hook the feed screens override (with nothing to do). */
    public void onFirstLoadError(boolean finished, @NonNull String errorMessage) {
    }

    /** Not called: a hook the feed screens override (with nothing to do). */
    public void onRefreshDone(boolean finished, @NonNull String errorMessage) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProvider(this) gives each feed fragment its own model. Observing with the
        // view's lifecycle stops delivery when the view is destroyed and avoids a second observer
        // after it is recreated.
        new ViewModelProvider(this).get(VideoFeedViewModel.class).getLoadResult()
                .observe(getViewLifecycleOwner(), this::onLoadResult);
    }

    private void onLoadResult(VideoFeedViewModel.LoadResult result) {
        FragmentActivity activity = getActivity();
        // A detached fragment counts as finished too.
        boolean finished = activity == null || activity.isFinishing();
        // Only REFRESH results go to showRefreshError. Every other kind goes to showLoadError.
        if (result.getKind() == VideoFeedViewModel.LoadResult.REFRESH) {
            showRefreshError(finished, result.getErrorMessage());
        } else {
            showLoadError(finished, result.getErrorMessage());
        }
    }

    /** The flag sheet for this user; cancelable: whether a tap outside closes it. */
    protected void openFlagDialog(int userId, boolean cancelable) {
        // Nothing opens while the fragment is detached or its activity is finishing.
        withActivity(activity -> {
            // Only the id is known here, so the report carries a bare user marked as temporary.
            FeedUser feedUser = new FeedUser();
            feedUser.setId(userId);
            feedUser.setTempObject(true);
            FlagOptionDialog dialog = FlagOptionDialog.newInstance((index, reason) -> {
                // A null reason sends no report.
                if (reason != null) {
                    reportUser(feedUser, reason);
                }
            });
            dialog.setCancelable(cancelable);
            dialog.show(activity.getSupportFragmentManager(), "flag_option");
        });
    }

    /** Shows the app's screen of this name ("videos": the videos tab). */
    protected void navigateTo(String screen) {
        withActivity(activity -> {
            // Any other screen name, or a host other than MainActivity, does nothing.
            if ("videos".equals(screen) && activity instanceof MainActivity) {
                ((MainActivity) activity).getBottomNavigationView().setSelectedItemId(R.id.tab_action_videos);
            }
        });
    }
}
