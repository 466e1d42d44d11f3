package com.mingle.twine.conversation;

/**
 * Callbacks between a feed screen and its dialogs.
 */
public interface FeedCallbacks {

    /** What the more-options dialog of a feed user asks of the feed. */
    interface FeedActionListener {
        /** Report was picked: show the flag sheet. */
        void onReportRequested();

        /** Block (or unblock) was picked: ask to confirm. */
        void showBlockDialog();
    }
}
