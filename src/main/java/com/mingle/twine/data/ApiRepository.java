package com.mingle.twine.data;

import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.net.RetrofitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

    public Single<GetInboxUserIdResponse> getInboxUserId(int userId) {
        return api().getInboxUserId(userId, new HashMap<>());
    }

    /** The inbox users' profiles (each with its inbox user id as id). */
    public Single<ArrayList<InboxUser>> getInboxUsersProfile(List<Integer> inboxUserIds) {
        return api().getInboxUsersProfile(inboxUserIds, new HashMap<>());
    }
}
