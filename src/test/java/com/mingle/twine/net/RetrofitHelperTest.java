/*
 * Checks the headers and error handling of the app's Retrofit API against the server returned by
 * StandIn.server(). Each test signs in or stores credentials, makes one blocking user-info call
 * through reloadUserInfo, and then reads the request the server recorded last. The auth token's
 * source changes with what is stored. The preference comes first, then the signed-in user, then
 * the encrypted device file, and the token-order test walks through all three in turn.
 */
package com.mingle.twine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mingle.global.tokenhash.TokenSigner;
import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.models.User;
import com.mingle.twine.net.config.ApiConstants;
import com.mingle.twine.utils.DeviceFileUtils;
import com.mingle.twine.utils.FeedManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.os.Environment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHelperTest {
    private StandInServer server;
    private TwineApplication app;

    /**
     * Runs once before any test in the class, so the server is up before the first setUp.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        // Keeps a handle to the server so tests can read the requests it recorded.
        server = StandIn.server();
        app = TwineApplication.getInstance();
    }

    /**
     * Blocks until the call finishes, so a refused call throws the HttpException here on the test
     * thread.
     */
    private User reloadUserInfo(int userId, Map<String, Object> query) {
        return app.getRetrofitHelper().getApi().reloadUserInfo(userId, query).blockingGet();
    }

    @Test
    public void requestsCarryIdentityHeadersAndTheActionTokenOfALoadedSetting() throws Exception {
        StandIn.signIn(1);
        // The Action-Token header depends on a loaded action-token setting, so the request waits
        // until both settings have arrived.
        StandIn.await(() -> FeedManager.getInstance().getActionTokenSettings().size() == 2);
        User user = reloadUserInfo(1, Collections.singletonMap("device_id", "phone-7"));

        assertEquals(1, user.getId());
        StandInServer.Req request = server.lastRequest();
        assertEquals("1", request.header("x-uid"));
        assertEquals("token-1", request.header("Auth-Token"));
        assertTrue(request.header("User-Agent").startsWith("BlackPeopleMingle/6.7.0(1.0; Android "));
        // The expected signature is computed over the method and path of the user-info request,
        // with the device_id query value passed for both of the last two arguments.
        assertEquals(TokenSigner.Companion.sign(ApiConstants.ACTION_TOKEN_KEY, "GET/v5/users/1/current_user_info", "phone-7", "phone-7"),
                request.header("Action-Token"));
    }

    @Test
    public void refusedRequestGivesTheServersErrorMessage() {
        StandIn.signIn(1);
        // Overwrites the signed-in user's token, so the server rejects the request.
        PreferenceStore.getInstance().setAuthToken(app, "stale");
        try {
            reloadUserInfo(1, new HashMap<>());
            fail("the server should refuse a wrong token");
        } catch (HttpException e) {
            assertEquals(401, e.code());
            // The server's error body is read back through the helper, which shows that it
            // extracts the message from a refused response.
            assertEquals("Invalid auth token", app.getRetrofitHelper().getErrorMessage(e.response().errorBody()));
        }
    }

    @Test
    public void tokenComesFromPreferenceThenUserThenTheEncryptedDeviceFile() throws Exception {
        DeviceFileUtils.saveDeviceCredentials("device-2", "token-2");
        // Saving the device credentials may finish later, so the test waits until loading them
        // gives back the token.
        StandIn.await(() -> String.valueOf(DeviceFileUtils.loadDeviceData()).contains("token-2"));
        // Kept in the app's private files, not in shared storage that other apps can read
        File file = new File(app.getFilesDir(), "BlackPeopleMingle/device.jsh" + DeviceFileUtils.fileSuffix);
        // The stored file must not hold the token as plain text.
        assertFalse(Files.readString(file.toPath()).contains("token-2"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BlackPeopleMingle").exists());

        // No user is signed in and no preference token is stored yet, so the token comes from the
        // device file. The call then copies it into the preference, as the next assertion shows.
        assertEquals(2, reloadUserInfo(2, new HashMap<>()).getId());
        assertEquals("token-2", server.lastRequest().header("Auth-Token"));
        assertEquals("token-2", PreferenceStore.getInstance().getAuthToken(app));

        StandIn.signIn(1);
        // With the preference empty, the signed-in user's token is used instead.
        PreferenceStore.getInstance().setAuthToken(app, "");
        reloadUserInfo(1, new HashMap<>());
        assertEquals("token-1", server.lastRequest().header("Auth-Token"));

        // A non-empty preference takes priority over the signed-in user's token.
        PreferenceStore.getInstance().setAuthToken(app, "token-2");
        reloadUserInfo(2, new HashMap<>());
        assertEquals("token-2", server.lastRequest().header("Auth-Token"));
    }
}
