package com.mingle.twine.repository;

import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;

import io.reactivex.Observable;

/**
 * The signed-in user for view models: a copy to edit, and saving it to the server and the phone.
 */
public class UserRepository {

    /** A copy of the saved user, so edits stay apart from it until saved; null when nobody is signed in. */
    public User getCurrentUser() {
        // Each call returns a new copy, so two callers never share edits.
        return UserDataManager.getInstance().copyCurrentUser();
    }

    /** Sends the user to the server and keeps the server's answer as the saved user; results arrive on the main thread. */
    public Observable<User> saveUser(User user) {
        // doOnNext saves each answer before it reaches the subscriber, so the subscriber already
        // finds the saved user updated. A failed request saves nothing.
        return ApiRepository.getInstance().updateUser(user.getId(), user)
                .doOnNext(UserDataManager.getInstance()::saveUser);
    }
}
