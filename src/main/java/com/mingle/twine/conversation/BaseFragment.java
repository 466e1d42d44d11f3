package com.mingle.twine.conversation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments: work that needs the host activity runs only while the fragment has
 * a live one.
 */
public class BaseFragment extends Fragment {

    /** Runs the action with the host activity; does nothing when detached or when it is finishing. */
    protected void withActivity(ActivityAction action) {
        FragmentActivity activity = getActivity();
        // Checked once at call time. An action that posts work for later has to check again when
        // that work runs.
        if (isAdded() && activity != null && !activity.isFinishing()) {
            action.run(activity);
        }
    }

    public interface ActivityAction {
        void run(FragmentActivity activity);
    }
}
