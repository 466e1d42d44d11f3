package com.mingle.twine.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;

import okhttp3.ResponseBody;

/**
 * What the app keeps for the signed-in user's session, and the messages that go with it.
 */
public class TwineSessionManager {
    private static final TwineSessionManager INSTANCE = new TwineSessionManager();
    private final Session session = new Session();

    public static TwineSessionManager getInstance() {
        return INSTANCE;
    }

    /** This run of the app (kept in memory only, so it starts afresh with the app). */
    public Session getSession() {
        return session;
    }

    /**
     * Tells why reporting the user was refused: the server's message (e.g. that the user was
     * reported already), else that the report failed.
     */
    public void showFlaggedUserError(FragmentActivity activity, ResponseBody errorBody, FeedUser feedUser) {
        String message = TwineApplication.getInstance().getRetrofitHelper().getErrorMessage(errorBody);
        AlertHelper.showErrorDialog(activity, TextUtils.isEmpty(message) ? activity.getString(R.string.tw_report_failed) : message, null);
    }

    public static class Session {
        private boolean tutorialShown;

        /** Whether the video upload tutorial was shown in this session. */
        public boolean isTutorialShown() {
            return tutorialShown;
        }

        public void setTutorialShown(boolean tutorialShown) {
            this.tutorialShown = tutorialShown;
        }
    }
}
