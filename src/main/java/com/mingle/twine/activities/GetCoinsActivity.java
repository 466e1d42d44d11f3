package com.mingle.twine.activities;

import com.appodeal.ads.Appodeal;

/**
 * The coin shop screen of the full app is not part of this project; only its rewarded-video check,
 * which the get-coins dialog uses, is.
 */
public class GetCoinsActivity {

    /** Whether a rewarded video is loaded and can be shown now. */
    public static boolean isRewardedVideoAvailable() {
        // Only checks; nothing here loads or shows a video.
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }
}
