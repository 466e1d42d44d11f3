/*
 * Reloads the signed-in user's data from the server on the IO scheduler, saves the reloaded user
 * and then posts UserReloadedEvent. Without a signed-in user no request is made, and a failed
 * request is only logged.
 */
package com.mingle.twine.net.jobs;

import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.utils.rx.BackgroundScheduler;

import org.greenrobot.eventbus.EventBus;

/**
 * Reloads the signed-in user from the server (current_user_info) in the background, keeps it and
 * posts UserReloadedEvent.
 */
public class SyncUserJob {

    public static void schedule() {
        User user = UserDataManager.getInstance().getCurrentUser();
        // The id for the request comes from the current user, so with nobody signed in there is
        // nothing to reload.
        if (user == null) {
            return;
        }
        ApiRepository.getInstance().reloadUserInfo(user.getId())
                .subscribeOn(BackgroundScheduler.io())
                .subscribe(reloaded -> {
                    // Saved before the event is posted, so subscribers reacting to
                    // UserReloadedEvent read the reloaded user.
                    UserDataManager.getInstance().saveUser(reloaded);
                    EventBus.getDefault().post(new UserReloadedEvent());
                }, ErrorLogger::logException);
    }
}
