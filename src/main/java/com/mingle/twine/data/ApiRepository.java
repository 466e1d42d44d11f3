package com.mingle.twine.data;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.crypto.HashUtils;
import com.mingle.global.tokenhash.MediaUploader;
import com.mingle.inbox.model.InboxUser;
import com.mingle.inbox.model.credentials.InboxCredentials;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.Media;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.models.response.LuckySpinClaimResponse;
import com.mingle.twine.models.response.LuckySpinRewards;
import com.mingle.twine.models.response.LuckySpinSettings;
import com.mingle.twine.models.response.VideoFeedResponse;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.facebook.Utils;
import com.mingle.twine.utils.facebook.model.Album;
import com.mingle.twine.utils.facebook.model.Photo;
import com.mingle.twine.utils.rx.BackgroundScheduler;
import com.mingle.twine.utils.rx.SchedulerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The app's calls to its API, through RetrofitHelper.
 */
public class ApiRepository {
    /**
     * Created eagerly when the class loads, and shared by all callers.
     */
    private static final ApiRepository INSTANCE = new ApiRepository();

    public static ApiRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The API is looked up from the application on every call, so a replaced RetrofitHelper is
     * picked up.
     */
    private RetrofitHelper.TwineApi api() {
        return TwineApplication.getInstance().getRetrofitHelper().getApi();
    }

    /**
     * Calls without compose or onMain set no schedulers, so the subscriber decides the threads.
     * The empty HashMap is sent as the call's extra parameters.
     */
    public Single<ActionTokenSettingResponse> getActionTokenSettings() {
        return api().getActionTokenSettings(new HashMap<>());
    }

    public Single<User> reloadUserInfo(int userId) {
        return api().reloadUserInfo(userId, new HashMap<>());
    }

    public Single<ChannelSettings> getChannelSettings(String appName) {
        return api().getChannelSettings(appName, new HashMap<>());
    }

    /** Saves the user's fields on the server; the saved user arrives on the main thread. */
    public Observable<User> updateUser(int userId, User user) {
        // The request runs on the io scheduler, and the result is observed on the main thread.
        return api().updateUser(userId, user)
                .subscribeOn(BackgroundScheduler.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable updateLocation(int userId, TwineLocation location) {
        return api().updateLocation(userId, location);
    }

    public Single<ArrayList<FeedUser>> getFeeds(Map<String, Object> data) {
        return api().getFeeds(data);
    }

    /** A page of Facebook albums at the Graph URL given (a first page or a page's next link); answers on the main thread. */
    public Single<Utils.DataResult<Album>> getAlbumsPage(String url) {
        // url is passed through unchanged, whether a first page or a page's next link.
        return api().getFbAlbumsNext(url).compose(SchedulerUtils.ioToMain());
    }

    /** A page of an album's photos at the Graph URL given; answers on the main thread. */
    public Single<Utils.DataResult<Photo>> getPhotosPage(String url) {
        return api().getFbPhotosNext(url).compose(SchedulerUtils.ioToMain());
    }

    public Single<GetInboxUserIdResponse> getInboxUserId(int userId) {
        return api().getInboxUserId(userId, new HashMap<>());
    }

    /** The inbox users' profiles (each with its inbox user id as id). */
    public Single<ArrayList<InboxUser>> getInboxUsersProfile(List<Integer> inboxUserIds) {
        return api().getInboxUsersProfile(inboxUserIds, new HashMap<>());
    }

    /** The packages of this type (e.g. "coin") sold in the country; delivered on the main thread. */
    public Single<List<CreditProduct>> getCreditProducts(String countryCode, String type) {
        Map<String, Object> query = new HashMap<>();
        query.put("country_code", countryCode);
        query.put("type", type);
        // The app name string resource goes in as the channel argument of the request.
        return api().getRichPackagesAvailable(TwineApplication.getInstance().getString(R.string.app_name), query)
                .compose(SchedulerUtils.ioToMain());
    }

    public Completable verifyTransaction(Map<String, Object> transaction) {
        return api().verifyTransactions(transaction);
    }

    /** The lucky-spin wheel's image and slot labels; delivered on the main thread. */
    public Single<LuckySpinSettings> getSpinSettings() {
        return api().luckySpinSettings(new HashMap<>()).compose(SchedulerUtils.ioToMain());
    }

    /** The reward the server picked for the user's spin of this slot time; delivered on the main thread. */
    public Single<LuckySpinRewards> getSpinRewards(String endSlotTime) {
        Map<String, Object> body = new HashMap<>();
        body.put("end_slot_time", endSlotTime);
        return api().luckySpinReward(body).compose(SchedulerUtils.ioToMain());
    }

    /** Claims the spin's reward; the answer has the next spin time. Delivered on the main thread. */
    public Single<LuckySpinClaimResponse> claimSpin(String spinId) {
        return api().claimLuckySpinReward(spinId, new HashMap<>()).compose(SchedulerUtils.ioToMain());
    }

    /** A page (from 1) of the video feed; answers on the main thread. */
    public Single<VideoFeedResponse> getVideoFeeds(int page, int perPage) {
        // Page numbers start at 1, and perPage sets the page size.
        Map<String, Object> query = new HashMap<>();
        query.put("page", page);
        query.put("per_page", perPage);
        return api().getVideoFeeds(query).compose(SchedulerUtils.ioToMain());
    }

    /** The users' public profiles. */
    public Single<ArrayList<FeedUser>> getUsersByIds(List<String> userIds) {
        return api().getUserProfileByUserId(userIds, new HashMap<>()).compose(SchedulerUtils.ioToMain());
    }

    /** Reports the user for the reason (a FlagOptionDialog key); done on the main thread. */
    public Completable reportUser(int userId, String reason) {
        Map<String, Object> body = new HashMap<>();
        body.put("reason", reason);
        return onMain(api().flagUser(userId, body));
    }

    /** A vote on the user: "like", "pass" or "hi", from this screen; done on the main thread. */
    public Completable vote(int userId, String voteType, String screen) {
        Map<String, Object> body = new HashMap<>();
        body.put("vote_type", voteType);
        body.put("screen", screen);
        return onMain(api().vote(userId, body));
    }

    public Completable blockUser(int userId) {
        return onMain(api().blockUser(userId, new HashMap<>()));
    }

    public Completable unblockUser(int userId) {
        return onMain(api().unblockUser(userId, new HashMap<>()));
    }

    /**
     * Adds the video file to the user's videos: the server makes the video, the file goes to the
     * media storage (videos/[user id]/[file name]), then the server is told it is uploaded. The
     * video arrives on the main thread.
     */
    public Single<UserVideo> uploadVideo(int userId, String fileName, String videoPath) {
        // Order matters. The server video is made first so its id exists. singleOrError fails
        // unless exactly one video is emitted. Storage runs inside fromAction so its IOException
        // becomes an error. markVideoUploaded runs only after storage succeeded, and the emitted
        // value is the created video, not the mark response. If storage fails, the created video
        // is left unmarked.
        return api().createVideo(new Media(fileName)).singleOrError()
                .flatMap(video -> Completable.fromAction(() -> storeVideo(userId, fileName, videoPath))
                        .andThen(api().markVideoUploaded(video.getId(), new Base()))
                        .andThen(Single.just(video)))
                .compose(SchedulerUtils.ioToMain());
    }

    private static void storeVideo(int userId, String fileName, String videoPath) throws IOException {
        // Bucket and access keys for the media storage come from the InboxCredentials constants.
        InboxCredentials storage = new InboxCredentials(InboxCredentials.APP_ID, InboxCredentials.PUSHER_APP_ID,
                InboxCredentials.PUSHER_KEY, InboxCredentials.PUSHER_SECRET, InboxCredentials.PUSHER_CLUSTER,
                InboxCredentials.LOGIN_SECRET, InboxCredentials.LOGIN_SALT, InboxCredentials.LOGIN_SHA1);
        // Blocking call. The file goes under "videos/" plus the user id, with the key pair hashed
        // through HashUtils.
        String result = MediaUploader.uploadVideo(TwineApplication.getInstance(), storage.getBucket(), videoPath, fileName,
                "videos/" + userId, HashUtils.hash(storage.getAccessKey(), storage.getSecretKey()));
        // Any result other than exactly "successful", null included, counts as a failed upload.
        if (!"successful".equals(result)) {
            throw new IOException("Video upload failed: " + fileName);
        }
    }

    /**
     * Subscribes to the request on the io scheduler and delivers completion or error on the main
     * thread.
     */
    private static Completable onMain(Completable request) {
        return request.subscribeOn(BackgroundScheduler.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
