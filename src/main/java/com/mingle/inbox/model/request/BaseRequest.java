package com.mingle.inbox.model.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session fields every inbox request carries, as a query map (toMap) or as a JSON body.
 */
public class BaseRequest {
    /**
     * Field names are the wire names: Gson uses them as JSON keys when this object is sent as a
     * body.
     */
    private final String app_id;
    private final int user_id;
    private final String device_id;
    private final String language;
    private final String access_token;

    public BaseRequest(String appId, int userId, String deviceId, String language, String accessToken) {
        this.app_id = appId;
        this.user_id = userId;
        this.device_id = deviceId;
        this.language = language;
        this.access_token = accessToken;
    }

    /** A new mutable map of the fields that are set (query maps take no null values). */
    public Map<String, Object> toMap() {
        // LinkedHashMap keeps insertion order, so subclass parameters come after the session
        // fields.
        Map<String, Object> map = new LinkedHashMap<>();
        putIfSet(map, "app_id", app_id);
        // user_id is a primitive, so it is always put, as 0 when it was given as 0.
        map.put("user_id", user_id);
        putIfSet(map, "device_id", device_id);
        putIfSet(map, "language", language);
        putIfSet(map, "access_token", access_token);
        return map;
    }

    /**
     * Leaves out only null values; static and package-private so the subclasses add their own
     * fields the same way.
     */
    static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
