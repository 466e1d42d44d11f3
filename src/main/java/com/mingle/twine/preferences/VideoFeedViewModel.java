package com.mingle.twine.preferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.FeedVideo;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.response.VideoFeedResponse;
import com.mingle.twine.utils.SingleLiveEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import retrofit2.HttpException;

/**
 * The video feed: other users' videos from GET /v5/feed_videos, a page at a time (the first page
 * again on refresh), and what the feed screen shows around them.
 */
public class VideoFeedViewModel extends ViewModel {
    /**
     * This is the number of videos asked for per request. Each page appends up to this many: for
     * example, two loads of 5 give a list of 10.
     */
    static final int PAGE_SIZE = 5;

    private final MutableLiveData<Boolean> uploadTutorialVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedUserId = new MutableLiveData<>();
    private final MutableLiveData<FeedState> feedState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> blurryOverlay = new MutableLiveData<>();
    private final SingleLiveEvent<LoadResult> loadResult = new SingleLiveEvent<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<FeedVideo> videos = new ArrayList<>();
    /** The next page to load; 0 once the last page came. */
    private int nextPage = 1;
    private boolean loading;
    private boolean loaded;

    public VideoFeedViewModel() {
        // The model stays registered for its whole life so that onNewMatch receives events.
        // onCleared unregisters it; otherwise the bus would keep a cleared model alive.
        EventBus.getDefault().register(this);
    }

    /**
     * Loads the first page unless it is loaded or loading already. The upload tutorial is asked
     * for while the signed-in user has no video; the videos are blurred for an account marked as a
     * scam. With nobody signed in the feed is empty.
     */
    public void loadInitial() {
        User user = UserDataManager.getInstance().getCurrentUser();
        // These two values are set on every call, even when the feed is already loaded. A
        // returning screen therefore sees the user's current video count and scam flag.
        uploadTutorialVisible.setValue(user != null && user.getVideoCount() == 0);
        blurryOverlay.setValue(user != null && user.isScammed());
        // loaded becomes true only after a page arrives. After a failed first load, a later call
        // therefore tries again.
        if (loaded || loading) {
            return;
        }
        if (user == null) {
            loadingState.setValue(false);
            emptyState.setValue(true);
            return;
        }
        loadingState.setValue(true);
        load(LoadResult.FIRST_PAGE, 1);
    }

    /** Loads the next page, if there is one and no load is running. */
    public void loadMore() {
        // Nothing loads before the first page has arrived. Nothing loads after the last page
        // either, because nextPage is 0 then.
        if (loaded && !loading && nextPage > 0) {
            load(LoadResult.MORE, nextPage);
        }
    }

    /** Loads the first page again; showRefreshing: show the pull-to-refresh spinner meanwhile. */
    public void requestRefresh(boolean showRefreshing) {
        // A refresh is refused while any load runs, so that two answers never write into the list
        // at once. refreshing is still set to false, so the spinner stops.
        if (UserDataManager.getInstance().isUserEmpty() || loading) {
            refreshing.setValue(false);
            return;
        }
        refreshing.setValue(showRefreshing);
        load(LoadResult.REFRESH, 1);
    }

    public void refresh() {
        requestRefresh(false);
    }

    private void load(int kind, int page) {
        loading = true;
        // The callbacks call setValue, which LiveData allows only on the main thread. The
        // disposable is kept so that onCleared can drop an answer still pending.
        disposables.add(ApiRepository.getInstance().getVideoFeeds(page, PAGE_SIZE)
                .subscribe(response -> onLoaded(kind, page, response), throwable -> onLoadFailed(kind, throwable)));
    }

    private void onLoaded(int kind, int page, VideoFeedResponse response) {
        loading = false;
        loaded = true;
        // Page 1 replaces the list instead of appending. For example, pages 1 and 2 give 10
        // videos; a refresh then leaves only page 1's 5.
        if (page == 1) {
            videos.clear();
        }
        videos.addAll(response.getVideos());
        nextPage = response.getNextPage();
        // A copy is handed out, so later appends do not change a list that the screen already
        // holds.
        feedState.setValue(new FeedState(page == 1, new ArrayList<>(videos)));
        // The empty message marks the load as successful.
        finishLoad(kind, "");
    }

    private void onLoadFailed(int kind, Throwable throwable) {
        // On failure, loaded and nextPage stay as they were. The next loadMore therefore asks for
        // the same page again.
        loading = false;
        String message = null;
        // Retrofit can hold a null response here. In that case, and for errors that are not HTTP
        // errors, the default message below is used.
        if (throwable instanceof HttpException && ((HttpException) throwable).response() != null) {
            message = TwineApplication.getInstance().getRetrofitHelper()
                    .getErrorMessage(((HttpException) throwable).response().errorBody());
        }
        if (message == null || message.isEmpty()) {
            message = TwineApplication.getInstance().getString(R.string.tw_videos_load_failed);
        }
        finishLoad(kind, message);
    }

    private void finishLoad(int kind, String errorMessage) {
        // Only the first load drives loadingState; a refresh uses refreshing instead, and loading
        // more uses neither.
        if (kind == LoadResult.FIRST_PAGE) {
            loadingState.setValue(false);
        }
        refreshing.setValue(false);
        // Emptiness is judged on the whole list. A failed load with videos already shown therefore
        // does not show the empty state.
        emptyState.setValue(videos.isEmpty());
        loadResult.setValue(new LoadResult(kind, errorMessage));
    }

    /** A match with a feed user: that user's page is bound again (messaging is open to them now). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMatch(NewMatchedNotificationEvent event) {
        User user = UserDataManager.getInstance().getCurrentUser();
        if (user != null) {
            // The match id is saved on the stored user before the page is bound again, so the page
            // reads the new match.
            user.addMatchId(event.getMatchedUserId());
            UserDataManager.getInstance().saveUser(user);
            selectedUserId.setValue(event.getMatchedUserId());
        }
    }

    @Override
    protected void onCleared() {
        EventBus.getDefault().unregister(this);
        // clear drops pending requests, so no callback calls setValue after the model is cleared.
        disposables.clear();
    }

    public LiveData<Boolean> getUploadTutorialVisible() {
        return uploadTutorialVisible;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    /** The id of a user whose state changed, so that the page showing them is bound again. */
    public LiveData<Integer> getSelectedUserId() {
        return selectedUserId;
    }

    public LiveData<FeedState> getFeedState() {
        return feedState;
    }

    /** True while the first page loads. */
    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    public LiveData<Boolean> getBlurryOverlay() {
        return blurryOverlay;
    }

    /** Each finished load, once. */
    public LiveData<LoadResult> getLoadResult() {
        return loadResult;
    }

    /** The videos loaded so far; reset: the list starts again (the first page was loaded). */
    public static class FeedState {
        private final boolean reset;
        private final List<FeedVideo> items;

        FeedState(boolean reset, List<FeedVideo> items) {
            this.reset = reset;
            // This is a read-only view over the copy made in onLoaded; the screen cannot change
            // the model's list through it.
            this.items = Collections.unmodifiableList(items);
        }

        public boolean isReset() {
            return reset;
        }

        public List<FeedVideo> getItems() {
            return items;
        }
    }

    /** How a load ended: its kind and the error message ("" when it succeeded). */
    public static class LoadResult {
        /**
         * These values are the kind argument of load and of finishLoad.
         */
        public static final int FIRST_PAGE = 0;
        public static final int MORE = 1;
        public static final int REFRESH = 2;
        private final int kind;
        private final String errorMessage;

        LoadResult(int kind, String errorMessage) {
            this.kind = kind;
            this.errorMessage = errorMessage;
        }

        public int getKind() {
            return kind;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
