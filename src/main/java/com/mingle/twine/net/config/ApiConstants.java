package com.mingle.twine.net.config;

/**
 * Server settings of the app API. The address is scheme and host with no trailing slash (the
 * action-token interceptor cuts it from each URL); it points at this machine unless the
 * twine.base_url setting says otherwise.
 */
public class ApiConstants {
    /**
     * Both values are read once, when the class loads. Setting the system property after that
     * changes nothing.
     */
    public static final String BASE_URL = System.getProperty("twine.base_url", "http://127.0.0.1:8080");
    public static final String ACTION_TOKEN_KEY = System.getProperty("twine.action_token_key", "local-action-token-salt");
    /** The app's channel on the server (v5/channels/{app_name}; Pusher channel channel_<name>). */
    public static final String APP_NAME = "blackpeoplemingle";
}
