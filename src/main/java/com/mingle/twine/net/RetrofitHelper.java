/*
 * Builds the OkHttp client and Retrofit instance for the app's REST backend and exposes the
 * generated endpoint interface. initApi must run first, because getApi and parseError only read
 * the api and retrofit fields it sets. Every request passes through a header interceptor that adds
 * user id, auth token and User-Agent. It then passes the action-token, common, logging and Chucker
 * interceptors in that order. The auth token is looked up per request from preferences, then the
 * current user, then a device data file. One snake_case Gson instance converts request bodies,
 * success responses and error bodies.
 */
package com.mingle.twine.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.mingle.global.actiontoken.ActionTokenInterceptor;
import com.mingle.global.interceptor.CommonInterceptor;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.GDPRInformation;
import com.mingle.twine.models.IceBreakMessage;
import com.mingle.twine.models.Label;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.FBAuthentication;
import com.mingle.twine.models.requests.GoogleAuthentication;
import com.mingle.twine.models.requests.Media;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.models.requests.UpdateFeedSearchHidden;
import com.mingle.twine.models.requests.UpdateUserSetting;
import com.mingle.twine.models.requests.verify.TwineFeedback;
import com.mingle.twine.models.requests.verify.VerifyFacebook;
import com.mingle.twine.models.response.ActionTokenSettingResponse;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.models.response.FeedUserResponse;
import com.mingle.twine.models.response.GDPRStatus;
import com.mingle.twine.models.response.GetInboxUserIdResponse;
import com.mingle.twine.models.response.GoogleAccountModel;
import com.mingle.twine.models.response.LuckySpinClaimResponse;
import com.mingle.twine.models.response.LuckySpinRewards;
import com.mingle.twine.models.response.LuckySpinSettings;
import com.mingle.twine.models.response.NewsFromLastLogin;
import com.mingle.twine.models.response.PlaceResponse;
import com.mingle.twine.models.response.SetPasswordRespone;
import com.mingle.twine.models.response.UnlockExpired;
import com.mingle.twine.models.response.VerifyAccount;
import com.mingle.twine.models.response.VideoFeedResponse;
import com.mingle.twine.models.response.WhoOnlineResponse;
import com.mingle.twine.models.response.charm.CharmUnViewedCount;
import com.mingle.twine.models.response.charm.CharmsResponse;
import com.mingle.twine.net.config.ApiConstants;
import com.mingle.twine.utils.DeviceFileUtils;
import com.mingle.twine.utils.FeedManager;
import com.mingle.twine.utils.facebook.Utils;
import com.mingle.twine.utils.facebook.model.Album;
import com.mingle.twine.utils.facebook.model.Photo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import timber.log.Timber;

/**
 * Holds one client and API pair per instance; nothing is static except the TLS and token helpers,
 * so each instance must have initApi called on it before use.
 */
public class RetrofitHelper {

    /**
     * Null until initApi runs; getApi hands it out as is.
     */
    private TwineApi api;
    /**
     * Kept after initApi so parseError can reuse the exact Gson converter registered on this
     * Retrofit instance.
     */
    private Retrofit retrofit;
    /**
     * Built once when the helper is constructed, so the action token settings passed in are
     * whatever FeedManager returns at that moment; it is the second interceptor added in initApi.
     */
    private final ActionTokenInterceptor requestInterceptor
            = new ActionTokenInterceptor(ApiConstants.BASE_URL, ApiConstants.ACTION_TOKEN_KEY, FeedManager.getInstance().getActionTokenSettings());

    /**
     * Only changes the builder below API 22 (LOLLIPOP_MR1); on newer devices it returns the
     * builder untouched. Any exception is logged and the builder is still returned, carrying
     * whatever settings were applied before the failure, so the client falls back to platform
     * defaults rather than failing to build.
     */
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder clientBuilder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // Passing a null KeyStore makes the factory load the system's default trusted
                // certificates.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp needs a single X509TrustManager to pair with a custom socket factory; any
                // other shape throws here and lands in the catch below.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, new TrustManager[]{trustManager}, null);

                // Null key managers, trust managers and random make the TLS 1.2 context use the
                // platform defaults for each.
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                // OkHttp uses the trust manager passed here for certificate checks on sockets made
                // by the wrapped factory.
                clientBuilder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
                // Keeps the MODERN_TLS cipher suites but limits the protocol to TLS 1.2 only.
                ConnectionSpec.Builder tls12SpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2);
                ConnectionSpec tls12Spec = tls12SpecBuilder.build();

                // OkHttp tries these specs in list order, falling back to COMPATIBLE_TLS if the
                // TLS 1.2 spec cannot be negotiated. CLEARTEXT must stay in the list or OkHttp
                // refuses plain http URLs.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(tls12Spec);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                clientBuilder.connectionSpecs(specs);
            } catch (Exception exc) {
                Timber.e(exc, "Error while setting TLS 1.2");
            }
        }
        return clientBuilder;
    }

    /**
     * Called by the header interceptor on every request. It tries three sources in order: the
     * stored preference token, then the current user's token (not written back), then the
     * "auth_token" key in the device data file, which is saved to preferences so the next call
     * stops at the first step. If the file is missing or empty, or its JSON fails to parse, the
     * empty or null preference value is returned unchanged.
     */
    private static String getAuthToken() {
        String currentToken = PreferenceStore.getInstance().getAuthToken(TwineApplication.getInstance());
        if (!TextUtils.isEmpty(currentToken)) {
            return currentToken;
        }
        User user = UserDataManager.getInstance().getCurrentUser();
        if (user != null) {
            return user.getAuthToken();
        }

        String data = DeviceFileUtils.loadDeviceData();
        // The empty-string check stops JSONObject from throwing on a blank file.
        if (data != null && !"".equals(data)) {
            JSONObject deviceData;
            try {
                deviceData = new JSONObject(data);
                // A file without the key returns null, not the empty preference value.
                if (!deviceData.has("auth_token")) {
                    return null;
                }
                currentToken = deviceData.getString("auth_token");
                PreferenceStore.getInstance().setAuthToken(TwineApplication.getInstance(), currentToken);

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }

        }
        return currentToken;

    }

    /**
     * Returns null for a null body or when conversion fails; a failure is logged, not thrown. It
     * depends on retrofit being set by initApi. Converting reads the body stream, so the same
     * ResponseBody cannot be parsed a second time.
     */
    public BaseError parseError(ResponseBody response) {
        if (response == null) {
            return null;
        }

        Converter<ResponseBody, BaseError> converter = retrofit.responseBodyConverter(BaseError.class, new Annotation[0]);

        BaseError error;
        try {
            error = converter.convert(response);
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return null;
        }

        return error;
    }

    /**
     * LOWER_CASE_WITH_UNDERSCORES maps a Java field such as authToken to the JSON key auth_token
     * in both directions. Dates go through DateTypeAdapter. Being protected, a subclass can supply
     * another Gson before initApi uses it.
     */
    protected Gson createGson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();
    }

    /**
     * Yields "" when the body is null or cannot be parsed, so callers get an empty string instead
     * of null in those two cases.
     */
    public String getErrorMessage(ResponseBody response) {
        String error = "";

        BaseError errorBase = parseError(response);
        if (errorBase != null) {
            error = errorBase.getMessage();
        }

        return error;
    }

    /**
     * Returns null if initApi has not run on this instance.
     */
    public TwineApi getApi() {
        return api;
    }

    /**
     * Calling this again replaces both retrofit and api with a freshly built client. The
     * parameters are captured by the interceptor lambda and reused for every request the client
     * sends.
     */
    public void initApi(Context context, final String appName, final String appVersion, final String resolution, final String deviceID) {

        // Runs once per request and reads the current user and token fresh each time, so logging
        // in or out takes effect without rebuilding the client.
        Interceptor interceptor = chain -> {
            String userId;
            Request original = chain.request();

            // Example: appName "App", appVersion "1.2", release "10", brand "b", model "M1",
            // resolution "1080x1920", deviceID "d9" give "App/6.7.0(1.2; Android 10; b; M1;
            // 1080x1920; d9)". The second slot is the fixed "6.7.0", and appVersion goes inside
            // the parentheses.
            String rawUserAgent = String.format(Locale.US, "%s/%s(%s; %s %s; %s; %s; %s; %s)", appName, "6.7.0",
                    appVersion, "Android", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL, resolution, deviceID);

            // OkHttp rejects header values with non-ASCII characters by throwing, so they are
            // stripped. A model named "Télé" becomes "Tl".
            String userAgent = rawUserAgent.replaceAll("[^\\x00-\\x7F]", "");
            User currentUser = UserDataManager.getInstance().getCurrentUser();
            // With no current user the x-uid header is omitted. With one, String.valueOf never
            // yields an empty string, so the header is always sent.
            if (currentUser == null) {
                userId = null;
            } else {
                userId = String.valueOf(currentUser.getId());
            }
            String authToken = getAuthToken();
            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder();

            // Empty values skip the header entirely rather than sending a blank one.
            if (!TextUtils.isEmpty(userId)) {
                requestBuilder.addHeader("x-uid", userId);
            }
            if (!TextUtils.isEmpty(authToken)) {
                requestBuilder.addHeader("Auth-Token", authToken);
            }

            // Application interceptors run before OkHttp adds its own default User-Agent, which it
            // only does when the header is absent, so this value is the one sent.
            requestBuilder.addHeader("User-Agent", userAgent);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        };

        // Logging API
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE means this interceptor passes requests through without logging anything.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Both connect and read wait up to 60 seconds before the call fails with a timeout.
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        // Application interceptors run in the order added. The header interceptor goes first, so
        // every later one, including Chucker added last, sees the x-uid, Auth-Token and User-Agent
        // headers it attached.
        clientBuilder.addInterceptor(interceptor);
        clientBuilder.addInterceptor(requestInterceptor);
        clientBuilder.addInterceptor(new CommonInterceptor());
        clientBuilder.addInterceptor(loggingInterceptor);
        clientBuilder.addInterceptor(new ChuckerInterceptor(context));
        // Applied after the interceptors; it only alters the socket setup, and only on pre-API-22
        // devices.
        clientBuilder = enableTls12(clientBuilder);
        OkHttpClient client = clientBuilder.build();

        // The Gson converter serializes @Body objects and parses responses. The RxJava2 adapter
        // lets interface methods return Single, Observable or Completable. The base URL resolves
        // every relative path below.
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ApiConstants.BASE_URL)
                .build();

        // RxJava2CallAdapterFactory.create() adds no scheduler, so each returned stream sends its
        // request on whichever thread subscribes; callers pick that thread with subscribeOn.
        api = retrofit.create(TwineApi.class);
    }

    public interface TwineApi {

        @POST("/v5/authentication")
        @Headers("Content-type: application/json")
        Single<User> authentication(@Body Map<String, Object> user);

        @POST("/v5/authentication/login_with_google")
        @Headers("Content-type: application/json")
        Single<User> authenticationWithGoogle(@Body GoogleAuthentication googleAuthentication);

        @POST("/v5/authentication/login_with_facebook")
        @Headers("Content-type: application/json")
        Single<User> authenticationWithFacebook(@Body FBAuthentication facebookAuthentication);

        @POST("/v5/authentication/login_with_email")
        @Headers("Content-type: application/json")
        Single<User> loginWithEmail(@QueryMap Map<String, Object> data);

        @POST("/v5/users")
        @Headers("Content-type: application/json")
        Single<User> register(@Body Register data);

        @POST("/v5/users/register_with_google")
        @Headers("Content-type: application/json")
        Single<User> registerWithGoogle(@Body Register data);

        /**
         * The id path segment comes from userId; the map entries also go into the query string,
         * not the body.
         */
        @PUT("/v5/users/{id}/change_email_password")
        @Headers("Content-type: application/json")
        Single<SetPasswordRespone> setPassword(@Path("id") int userId,
                                           @QueryMap Map<String, Object> data);

        @GET("/v5/users/{user_id}/current_user_info")
        @Headers("Content-type: application/json")
        Single<User> reloadUserInfo(@Path("user_id") int userId,
                                @QueryMap Map<String, Object> data);

        /**
         * The whole User object is serialized with the snake_case Gson, so every non-null field is
         * sent in the body.
         */
        @PUT("/v5/users/{user_id}")
        @Headers("Content-type: application/json")
        Observable<User> updateUser(@Path("user_id") int userId, @Body User user);

        @PUT("/v5/users/{user_id}/update_push_token")
        @Headers("Content-type: application/json")
        Completable updatePushToken(@Path("user_id") int userId, @Body Map<String, Object> data);

        @PUT("/v5/users/{user_id}/update_feed_search_hidden")
        @Headers("Content-type: application/json")
        Observable<Object> updateFeedSearchHidden(@Path("user_id") int userId, @Body UpdateFeedSearchHidden updateFeedSearchHidden);

        @PUT("/v5/users/{user_id}/update_user_setting")
        @Headers("Content-type: application/json")
        Observable<Object> updateUserSetting(@Path("user_id") int userId, @Body UpdateUserSetting updateUserSetting);

        @POST("/v5/users/disconnect_google_account")
        @Headers("Content-type: application/json")
        Single<User> disconnectGoogle(@Body Map<String, Object> data);


        @PUT("/v5/users/{user_id}/update_location")
        @Headers("Content-type: application/json")
        Completable updateLocation(@Path("user_id") int userId, @Body TwineLocation data);

        /**
         * The response is parsed straight into a list, so the server must return a JSON array at
         * the top level.
         */
        @GET("/v5/feeds")
        @Headers("Content-type: application/json")
        Single<ArrayList<FeedUser>> getFeeds(@QueryMap Map<String, Object> data);

        @GET("/v5/new_members")
        @Headers("Content-type: application/json")
        Single<ArrayList<FeedUser>> getNewMembers(@QueryMap Map<String, Object> data);

        @GET("/v5/feed_videos")
        @Headers("Content-type: application/json")
        Single<VideoFeedResponse> getVideoFeeds(@QueryMap Map<String, Object> data);

        @GET("/v5/gdprs/configuration")
        Single<GDPRInformation> getGDPRInformation(@QueryMap Map<String, Object> data);

        @GET("/v5/gdprs/status")
        Single<GDPRStatus> getGDPRStatus(@QueryMap Map<String, Object> data);

        @POST("/v5/users/accepted_gdpr")
        Single<Object> acceptGDPR(@Body Map<String, Object> data);

        @GET("/v5/users/{user_id}/my_favorite_people")
        Single<FeedUserResponse> getPeopleILiked(@Path("user_id") int userId,
                                             @QueryMap Map<String, Object> data);

        @GET("/v5/lucky_spin_settings")
        Single<LuckySpinSettings> luckySpinSettings(@QueryMap Map<String, Object> data);

        @POST("/v5/lucky_spin_rewards")
        @Headers("Content-type: application/json")
        Single<LuckySpinRewards> luckySpinReward(@Body Map<String, Object> data);

        /**
         * Unlike most endpoints here, the id path segment is a String.
         */
        @POST("/v5/lucky_spin_rewards/{id}/claim")
        @Headers("Content-type: application/json")
        Single<LuckySpinClaimResponse> claimLuckySpinReward(@Path("id") String id, @Body Map<String, Object> data);

        @GET("/v5/users/{user_id}/my_fans")
        @Headers("Content-type: application/json")
        Single<FeedUserResponse> getMyFans(@Path("user_id") int userId,
                                       @QueryMap Map<String, Object> data);

        @POST("/v5/users/{user_id}/reset_unread_my_fans_count")
        @Headers("Content-type: application/json")
        Completable resetUnreadMyFansCount(@Path("user_id") int userId, @Body Map<String, Object> data);

        @POST("/v5/users/{user_id}/buy_unlock_fan")
        @Headers("Content-type: application/json")
        Single<UnlockExpired> unlockMyFans(@Path("user_id") int userId, @Body Map<String, Object> data);

        @GET("/v5/users/{user_id}/viewed_by_users")
        @Headers("Content-type: application/json")
        Single<FeedUserResponse> getViewedMe(@Path("user_id") int userId,
                                         @QueryMap Map<String, Object> data);

        @POST("/v5/users/{user_id}/reset_unread_viewed_me_count")
        @Headers("Content-type: application/json")
        Completable resetUnreadViewedMeCount(@Path("user_id") int userId, @Body Map<String, Object> data);

        @POST("/v5/users/{user_id}/buy_unlock_viewed_me")
        @Headers("Content-type: application/json")
        Single<UnlockExpired> unlockViewedMe(@Path("user_id") int userId, @Body Map<String, Object> data);

        @POST("/v5/charms")
        @Headers("Content-type: application/json")
        Completable sendCharmMessage(@Body Map<String, Object> data);

        @PUT("/v5/charmed_by/{id}/reward")
        @Headers("Content-type: application/json")
        Single<Charm> getCharmReward(@Path("id") int id, @Body Map<String, Object> data);

        @PUT("/v5/charmed_by/{charm_id}/hide")
        @Headers("Content-type: application/json")
        Single<Charm> hideCharms(@Path("charm_id") int charmId, @QueryMap Map<String, Object> data);

        @GET("/v5/charmed_by/history")
        @Headers("Content-type: application/json")
        Single<CharmsResponse> loadOlderCharms(@QueryMap Map<String, Object> data);

        @GET("/v5/charmed_by/charm_unviewed_count")
        @Headers("Content-type: application/json")
        Single<CharmUnViewedCount> getCharmUnViewedCount(@QueryMap Map<String, Object> data);

        @POST("/v5/charmed_by/{id}/viewed")
        @Headers("Content-type: application/json")
        Completable sendCharmViewedMessage(@Path("id") int id, @Body Map<String, Object> data);

        @POST("/v5/charmed_by/seen_all")
        @Headers("Content-type: application/json")
        Completable sendCharmSeenAll(@Body Map<String, Object> data);

        /**
         * The only endpoint on the v2 path; it returns the submitted labels as a list.
         */
        @POST("/v2/users/{user_id}/submit_labels")
        @Headers("Content-type: application/json")
        Observable<ArrayList<Label>> submitLabels(@Path("user_id") int userId, @Body Map<String, Object> data);

        /**
         * The {app_name} placeholder is filled from the channel argument, not from a field of that
         * name.
         */
        @GET("/v5/channels/{app_name}")
        @Headers("Content-type: application/json")
        Single<ChannelSettings> getChannelSettings(@Path("app_name") String channel, @QueryMap Map<String, Object> data);

        @GET("/v5/channels/{app_name}/rich_packages")
        @Headers("Content-type: application/json")
        Single<List<CreditProduct>> getRichPackagesAvailable(@Path("app_name") String channelID, @QueryMap Map<String, Object> data);

        @POST("/v5/users/{user_id}/review_screenshot_uploaded")
        @Headers("Content-type: application/json")
        Completable reviewScreenshotUploaded(@Path("user_id") int userId,
                                             @QueryMap Map<String, Object> data);

        @POST("/v5/transactions/verify")
        @Headers("Content-type: application/json")
        Completable verifyTransactions(@Body Map<String, Object> data);

        @POST("/v5/users/{user_id}/verify_facebook")
        @Headers("Content-type: application/json")
        Single<VerifyAccount> verifyFacebook(@Path("user_id") int userId,
                                         @Body VerifyFacebook data);

        @POST("/v5/users/{user_id}/verify_google")
        @Headers("Content-type: application/json")
        Single<VerifyAccount> verifyGoogle(@Path("user_id") int userId,
                                       @Body GoogleAuthentication data);

        /**
         * No leading slash, so this path is appended to the base URL's own path instead of
         * replacing it.
         */
        @POST("v5/authentication/forgot_password")
        @Headers("Content-type: application/json")
        Completable forgotPassword(@QueryMap Map<String, Object> data);

        @POST("v5/authentication/reset_password")
        @Headers("Content-type: application/json")
        Completable resetPassword(@QueryMap Map<String, Object> data);

        @GET("/v5/onboarding")
        @Headers("Content-type: application/json")
        Single<OnBoarding> onBoarding(@QueryMap Map<String, Object> data);

        @GET("/v5/users/{user_id}/news_from_last_login")
        @Headers("Content-type: application/json")
        Single<NewsFromLastLogin> newsFromLastLogin(@Path("user_id") int userId,
                                                @QueryMap Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/public_users/{target_user_id}/vote")
        Completable vote(@Path("target_user_id") int userId,
                         @Body Map<String, Object> data);

        @GET("/v5/whos_online")
        @Headers("Content-type: application/json")
        Single<WhoOnlineResponse> loadOnlineFeed(@QueryMap Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/users/{user_id}/branchio_invited")
        Completable confirmBranchIOInvited(@Path("user_id") int userId,
                                           @Body Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/public_users/{flag_user_id}/flag")
        Completable flagUser(@Path("flag_user_id") int userId,
                             @Body Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/users/{user_id}/track_info_before_offline")
        Completable trackInfoBeforeOffline(@Path("user_id") int userId, @Body Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/public_users/{target_user_id}/remind")
        Completable remind(@Path("target_user_id") int userId,
                           @Body Map<String, Object> data);

        @POST("/v5/public_users/{view_user_id}/viewed_profile_details")
        Completable markViewProfileDetails(@Path("view_user_id") int userId,
                                           @Body Map<String, Object> data);

        @POST("/v5/users/{user_id}/track_power_account_screen_view")
        Completable trackOpenPAScreen(@Path("user_id") int userId,
                                      @Body Map<String, Object> data);

        @GET("/v5/users/{user_id}/inbox_user_info")
        Single<GetInboxUserIdResponse> getInboxUserId(@Path("user_id") int userId,
                                                  @QueryMap Map<String, Object> data);

        @Headers("Content-type: application/json")
        @GET("/v5/users/users_by_inbox_ids")
        Single<ArrayList<InboxUser>> getInboxUsersProfile(@Query("inbox_user_ids[]") List<Integer> userIds,
                                                      @QueryMap Map<String, Object> data);

        /**
         * Same repeated-parameter encoding as above, with string ids under the key ids[].
         */
        @Headers("Content-type: application/json")
        @GET("/v5/users/users_by_ids")
        Single<ArrayList<FeedUser>> getUserProfileByUserId(@Query("ids[]") List<String> ids,
                                                       @QueryMap Map<String, Object> data);

        @POST("/v5/photos")
        @Headers("Content-type: application/json")
        Observable<UserPhoto> createPhoto(@Body Media media);

        @POST("/v5/photos/{photo_id}/make_primary")
        @Headers("Content-type: application/json")
        Completable makePhotoPrimary(@Path("photo_id") int photoId,
                                     @Body Base base);

        @DELETE("/v5/photos/{photo_id}")
        @Headers("Content-type: application/json")
        Completable deletePhoto(@Path("photo_id") int photoId,
                                @QueryMap Map<String, Object> data);

        @POST("/v5/videos")
        @Headers("Content-type: application/json")
        Observable<UserVideo> createVideo(@Body Media media);

        @POST("/v5/videos/{video_id}/make_primary")
        @Headers("Content-type: application/json")
        Completable makeVideoPrimary(@Path("video_id") int videoId,
                                     @Body Base base);

        @POST("/v5/verification_photos")
        @Headers("Content-type: application/json")
        Completable createVerifiedPhotos(@Body Map<String, Object> media);

        @Headers("Content-type: application/json")
        @POST("/v5/photos/{photo_id}/uploaded_photo")
        Completable markPhotoUploaded(@Path("photo_id") int photoId, @Body Base base);

        @DELETE("/v5/videos/{video_id}")
        @Headers("Content-type: application/json")
        Completable deleteVideo(@Path("video_id") int videoId,
                                @QueryMap Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/videos/{video_id}/uploaded_video")
        Completable markVideoUploaded(@Path("video_id") int videoId, @Body Base base);

        /**
         * Sends a DELETE on the user's own resource with its parameters in the query string.
         */
        @DELETE("/v5/users/{user_id}")
        @Headers("Content-type: application/json")
        Completable deleteAccount(@Path("user_id") int userId,
                                  @QueryMap Map<String, Object> data);

        @GET("/v5/users/google_account")
        @Headers("Content-type: application/json")
        Single<GoogleAccountModel> getGoogleAccountInfo(@QueryMap Map<String, Object> data);


        @GET("/v5/cities")
        @Headers("Content-type: application/json")
        Single<PlaceResponse> getPlaces(@QueryMap Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/feedback")
        Completable sendFeedback(@Body TwineFeedback twineFeedback);

        @Headers("Content-type: application/json")
        @POST("/v5/authentication/logout")
        Completable logout(@QueryMap Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/public_users/{user_id}/unblock")
        Completable unblockUser(@Path("user_id") int userId, @Body Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/public_users/{user_id}/block")
        Completable blockUser(@Path("user_id") int userId, @Body Map<String, Object> data);

        @GET
        Single<Utils.DataResult<Album>> getFbAlbumsNext(@Url String url);

        @GET
        Single<Utils.DataResult<Photo>> getFbPhotosNext(@Url String url);

        /**
         * Hits the same PUT path as updateUser but sends a map body and expects a single User
         * back.
         */
        @Headers("Content-type: application/json")
        @PUT("/v5/users/{user_id}")
        Single<User> disconnectFacebook(@Path("user_id") int userId, @Body Map<String, Object> data);

        @Headers("Content-type: application/json")
        @POST("/v5/random_rewards")
        Single<ArrayList<DiscountReward>> checkRandomReward(@Body Map<String, Object> data);

        /**
         * Relative path with no version prefix, so it resolves under whatever path the base URL
         * ends with.
         */
        @GET("action_token_settings")
        @Headers("Content-type: application/json")
        Single<ActionTokenSettingResponse> getActionTokenSettings(@QueryMap Map<String, Object> data);

        /**
         * The path id is a String here, although other user endpoints take an int.
         */
        @Headers("Content-type: application/json")
        @POST("v5/users/{id}/check_recurring_subscription")
        Completable checkRenewPurchase(@Path("id") String userId, @Body Map<String, Object> data);

        /**
         * Parsed as a JSON array directly into a list of IceBreakMessage objects.
         */
        @GET("/v5/prewritten_messages")
        @Headers("Content-type: application/json")
        Single<List<IceBreakMessage>> getIceBreakerMessages(@QueryMap Map<String, Object> data);
    }
}
