package com.mingle.twine.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * The signed-in user's session: what the app keeps for this run (the upload tutorial), the
 * lucky-spin slot time (the user's next spin time, which the server and Pusher keep up to date on
 * the user) with its reminder alarm, and the messages that go with it.
 */
public class TwineSessionManager {
    private static final TwineSessionManager INSTANCE = new TwineSessionManager();
    private final Session session = new Session();

    public static TwineSessionManager getInstance() {
        return INSTANCE;
    }

    /** This run of the app (kept in memory only, so it starts afresh with the app). */
    public Session getSession() {
        return session;
    }

    /**
     * Tells why reporting the user was refused: the server's message (e.g. that the user was
     * reported already), else that the report failed.
     */
    public void showFlaggedUserError(FragmentActivity activity, ResponseBody errorBody, FeedUser feedUser) {
        String message = TwineApplication.getInstance().getRetrofitHelper().getErrorMessage(errorBody);
        // showErrorDialog shows only for an Activity, which a FragmentActivity always is. A null
        // listener lets OK just close it.
        AlertHelper.showErrorDialog(activity, TextUtils.isEmpty(message) ? activity.getString(R.string.tw_report_failed) : message, null);
    }

    /** The user's lucky-spin slot time (next_lucky_spin_time_utc), as the server wrote it; null when unknown. */
    public String getNextSpinTime() {
        User user = UserDataManager.getInstance().getCurrentUser();
        return user == null ? null : user.getNextLuckySpinTimeUtc();
    }

    /** Milliseconds until the user's slot time (zero or less once it has come); null when unknown. */
    public Long getMillisUntilNextSpin() {
        Date date = DateUtils.parseDate(getNextSpinTime());
        // e.g. a slot time 90 seconds away gives 90000; a slot time that has passed gives a
        // negative number.
        return date == null ? null : date.getTime() - System.currentTimeMillis();
    }

    public boolean isReminderScheduled(Context context, int userId) {
        // FLAG_NO_CREATE only looks up: non-null means a matching reminder exists, with the same
        // receiver and this userId as the request code.
        return reminder(context, userId, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Turns the user's spin reminder off when it is on, else sets it for the next spin time (a day
     * from now when that time has passed or is unknown).
     */
    public void setNotificationAlarm(Context context, int userId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent scheduled = reminder(context, userId, PendingIntent.FLAG_NO_CREATE);
        // This is a toggle: calling it while a reminder is set turns the reminder off and sets no
        // new one.
        if (scheduled != null) {
            alarmManager.cancel(scheduled);
            // Cancelling the PendingIntent too makes isReminderScheduled report false afterwards;
            // cancelling only the alarm would leave it found.
            scheduled.cancel();
            return;
        }
        Long millisUntil = getMillisUntilNextSpin();
        // A slot time that is now, past or unknown falls back to one day from now.
        long delay = millisUntil != null && millisUntil > 0 ? millisUntil : TimeUnit.DAYS.toMillis(1);
        // RTC_WAKEUP wakes the phone at that wall-clock time. set() is inexact, so the system may
        // deliver the alarm late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                reminder(context, userId, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * userId as the request code keeps each user's reminder apart. The intent carries no extras,
     * so the receiver can't tell which user it is for.
     */
    private static PendingIntent reminder(Context context, int userId, int flags) {
        Intent intent = new Intent(context, SpinReminderReceiver.class);
        return PendingIntent.getBroadcast(context, userId, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static class Session {
        private boolean tutorialShown;

        /** Whether the video upload tutorial was shown in this session. */
        public boolean isTutorialShown() {
            return tutorialShown;
        }

        public void setTutorialShown(boolean tutorialShown) {
            this.tutorialShown = tutorialShown;
        }
    }
}
