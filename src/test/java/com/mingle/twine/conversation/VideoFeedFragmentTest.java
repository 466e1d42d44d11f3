/*
 * Tests the fragment in MainActivity's main_container while signed in as user 1 against the
 * StandIn server. setUp waits until the VerticalViewPager's VideoPagerAdapter holds videos. Each
 * test then works the shown page and checks the result in the server state, in started intents or
 * in the views. The tests cover the first user's details, loading more near the end, like and
 * say-hi votes, opening a profile or a chat, uploading a picked video, the report and block menu
 * items, and the players of the first two pages.
 */
package com.mingle.twine.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.IdListUtils;
import com.mingle.twine.StandIn;
import com.mingle.twine.activities.InboxConversationActivity;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.activities.VideoPickerActivity;
import com.mingle.twine.coinsdialog.FlagOptionDialog;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.feed.adapters.VideoPagerAdapter;
import com.mingle.twine.views.customviews.VerticalViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The videos tab of MainActivity, signed in as Alice, against the stand-in's seed videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedFragmentTest {
    private StandInServer server;
    private MainActivity activity;
    private View view;
    private VerticalViewPager pager;
    private VideoPagerAdapter adapter;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Signing in before the activity is built means the feed is loaded for user 1.
        StandIn.signIn(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // requireView throws if the fragment in main_container has no view yet.
        view = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).requireView();
        pager = view.findViewById(R.id.viewpager);
        // Videos load asynchronously, so setUp waits for a non-empty adapter before casting it to
        // VideoPagerAdapter.
        StandIn.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        adapter = (VideoPagerAdapter) pager.getAdapter();
    }

    @Test
    public void loadsTheVideosAndBindsTheFirstUser() {
        // The first load brings five videos, and the first has id 201.
        assertEquals(5, adapter.getCount());
        assertEquals(201, adapter.getVideo(0).getId());
        // The expected age is computed from the current year and 1994 alone, so the test keeps
        // passing as the years change.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1994;
        assertEquals("Bob, " + age, ((TextView) view.findViewById(R.id.textNameAge)).getText().toString());
        assertEquals("Atlanta, GA", ((TextView) view.findViewById(R.id.textLocation)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.imgVerified).getVisibility());
    }

    @Test
    public void pagingNearTheEndLoadsMore() throws Exception {
        // Index 3 of 5 is near enough to the end to load the next page, which brings the count to
        // 7.
        pager.setCurrentItem(3);
        StandIn.await(() -> adapter.getCount() == 7);
        // The last of the appended videos has id 502.
        assertEquals(502, adapter.getVideo(6).getId());
        assertEquals("Dave, " + (Calendar.getInstance().get(Calendar.YEAR) - 1990),
                ((TextView) view.findViewById(R.id.textNameAge)).getText().toString());
    }

    @Test
    public void likeReachesTheServerAndSwitchesTheIcon() throws Exception {
        view.findViewById(R.id.fabLike).performClick();

        ImageView like = view.findViewById(R.id.fabLike);
        // getCreatedFromResId gives the drawable resource the icon was set from, so this shows the
        // icon switched on the click itself, before any server reply.
        assertEquals(R.drawable.round_btn_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        // The wait requires exactly one vote, so a doubled request would never meet the condition.
        StandIn.await(() -> server.state().has("votes") && server.state().getAsJsonArray("votes").size() == 1);
        // User 1 votes like on user 2, the owner of the first video, with the screen ALL_SCREEN.
        assertEquals("{\"user_id\":1,\"target_user_id\":2,\"vote_type\":\"like\",\"screen\":\"ALL_SCREEN\"}",
                server.state().getAsJsonArray("votes").get(0).toString());
    }

    @Test
    public void sayHiAsksTheFirstTimeThenReachesTheServer() throws Exception {
        ((VideoFeedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container)).onSayHiClicked();
        idle();
        // Before the prompt is confirmed, the server holds no hi vote.
        assertFalse(server.state().toString().contains("\"vote_type\":\"hi\""));

        // Confirming the first-time prompt sends the hi vote for user 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> server.state().toString().contains("\"target_user_id\":2,\"vote_type\":\"hi\""));
    }

    @Test
    public void theProfilePhotoOpensThatUsersProfile() throws Exception {
        view.findViewById(R.id.imageViewProfile).performClick();

        // The click started ProfileActivity, and building that activity from the same intent shows
        // the extras are enough for it to load Bob's profile.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        TextView nameAge = screen.findViewById(R.id.profile_name_age);
        StandIn.await(() -> nameAge.getText().toString().startsWith("Bob, "));
    }

    @Test
    public void aPickedVideoIsUploadedAndMarkedUploaded() throws Exception {
        view.findViewById(R.id.fabUpload).performClick();
        // The upload button starts VideoPickerActivity for a result, which the test answers itself
        // instead of running the picker.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // A small file is written to the cache dir to act as the picked video.
        File video = new File(activity.getCacheDir(), "me.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});

        // receiveResult hands the activity RESULT_OK with the path and file name under the
        // picker's extra keys.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(VideoPickerActivity.EXTRA_VIDEO_PATH, video.getPath()).putExtra(VideoPickerActivity.EXTRA_FILE_NAME, "me.mp4"));
        // The upload is finished once the server user has a primary_video_id, and the last entry
        // in its videos is the new one.
        StandIn.await(() -> server.user(1).has("primary_video_id"));
        JsonArray videos = server.user(1).getAsJsonArray("videos");
        JsonObject uploaded = videos.get(videos.size() - 1).getAsJsonObject();
        // The stored URL ends with the user id and the file name given in the result.
        assertTrue(uploaded.get("url").getAsString().endsWith("/videos/1/me.mp4"));
        assertEquals("active", uploaded.get("status").getAsString());
    }

    @Test
    public void aReportSendsTheReason() throws Exception {
        view.findViewById(R.id.btnMoreOptions).performClick();
        // Item 0 of the options list opens the FlagOptionDialog tagged flag_option.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        FlagOptionDialog sheet = (FlagOptionDialog) activity.getSupportFragmentManager().findFragmentByTag("flag_option");
        ((RadioGroup) sheet.getDialog().findViewById(R.id.groupOption)).check(R.id.radio_option_2);
        sheet.getDialog().findViewById(R.id.btnSubmit).performClick();

        StandIn.await(() -> server.state().has("flags"));
        assertEquals("{\"user_id\":1,\"flag_user_id\":2,\"reason\":\"sexual_harassment\"}",
                server.state().getAsJsonArray("flags").get(0).toString());
        StandIn.await(() -> "Thanks, your report was sent.".equals(ShadowToast.getTextOfLatestToast()));
        // The current user also records user 2 as flagged.
        assertTrue(UserDataManager.getInstance().getCurrentUser().hasFlagId(2));
    }

    @Test
    public void blockAsksToConfirmAndBlocksOnTheServer() throws Exception {
        view.findViewById(R.id.btnMoreOptions).performClick();
        // Item 1 asks for confirmation, and nothing reaches the server until the confirmation is
        // accepted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Block this person? You will not see each other any more.", shadowOf(confirm).getMessage().toString());
        assertFalse(server.user(1).has("blocked_user_ids"));

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The local blocked list has user 2 straight after the idle, while the server update is
        // awaited separately.
        assertTrue(IdListUtils.contains(UserDataManager.getInstance().getCurrentUser().getBlockedUserIds(), 2));
        StandIn.await(() -> server.user(1).has("blocked_user_ids"));
        assertEquals("[2]", server.user(1).get("blocked_user_ids").toString());
    }

    @Test
    public void messagingOpensTheChatScreenForThatUser() {
        view.findViewById(R.id.fabMessage).performClick();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(InboxConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries user 2's id, the inbox user id 102, the name, the photo URL and
        // the verified flag, all taken from the first video's user.
        assertEquals(2, chat.getIntExtra("id", 0));
        assertEquals(102, chat.getIntExtra("inbox_user_id", 0));
        assertEquals("Bob", chat.getStringExtra("name"));
        assertEquals(adapter.getVideo(0).getUser().getPrimaryMediaUrl(), chat.getStringExtra("photo_url"));
        assertTrue(chat.getBooleanExtra("verified", false));
    }

    @Test
    public void thePlayerPagePreparesTheVideoUrlAndPausesWhenThePageLeaves() throws Exception {
        SimpleExoPlayer first = player(0);
        assertEquals(server.url() + "/media/inbox/videos/2/bob-dance.mp4",
                first.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(first.getPlayWhenReady());

        // Passing false switches pages at once without smooth scrolling, and the first page's
        // player must then stop wanting to play.
        pager.setCurrentItem(1, false);
        assertFalse(first.getPlayWhenReady());
        SimpleExoPlayer second = player(1);
        assertEquals(server.url() + "/media/inbox/videos/2/bob-cooking.mp4",
                second.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(second.getPlayWhenReady());
    }

    /** The player of the page (read before the main looper runs again, as a failed load releases it). */
    private SimpleExoPlayer player(int position) throws Exception {
        // player is a private field of FeedMediaFragment, so it is read by reflection from the
        // object instantiateItem returns for that position.
        Field player = FeedMediaFragment.class.getDeclaredField("player");
        player.setAccessible(true);
        return (SimpleExoPlayer) player.get(adapter.instantiateItem(pager, position));
    }

    /**
     * Runs everything queued on the main looper; the tests call it after clicks that post dialogs
     * or fragment transactions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
