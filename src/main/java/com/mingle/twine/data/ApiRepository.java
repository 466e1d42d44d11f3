package com.mingle.twine.data;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.User;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.net.RetrofitHelper;

import java.util.HashMap;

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

    public Single<User> reloadUserInfo(int userId) {
        return api().reloadUserInfo(userId, new HashMap<>());
    }

    public Single<ChannelSettings> getChannelSettings(String appName) {
        return api().getChannelSettings(appName, new HashMap<>());
    }
}
