/*
 * Fetches the settings of the app's channel (APP_NAME) on the IO scheduler and stores them in the
 * signed-in user, then saves that user. Errors are only logged.
 */
package com.mingle.twine.net.jobs;

import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.net.config.ApiConstants;
import com.mingle.twine.utils.rx.BackgroundScheduler;

/**
 * Reloads the settings of the app's channel from the server in the background into the signed-in
 * user.
 */
public class LoadChannelSettingsJob {

    public static void schedule() {
        ApiRepository.getInstance().getChannelSettings(ApiConstants.APP_NAME)
                .subscribeOn(BackgroundScheduler.io())
                .subscribe(settings -> {
                    // The user is looked up when the answer arrives, not when the job was
                    // scheduled, so settings arriving after a sign-out are discarded.
                    User user = UserDataManager.getInstance().getCurrentUser();
                    if (user != null) {
                        user.setChannelSetting(settings);
                        // Saving persists the changed user; setChannelSetting alone only changes
                        // this instance.
                        UserDataManager.getInstance().saveUser(user);
                    }
                }, ErrorLogger::logException);
    }
}
