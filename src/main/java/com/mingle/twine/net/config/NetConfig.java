package com.mingle.twine.net.config;

/**
 * Real-time (Pusher) settings of the app.
 */
public class NetConfig {
    public static final String PUSHER_KEY = System.getProperty("twine.pusher_key", "local-pusher-key");
}
