/*
 * Shows one user's profile, picked by the id that createIntent puts in the intent.
 * onCreateActivity asks ApiRepository for that one id and, once the request answers, fills the
 * name, location and photo views from the first user it returns. The subscription is held in
 * request until onDestroy disposes it, and request errors go to ErrorLogger.logException.
 * EXTRA_SOURCE is written into the intent here but never read back.
 */
package com.mingle.twine.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.utils.ImageLoader;

import java.util.Collections;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

/**
 * A user's profile: name and age, location and photo, from the server's users_by_ids.
 */
public class ProfileActivity extends BaseActivity {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_SOURCE = "source";
    private Disposable request;

    /** source: the screen it is opened from (for analytics). */
    public static Intent createIntent(Context context, int userId, String source) {
        return new Intent(context, ProfileActivity.class).putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_SOURCE, source);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile);
        // With no extra the id is 0, and "0" is still sent to the server.
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        // The id goes out as a one-element list of its decimal text, for example 42 becomes
        // ["42"].
        request = ApiRepository.getInstance().getUsersByIds(Collections.singletonList(String.valueOf(userId)))
                .subscribe(users -> {
                    // An empty answer leaves the views as the layout drew them.
                    if (!users.isEmpty()) {
                        showUser(users.get(0));
                    }
                }, ErrorLogger::logException);
    }

    private void showUser(FeedUser user) {
        ((TextView) findViewById(R.id.profile_name_age)).setText(String.format(Locale.US, "%s, %d", user.getName(), user.getAge()));
        ((TextView) findViewById(R.id.profile_location)).setText(user.getDisplayLocation(getString(R.string.tw_setting_unknown_location)));
        ImageLoader.with(this).load(user.getThumbnailUrl()).placeholder(R.drawable.img_profile_default)
                .into((ImageView) findViewById(R.id.profile_photo));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the result from reaching showUser once the activity is gone.
        request.dispose();
        super.onDestroy();
    }
}
