package com.mingle.twine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test support: the stand-in server on the ports the app is set to, reset to the seed. */
public final class StandIn {
    private static StandInServer server;

    /**
     * Synchronized: all test classes share the one static server.
     */
    public static synchronized StandInServer server() throws Exception {
        // Read on every call, so the next reset picks up edits to the seed.
        String seed = Files.readString(Path.of("stubs/server/seed.json"));
        if (server == null) {
            server = StandInServer.start(Integer.getInteger("standin.port"), Integer.getInteger("standin.pusher_port"), seed);
        } else {
            server.reset(seed);
        }
        return server;
    }

    /** Signs the phone in as the seed user with this id, as a saved user and token. */
    public static void signIn(int userId) {
        signIn(server.user(userId).toString());
    }

    /** Signs the phone in as this user (its API JSON with its auth_token), as a saved user and token. */
    public static void signIn(String userJson) {
        // Maps API names such as auth_token onto the model's camel-case fields.
        User user = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(userJson, User.class);
        UserDataManager.getInstance().saveUser(user);
        PreferenceStore.getInstance().setAuthToken(TwineApplication.getInstance(), user.getAuthToken());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Main-looper tasks posted so far run only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the deadline, so a condition met during the last idle still
        // passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
