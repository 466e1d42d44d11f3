/*
 * Collects named analytics properties in a JSONObject through chained add calls, then renders them
 * as a readable text block or as a string-to-string map. The string constants are the property
 * names and fixed values that callers pass to these calls. Each add method stores into the same
 * object and returns this, so a later add with the same name replaces the earlier value.
 */
package com.mingle.twine.models;

import com.mingle.global.tokenhash.ErrorLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryEvent {
    /**
     * Holds every property added so far. The constructor creates it empty, so the add methods
     * never see null.
     */
    private JSONObject userProperties;

    public static final String IS_PA = "is_pa";
    public static final String MOBILE = "mobile";
    public static final String WIFI = "wifi";
    public static final String REACT = "react";
    public static final String NO = "no";
    public static final String CAUSE = "cause";
    public static final String CAUSE_UNLOCK_WHO_VIEWED_ME = "unlock_who_viewed_me";
    public static final String CAUSE_UNLOCK_FANS = "unlock_fans";
    public static final String CAUSE_SAY_HI = "say_hi";
    public static final String CAUSE_BUY_STICKERS = "buy stickers";

    public static final String FIRST_TIME_ON_APP = "first_time_on_app";

    public static final String DEVICE = "device";
    public static final String REGISTRATION_WITH_FACEBOOK = "facebook";
    public static final String REGISTRATION_WITH_GOOGLE = "google";
    public static final String REGISTRATION_WITH_EMAIL = "email";
    public static final String REGISTRATION_METHOD = "method";

    public static final String PACKAGE_NAME = "package_name";
    public static final String CARRIER = "carrier";
    public static final String DAYS_ON_APP = "days_on_app";

    public static final String ACTION_GET_COIN = "get coins";
    public static final String ACTION_SEND_MSG = "send msg";
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_NONE = "none";
    public static final String ACTION_WATCH_AD = "watch_ad";

    /**
     * TYPE and INFO_TYPE are the same key, so adding both keeps only the value added last.
     */
    public static final String TYPE = "type";
    public static final String UNCHECK_MSG = "uncheck_msg";
    public static final String UNCHECK_FANS = "uncheck_fans";
    public static final String BONUS_VALUE = "bonus_value";

    public static final String UNLOCK_OPTION = "unlock_option";
    public static final String PRODUCT_ID = "product_id";

    public static final String STICKER_ID = "sticker_id";
    public static final String WITH_ID = "with_id";
    public static final String AT_SCREEN = "at_screen";
    public static final String NOTI_TYPE = "noti_type";
    public static final String REWARD_NAME = "reward_name";
    public static final String FROM_SCREEN = "from_screen";
    public static final String AMOUNT = "amount";
    public static final String MSG_TYPE_TEXT = "text";
    public static final String MSG_TYPE_AUDIO = "audio";
    public static final String MSG_TYPE_VIDEO = "video";
    public static final String MSG_TYPE_IMAGE = "img";
    public static final String MSG_TYPE_STICKER = "sticker";
    public static final String MSG_TYPE_GIFT = "gift";

    public static final String TAGS = "tags";
    public static final String RANDOM = "random";

    public static final String INFO_TYPE = "type";

    public static final String COUNTRY = "country";

    public static final String NETWORK = "network";

    public static final String SCREEN = "screen";

    public static final String LOG = "log";

    public static final String ERR_MSG = "err_msg";
    public static final String TOTAL_PHOTOS = "total_photos";
    public static final String TOTAL_VIDEOS = "total_videos";
    public static final String COIN_LEVEL = "coin_level";
    public static final String TO_ID = "to_id";
    public static final String REACTION = "reaction";
    public static final String REASON = "reason";
    public static final String ANSWER = "answer";
    public static final String PUSH_ENABLE = "push_enabled";
    public static final String HAPPY_WITH_RATING = "happy_with_rating";
    public static final String HAPPY_WITHOUT_RATING = "happy_without_rating";
    public static final String UNHAPPY_WITH_RESPONSE = "unhappy_with_response";
    public static final String UNHAPPY_WITHOUT_RESPONSE = "unhappy_without_response";
    public static final String YES = "yes";
    public static final String AGE_RANGE = "age_range";
    /**
     * Short flag values for callers to pass as strings instead of true and false.
     */
    public static final String TRUE = "T";
    public static final String FALSE = "F";
    public static final String DISTANCE = "distance";

    public FlurryEvent() {
        this.userProperties = new JSONObject();
    }

    /**
     * The float is widened to a double. org.json rejects NaN and infinite numbers with
     * JSONException; the stack trace is printed, the property is left out, and this is still
     * returned so the chain goes on.
     */
    public FlurryEvent addFloatProperty(String propertyName, float value) {
        try {
            userProperties.put(propertyName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Follows the same pattern as addFloatProperty: an error is printed and the chain continues
     * without that property.
     */
    public FlurryEvent addIntProperty(String propertyName, int value) {
        try {
            userProperties.put(propertyName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A null value removes any property already stored under that name instead of storing null,
     * following org.json's put.
     */
    public FlurryEvent addStringProperty(String propertyName, String value) {
        try {
            userProperties.put(propertyName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public FlurryEvent addBooleanProperty(String propertyName, boolean value) {
        try {
            userProperties.put(propertyName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Produces one line per property: two tabs, the key, a colon and three spaces, the value's
     * toString, then a newline. An event with no properties gives the empty string, and a key
     * whose lookup fails is logged and skipped.
     */
    public String describeProperties() {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = userProperties.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = userProperties.get(key);
                builder.append("\t\t").append(key).append(":   ").append(value.toString()).append('\n');
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return builder.toString();
    }

    /**
     * Every value becomes its toString form, so true becomes "true" and 3 becomes "3"; a key whose
     * lookup fails is left out. The returned HashMap has no defined iteration order.
     */
    public Map<String, String> toMap() {
        Map<String, String> properties = new HashMap<>();
        Iterator<String> iterator = userProperties.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                properties.put(key, userProperties.get(key).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }
}
