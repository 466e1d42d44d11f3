package com.mingle.twine.room;

import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;

/**
 * The phone's stored copies of server data.
 */
public class RoomHelper {

    /** Keeps the user as the phone's copy of the signed-in user. */
    public static void saveUser(User user) {
        // Delegates to UserDataManager's single instance; RoomHelper itself keeps no state.
        UserDataManager.getInstance().saveUser(user);
    }
}
