/*
 * Checks ActionTokenInterceptor end to end. A real OkHttpClient sends each request to a
 * MockWebServer, and the test reads back what the server received. The expected Action-Token is
 * the SHA-256 hex of device id + salt + method + path (no query) + the configured values joined by
 * "/". A matching request gets the header and keeps its body; a non-matching one passes unchanged.
 * The expected strings also fix the value rules: values come from the JSON body or the query,
 * arrays and repeated keys are sorted and joined by commas, and the query's user_identity is taken
 * over the body's device_id.
 */
package com.mingle.global.actiontoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mingle.global.model.ActionTokenSetting;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTokenInterceptorTest {
    private static final String SALT = "salt";
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Drops the trailing slash so base + "/v5/..." has one slash; the interceptor gets the
        // same base.
        base = server.url("/").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a fresh client holding only the given setting and queues one reply, so each call
     * takes exactly one request. A null json makes a GET.
     */
    private RecordedRequest send(ActionTokenSetting setting, String pathAndQuery, String json) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ActionTokenInterceptor(base, SALT, Collections.singletonList(setting)))
                .build();
        server.enqueue(new MockResponse().setBody("{}"));
        Request.Builder builder = new Request.Builder().url(base + pathAndQuery);
        if (json != null) {
            builder.post(RequestBody.create(MediaType.get("application/json"), json));
        }
        client.newCall(builder.build()).execute().close();
        return server.takeRequest();
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %064x left-pads to 64
        // lowercase hex digits so leading zero bytes are kept.
        return String.format("%064x", new BigInteger(1, digest));
    }

    @Test
    public void signsMatchingRequestFromBodyAndQueryAndPassesOthersUnchanged() throws Exception {
        ActionTokenSetting like = new ActionTokenSetting("POST", "v5/users/{user_id}/like",
                Arrays.asList("target_id", "source", "missing"));
        RecordedRequest signed = send(like, "/v5/users/7/like?source=feed",
                "{\"target_id\":42,\"device_id\":\"dev1\"}");
        assertEquals(sha256("dev1" + SALT + "POST/v5/users/7/like" + "42/feed/"),
                signed.getHeader("Action-Token"));
        // Signing must leave the body bytes as sent.
        assertEquals("{\"target_id\":42,\"device_id\":\"dev1\"}", signed.getBody().readUtf8());

        RecordedRequest other = send(like, "/v5/users/7/photos?source=feed", null);
        // The path does not match the like pattern, so there is no header and the path and query
        // arrive intact.
        assertNull(other.getHeader("Action-Token"));
        assertEquals("/v5/users/7/photos?source=feed", other.getPath());
    }

    @Test
    public void sortsArraysAndRepeatedQueryKeysAndTakesQueryDeviceId() throws Exception {
        // The * pattern lets /v5/users/3 match.
        ActionTokenSetting setting = new ActionTokenSetting("PUT", "v5/users/*", Arrays.asList("ids", "tags"));
        RecordedRequest request = send(setting, "/v5/users/3?ids[]=2&ids[]=1&user_identity=phone",
                "{\"tags\":[\"b\",\"a\"],\"device_id\":\"body\"}");
        // Query ids[]=2&ids[]=1 and body tags ["b","a"] both come out sorted; user_identity
        // "phone" is used, not the body's device_id.
        assertEquals(sha256("phone" + SALT + "PUT/v5/users/3" + "1,2/a,b"), request.getHeader("Action-Token"));

        // With no query, the body's device_id and its numeric array (sorted to 1,2) are used.
        RecordedRequest numbers = send(setting, "/v5/users/3", "{\"ids\":[2,1],\"tags\":[\"a\"],\"device_id\":\"body\"}");
        assertEquals(sha256("body" + SALT + "PUT/v5/users/3" + "1,2/a"), numbers.getHeader("Action-Token"));
    }
}
