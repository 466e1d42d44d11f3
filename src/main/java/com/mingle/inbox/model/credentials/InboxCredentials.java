package com.mingle.inbox.model.credentials;

/**
 * The inbox's identity with its services, and the settings that say where those services are.
 * Every setting is a system property whose default points at this machine (the stand-in server).
 */
public class InboxCredentials {
    /** The inbox REST API, ending with a slash. */
    public static final String BASE_URL = System.getProperty("inbox.base_url", "http://127.0.0.1:8080/inbox/");
    /** The media storage, ending with a slash; files go to [bucket]/[path]/[name] under it. */
    public static final String MEDIA_URL = System.getProperty("inbox.media_url", "http://127.0.0.1:8080/media/");
    /**
     * Like every setting here, this is read once when the class loads. Setting the property later
     * has no effect.
     */
    public static final String PUSHER_HOST = System.getProperty("inbox.pusher_host", "127.0.0.1");
    /**
     * Falls back to 8081 when the property is missing or not an integer.
     */
    public static final int PUSHER_PORT = Integer.getInteger("inbox.pusher_port", 8081);
    public static final String APP_ID = System.getProperty("inbox.app_id", "twine");
    public static final String PUSHER_APP_ID = System.getProperty("inbox.pusher_app_id", "local-inbox");
    public static final String PUSHER_KEY = System.getProperty("inbox.pusher_key", "local-inbox-pusher-key");
    public static final String PUSHER_SECRET = System.getProperty("inbox.pusher_secret", "local-inbox-pusher-secret");
    public static final String PUSHER_CLUSTER = System.getProperty("inbox.pusher_cluster", "local");
    public static final String LOGIN_SECRET = System.getProperty("inbox.login_secret", "local-inbox-login-secret");
    public static final String LOGIN_SALT = System.getProperty("inbox.login_salt", "local-inbox-login-salt");
    public static final String LOGIN_SHA1 = System.getProperty("inbox.login_sha1", "local-inbox-login-sha1");
    /**
     * The storage values are private and reached only through getBucket, getAccessKey and
     * getSecretKey.
     */
    private static final String STORAGE_BUCKET = System.getProperty("inbox.storage_bucket", "inbox");
    private static final String STORAGE_ACCESS_KEY = System.getProperty("inbox.storage_access_key", "local-storage-access-key");
    private static final String STORAGE_SECRET_KEY = System.getProperty("inbox.storage_secret_key", "local-storage-secret-key");

    private final String pusherKey;
    private final String loginSalt;

    /** Of the eight values ConversationManager passes, only the Pusher key and the login salt are used. */
    public InboxCredentials(String appId, String pusherAppId, String pusherKey, String pusherSecret,
                            String pusherCluster, String loginSecret, String loginSalt, String loginSha1) {
        this.pusherKey = pusherKey;
        this.loginSalt = loginSalt;
    }

    public String getPusherKey() {
        return pusherKey;
    }

    /** The salt of the Action-Token signatures on inbox requests. */
    public String getLoginSalt() {
        return loginSalt;
    }

    /**
     * The same static value for every instance, whatever the constructor was given.
     */
    public String getAccessKey() {
        return STORAGE_ACCESS_KEY;
    }

    public String getSecretKey() {
        return STORAGE_SECRET_KEY;
    }

    public String getBucket() {
        return STORAGE_BUCKET;
    }
}
