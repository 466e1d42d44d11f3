package com.mingle.global.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the headers common to every API request.
 */
public class CommonInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Accept value the request already carries, so every request asks
        // for JSON.
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
    }
}
