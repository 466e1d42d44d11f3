package com.mingle.twine.data;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.net.RetrofitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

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

    public Observable<User> updateUser(int userId, User user) {
        return api().updateUser(userId, user);
    }

    public Completable updateLocation(int userId, TwineLocation location) {
        return api().updateLocation(userId, location);
    }

    public Single<ArrayList<FeedUser>> getFeeds(Map<String, Object> query) {
        return api().getFeeds(query);
    }
}
