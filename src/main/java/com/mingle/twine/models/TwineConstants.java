/*
 * Shared constants for the app: time units in milliseconds, request parameter and intent extra
 * keys, push message field names, media size limits, format strings, and maps from gender codes to
 * string resources. Most values are fixed literals. REFRESH_LOCATION_TIME is the exception: it is
 * chosen from the AppConfig flag when the class is initialized.
 */
package com.mingle.twine.models;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.AppConfig;

import java.util.HashMap;

public class TwineConstants {
    /**
     * SECOND is 1000, so every time unit below is in milliseconds. Each one is built from the one
     * before it, so DAY comes to 86,400,000.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    /**
     * Sixty days is 5,184,000,000 ms. That exceeds the int range, and it fits only because DAY is
     * a long.
     */
    public static final long OUT_DATE_USER_TIME = 60 * DAY;
    public static final String STARTING_AFTER_PARAM = "starting_after";
    public static final String RECEIVER_ID_PARAM = "receiver_id";
    public static final String PAGE_KEY_PARAM = "page";
    public static final String CHECK_MATCHED_PARAM = "check_matched";
    public static final String DURATION_PARAM = "duration";

    public static final String INTERACTION_INFO_PARAM = "interaction_info";
    public static final String PARAM_LOAD_SALE_EVENT_CAMPAIGN = "load_campaign";

    public static final String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";


    public static final String DEFAULT_PHOTO_EXTENSION = ".jpg";
    public static final String DEFAULT_VIDEO_EXTENSION = ".mp4";
    public static final int MAX_PHOTO_SIZE = 800;

    public static final int MAX_TIME_DISPLAY_SAY_HI_CONFIRM_DIALOG = 1;

    public static final int MAX_PHOTO_VERIFICATION_SIZE = 300;
    public static final long CLICK_VIEW_THRESHOLD = 600;

    //refresh location
    /*If fastLocation is set true, the time refresh location = 5mins else time refresh location = 60 mins*/
    public static final long REFRESH_LOCATION_TIME = AppConfig.fastLocationRefresh ? TwineConstants.MINUTE * 5 :
            TwineConstants.HOUR;

    public static final String GCM_MESSAGE_TYPE = "n_type";
    public static final String GCM_MESSAGE = "message";
    public static final String GCM_BANNED = "banned";
    public static final String GCM_TAG = "[Twine] [GCM]";
    public static final String GCM_MEDIA_URL = "media-url";
    public static final String GCM_CONVERSATION_COUNT = "notification_count";
    public static final String GCM_CONVERSATION_ID = "conversation_id";

    /**
     * Each map is filled by an instance initializer in an anonymous HashMap subclass. Keys are
     * gender codes and values are string resource ids. This map uses singular labels, while
     * GENDER_LOOKING_FOR_MAP uses plural ones. Both maps share the same "both" entry.
     */
    public static HashMap<String, Integer> GENDER_MAP = new HashMap<String, Integer>() {
        {
            put("male", R.string.tw_gender_man);
            put("female", R.string.tw_gender_woman);
            put("both", R.string.tw_gender_both);
        }
    };
    public static HashMap<String, Integer> GENDER_LOOKING_FOR_MAP = new HashMap<String, Integer>() {
        {
            put("male", R.string.tw_gender_men);
            put("female", R.string.tw_gender_women);
            put("both", R.string.tw_gender_both);
        }
    };

    public static final String RICH_PACKAGE_TYPE_COIN = "coin";
    public static final String RICH_PACKAGE_TYPE_PA = "pa";


    /**
     * This is a path that starts with a slash, so it is meant to be appended to a base URL. Its
     * two %s placeholders are filled in order.
     */
    public static final String PLUS_POLICY_URL = "/info/%s/subscription?device_type=android_phone&rich_package=true&language_preference=%s";
    /**
     * Two arguments are expected in order: the base URL, then the path segment after /info/.
     */
    public static final String FAQ_LINK = "%s/info/%s/faq";

    public static final int TIME_DELAY_AFTER_INTERSTITAL_AD = 400;


    public static final String DEFAULT_SHOW_FILTER_COUNTRY = "default_show_filter_country";

    public static final String IS_RATING_APP = "is_rating_app";

    /**
     * The formatted text is placed in the body, and the inline style renders it in white.
     */
    public static final String GDPR_HTML_FORMAT = "<html><head><style type=\"text/css\">body{color: #ffffff}</style></head><body>%s</body></html>";
    /**
     * For example, 3 and 10 format to "3/10".
     */
    public static final String MEDIA_PAGE_FORMAT = "%d/%d";
    /**
     * %% outputs a literal percent sign, so 42 formats to "42 %".
     */
    public static final String PERCENT_PROGRESS_FORMAT = "%d %%";


    //feed back
    public static final String FEEDBACK_TYPE = "feedback_type";
    /**
     * These are the int values stored under the FEEDBACK_TYPE key.
     */
    public static final int FEEDBACK_TYPE_DEFAULT = 0;
    public static final int FEEDBACK_TYPE_DELETE_ACCOUNT = 1;


}
