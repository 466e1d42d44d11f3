/*
 * Opens the conversation screen for Bob as user 1 and checks that a typed message is sent and
 * shows up in the list. setUp resets the server, drops the inbox manager singleton and signs in.
 * tearDown takes the app off the EventBus, clears the app's inbox service and drops the singleton,
 * so the next test starts a new inbox.
 */
package com.mingle.twine.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.inbox.service.ConversationManagerTest;
import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxConversationActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        ConversationManagerTest.newProcess();
        StandIn.signIn(1);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(TwineApplication.getInstance());
        TwineApplication.getInstance().getInboxService().clear();
        ConversationManagerTest.newProcess();
    }

    @Test
    public void sendsAFirstMessageAndShowsIt() throws Exception {
        InboxConversationActivity activity = Robolectric.buildActivity(InboxConversationActivity.class,
                InboxConversationActivity.createIntent(RuntimeEnvironment.getApplication(), 2, 102, "Bob", null, false)).setup().get();
        // The partner name passed in the intent is shown in the header before anything is loaded.
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.inbox_partner_name)).getText().toString());

        ((EditText) activity.findViewById(R.id.inbox_message_input)).setText("Hello Bob");
        activity.findViewById(R.id.inbox_send).performClick();

        ListView messages = activity.findViewById(R.id.inbox_messages);
        // The send completes asynchronously, so the test waits; only the end of the row's string
        // form is compared with the typed text.
        StandIn.await(() -> messages.getCount() == 1 && String.valueOf(messages.getItemAtPosition(0)).endsWith("Hello Bob"));
    }
}
