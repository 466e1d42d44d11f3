package com.mingle.twine.net.config;

import com.pusher.client.PusherOptions;

/**
 * Real-time (Pusher) settings of the app. The server points at this machine (loopback, no TLS)
 * unless the twine.pusher_* settings say otherwise.
 */
public class NetConfig {
    public static final String PUSHER_KEY = System.getProperty("twine.pusher_key", "local-pusher-key");
    public static final String PUSHER_HOST = System.getProperty("twine.pusher_host", "127.0.0.1");
    /**
     * Integer.getInteger falls back to 8081 when the property is missing or is not a number.
     */
    public static final int PUSHER_PORT = Integer.getInteger("twine.pusher_port", 8081);
    /**
     * Only "true", in any case, turns TLS on; any other value means no TLS.
     */
    public static final boolean PUSHER_TLS = Boolean.parseBoolean(System.getProperty("twine.pusher_tls", "false"));

    public static PusherOptions pusherOptions() {
        // The ws and wss ports are the same, so only twine.pusher_tls selects the scheme. The
        // server must speak that scheme on this port.
        return new PusherOptions().setHost(PUSHER_HOST).setWsPort(PUSHER_PORT).setWssPort(PUSHER_PORT).setUseTLS(PUSHER_TLS);
    }
}
