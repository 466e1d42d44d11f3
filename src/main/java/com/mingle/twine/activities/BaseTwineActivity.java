package com.mingle.twine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.global.tokenhash.IdListUtils;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.net.pusher.PusherManager;
import com.mingle.twine.utils.AlertHelper;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.HttpException;

/**
 * Base of the screens that show the feed and the inbox; the actions they share live here: like
 * and say hi, block and unblock, and the video upload. While resumed it shows the server's system
 * messages (PusherManager's NOTIFY_NEW_SYSTEM_MESSAGE and NOTIFY_MEDIA_REJECTED broadcasts).
 */
public class BaseTwineActivity extends BaseActivity {
    /** The index of the upload screen (the video picker) among the tabs. */
    public static final int TAB_UPLOAD = 1;
    /**
     * Both stay 0 and null until a screen sets them.
     */
    private int requestCode;
    private Fragment uploadCallback;
    private final BroadcastReceiver systemMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions carry their text in the "message" extra.
            AlertHelper.showInfoDialog(BaseTwineActivity.this, intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("NOTIFY_NEW_SYSTEM_MESSAGE");
        filter.addAction("NOTIFY_MEDIA_REJECTED");
        // Registered before flushing, so the held broadcasts reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(systemMessageReceiver, filter);
        PusherManager.getInstance(getApplication()).flushPendingBroadcasts();
    }

    @Override
    protected void onPause() {
        // Paired with onResume: while paused, this screen shows none of these messages.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(systemMessageReceiver);
        super.onPause();
    }

    /** The request code the next picked video comes back with. */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The fragment the next picked video goes to (in its onActivityResult). */
    public void setUploadCallback(Fragment uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * The upload tab (TAB_UPLOAD) is the video picker, opened for the upload callback with the
     * request code (it answers with the extras video_path and file_name); no other tab is opened
     * this way.
     */
    public void selectTab(int index, boolean smoothScroll) {
        // Only while the callback fragment is attached. Starting from the fragment sends the
        // result to the fragment's onActivityResult.
        if (index == TAB_UPLOAD && uploadCallback != null && uploadCallback.isAdded()) {
            uploadCallback.startActivityForResult(new Intent(this, VideoPickerActivity.class), requestCode);
        }
    }

    /** Adds the picked video to the signed-in user's videos (see ApiRepository.uploadVideo). */
    public void onVideoSelected(String fileName, String videoPath) {
        User user = UserDataManager.getInstance().getCurrentUser();
        // Signed out: nothing is uploaded.
        if (user == null) {
            return;
        }
        // Not cancelable, so the indicator stays until the upload ends.
        showLoading(false);
        // hideLoading posts to the UI thread, so these callbacks can run on whatever thread the
        // result arrives.
        ApiRepository.getInstance().uploadVideo(user.getId(), fileName, videoPath).subscribe(video -> {
            hideLoading();
            addVideo(video);
            AlertHelper.showInfoDialog(this, getString(R.string.tw_video_uploaded));
        }, throwable -> {
            hideLoading();
            showError(throwable, R.string.tw_video_upload_failed);
        });
    }

    private void addVideo(UserVideo video) {
        // Read again, since the stored user may have changed during the upload.
        User user = UserDataManager.getInstance().getCurrentUser();
        if (user != null) {
            // With no video list yet, a new one is started.
            ArrayList<UserVideo> videos = user.getVideos() != null ? user.getVideos() : new ArrayList<>();
            videos.add(video);
            user.setVideos(videos);
            // The first video added becomes primary when none is set.
            if (!user.hasPrimaryVideo()) {
                user.setPrimaryVideoId(video.getId());
            }
            UserDataManager.getInstance().saveUser(user);
        }
    }

    /** Asks the user to add a profile photo first (liking and messaging need one). */
    public void showUpgradeDialog() {
        AlertHelper.showInfoDialog(this, getString(R.string.tw_upgrade_photo_required));
    }

    /**
     * Likes the user (or passes, with like false) from this screen. The like shows at once; if
     * the server refuses it, it is taken back.
     */
    public void likeUser(FeedUser user, boolean like, String screen) {
        // Kept to put the previous state back if the vote fails.
        boolean wasLiked = user.isInteractionPrimary();
        user.setInteractionPrimary(like);
        ApiRepository.getInstance().vote(user.getId(), like ? "like" : "pass", screen).subscribe(() -> {
        }, throwable -> {
            user.setInteractionPrimary(wasLiked);
            showError(throwable, R.string.tw_action_failed);
        });
    }

    /**
     * Says hi to the user from this screen, at most FeedUser.SAY_HI_COUNT_MAX times per user. The
     * hi counts as sent at once (UserDataManager.isSayHiSent); if the server refuses it, it is
     * taken back.
     */
    public void sayHiUser(FeedUser user, String screen) {
        User currentUser = UserDataManager.getInstance().getCurrentUser();
        // Signed out, or the cap for this user is reached: nothing is sent.
        if (currentUser == null || currentUser.getSayHiCount(user.getId()) >= FeedUser.SAY_HI_COUNT_MAX) {
            return;
        }
        // Counted before the request, so a second tap while it runs already sees the raised count.
        updateSayHiCount(user.getId(), 1);
        user.setInteractionSecondary(true);
        ApiRepository.getInstance().vote(user.getId(), "hi", screen).subscribe(() -> {
        }, throwable -> {
            // A refusal undoes the count and the mark.
            updateSayHiCount(user.getId(), -1);
            user.setInteractionSecondary(false);
            showError(throwable, R.string.tw_action_failed);
        });
    }

    private void updateSayHiCount(int userId, int change) {
        User currentUser = UserDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            currentUser.addSayHiCount(userId, change);
            UserDataManager.getInstance().saveUser(currentUser);
        }
    }

    /** Notes on the phone that the signed-in user blocked this user. */
    public void markBlockedUser(int userId, int inboxUserId) {
        User currentUser = UserDataManager.getInstance().getCurrentUser();
        // Added only when missing, so the list never holds an id twice. The array grows by one,
        // e.g. [3, 8] plus 5 gives [3, 8, 5].
        if (currentUser != null && !IdListUtils.contains(currentUser.getBlockedUserIds(), userId)) {
            int[] blocked = currentUser.getBlockedUserIds() != null ? currentUser.getBlockedUserIds() : new int[0];
            int[] updated = Arrays.copyOf(blocked, blocked.length + 1);
            updated[blocked.length] = userId;
            currentUser.setBlockedUserIds(updated);
            UserDataManager.getInstance().saveUser(currentUser);
        }
    }

    /** Takes the user out of the signed-in user's blocked users on the phone. */
    public void clearBlockedUser(int userId) {
        User currentUser = UserDataManager.getInstance().getCurrentUser();
        if (currentUser != null && IdListUtils.contains(currentUser.getBlockedUserIds(), userId)) {
            // Drops every copy of the id, e.g. [3, 8, 5] without 8 gives [3, 5].
            currentUser.setBlockedUserIds(Arrays.stream(currentUser.getBlockedUserIds()).filter(id -> id != userId).toArray());
            UserDataManager.getInstance().saveUser(currentUser);
        }
    }

    /** Blocks the user on the server; if it refuses, the block noted on the phone is taken back. */
    public void blockUserOnServer(int userId, int inboxUserId) {
        ApiRepository.getInstance().blockUser(userId).subscribe(() -> {
        }, throwable -> {
            clearBlockedUser(userId);
            showError(throwable, R.string.tw_action_failed);
        });
    }

    /** Blocks a user the signed-in user has a conversation with: in the inbox and on the server. */
    public void blockConversationUser(int userId, int inboxUserId) {
        // Phone, then inbox, then server. A server refusal undoes only the phone note; the inbox
        // block stays.
        markBlockedUser(userId, inboxUserId);
        TwineApplication.getInstance().getInboxService().blockUser(userId, inboxUserId);
        blockUserOnServer(userId, inboxUserId);
    }

    /** Unblocks the user on the server and in the inbox; if the server refuses, the user stays blocked. */
    public void unblockUser(int userId, int inboxUserId) {
        // Success leaves the phone's blocked list as it is; a refusal puts the user back on it.
        ApiRepository.getInstance().unblockUser(userId).subscribe(() -> {
            // The inbox is told only when the inbox user id is known (above 0).
            if (inboxUserId > 0) {
                TwineApplication.getInstance().getInboxService().unblockUser(userId, inboxUserId);
            }
        }, throwable -> {
            markBlockedUser(userId, inboxUserId);
            showError(throwable, R.string.tw_action_failed);
        });
    }

    /** The server's message for a refused request, else the fallback. */
    private void showError(Throwable throwable, int fallback) {
        ErrorLogger.logException(throwable);
        String message = null;
        // Only an HTTP error with a response carries the server's message. Anything else, or an
        // empty message, shows the fallback.
        if (throwable instanceof HttpException && ((HttpException) throwable).response() != null) {
            message = TwineApplication.getInstance().getRetrofitHelper().getErrorMessage(((HttpException) throwable).response().errorBody());
        }
        AlertHelper.showErrorDialog(this, TextUtils.isEmpty(message) ? getString(fallback) : message, null);
    }
}
