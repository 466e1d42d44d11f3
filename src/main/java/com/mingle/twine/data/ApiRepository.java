package com.mingle.twine.data;

import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.TwineLocation;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.models.response.LuckySpinClaimResponse;
import com.mingle.twine.models.response.LuckySpinRewards;
import com.mingle.twine.models.response.LuckySpinSettings;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.facebook.Utils;
import com.mingle.twine.utils.facebook.model.Album;
import com.mingle.twine.utils.facebook.model.Photo;
import com.mingle.twine.utils.rx.BackgroundScheduler;
import com.mingle.twine.utils.rx.SchedulerUtils;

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
    private static final ApiRepository INSTANCE = new ApiRepository();

    public static ApiRepository getInstance() {
        return INSTANCE;
    }

    private RetrofitHelper.TwineApi api() {
        return TwineApplication.getInstance().getRetrofitHelper().getApi();
    }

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
        return api().getFbAlbumsNext(url).subscribeOn(BackgroundScheduler.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** A page of an album's photos at the Graph URL given; answers on the main thread. */
    public Single<Utils.DataResult<Photo>> getPhotosPage(String url) {
        return api().getFbPhotosNext(url).subscribeOn(BackgroundScheduler.io()).observeOn(AndroidSchedulers.mainThread());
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
}
