package com.mingle.inbox.net;

import android.content.Context;

import com.mingle.global.actiontoken.ActionTokenInterceptor;
import com.mingle.global.model.ActionTokenSetting;
import com.mingle.inbox.model.credentials.InboxCredentials;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The inbox API client for one session: requests whose path matches an action-token setting are
 * signed with the inbox's login salt.
 */
public class RetrofitConnector {
    /**
     * Built once per connector: the login salt is read at construction, so another session needs
     * another connector.
     */
    private final InboxApi api;

    public RetrofitConnector(Context context, InboxCredentials credentials, String baseUrl, List<ActionTokenSetting> actionTokenSettings) {
        // The interceptor cuts the server address and one separator from each URL to get the path.
        String serverAddress = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        // Connect and read each wait up to 60 seconds before the request fails.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new ActionTokenInterceptor(serverAddress, credentials.getLoginSalt(), actionTokenSettings))
                .build();
        // Retrofit rejects a base URL that lacks a trailing "/", so baseUrl is passed as given;
        // only the interceptor gets the trimmed form.
        api = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(InboxApi.class);
    }

    public InboxApi getApi() {
        return api;
    }
}
