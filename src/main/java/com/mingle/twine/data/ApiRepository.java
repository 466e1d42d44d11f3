package com.mingle.twine.data;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.User;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.rx.BackgroundScheduler;

import java.util.HashMap;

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

    /** Saves the user's fields on the server; the saved user arrives on the main thread. */
    public Observable<User> updateUser(int userId, User user) {
        return api().updateUser(userId, user)
                .subscribeOn(BackgroundScheduler.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
