package com.mingle.twine.repository;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.rx.BackgroundScheduler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The signed-in user for view models: a copy to edit, and saving it to the server and the phone.
 */
public class UserRepository {
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /** A copy of the saved user, so edits stay apart from it until saved; null when nobody is signed in. */
    public User getCurrentUser() {
        User user = UserDataManager.getInstance().getCurrentUser();
        return user == null ? null : gson.fromJson(gson.toJson(user), User.class);
    }

    /** Sends the user to the server and keeps the server's answer as the saved user; results arrive on the main thread. */
    public Observable<User> saveUser(User user) {
        return ApiRepository.getInstance().updateUser(user.getId(), user)
                .subscribeOn(BackgroundScheduler.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(UserDataManager.getInstance()::saveUser);
    }
}
