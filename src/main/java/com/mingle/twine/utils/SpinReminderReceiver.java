/*
 * Posts the lucky-spin notification when the reminder alarm's broadcast arrives; tapping it opens
 * MainActivity, and the notification then clears itself.
 */
package com.mingle.twine.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.activities.MainActivity;

/**
 * The spin reminder's alarm: tells the user that the lucky spin is ready.
 */
public class SpinReminderReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "lucky_spin";
    /**
     * A fixed id, so each new reminder replaces the one showing instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later need a channel before anything can be posted; creating it again with
        // the same id on a later reminder does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.tw_lucky_spin_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE is needed on Android 12 and later; request code 0 means each reminder
        // reuses one PendingIntent, updated in place.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_spin_reminder_active)
                .setContentTitle(context.getString(R.string.tw_lucky_spin_reminder_title))
                .setContentText(context.getString(R.string.tw_lucky_spin_reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
