package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.text.HtmlCompat;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.ProfileActivity;
import com.mingle.twine.models.TwineConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small list, comparison and threading helpers used across the app.
 */
public class ListUtils {
    /**
     * One thread for the app's life: tasks queue up and run one at a time, so a slow task holds up
     * all later ones.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Runs the task on the app's single background thread, so tasks run in the order given. */
    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    /** The looking-for label's string id for a gender ("male", "female", "both"), or 0 for another. */
    public static int getGenderResId(String gender) {
        // Unboxed only when found: an unknown gender gives 0 rather than a NullPointerException.
        Integer resId = TwineConstants.GENDER_LOOKING_FOR_MAP.get(gender);
        return resId == null ? 0 : resId;
    }

    /** The app's folder for files it saves (made if missing), ending with a separator. */
    public static String getDirectoryPath(Context context) {
        File directory = new File(context.getFilesDir(), "photos");
        // Does nothing when the folder already exists.
        directory.mkdirs();
        return directory.getAbsolutePath() + File.separator;
    }

    /** A new image file name from the time, to the millisecond. */
    public static String generateFileName() {
        // Unique only to the millisecond: two calls within the same millisecond give the same
        // name. Locale.US keeps the digits ASCII.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * Reloads the app's screens, e.g. so that they show a newly applied language: every screen is
     * closed and the launcher screen starts again in a new task. The app only reloads them all
     * (onlyCurrentScreen false).
     */
    public static void reload(boolean onlyCurrentScreen) {
        TwineApplication application = TwineApplication.getInstance();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // CLEAR_TASK with NEW_TASK closes the app's existing screens before the launcher screen
        // starts; NEW_TASK is also needed to start it from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }

    /** The text with its first occurrence of boldPart in the typeface's style; null when it has none. */
    public static CharSequence applyBoldSpan(String text, Typeface typeface, String boldPart) {
        // Null text, null boldPart, or boldPart not in text all give null, not the plain text, so
        // callers must fall back themselves.
        int start = text == null || boldPart == null ? -1 : text.indexOf(boldPart);
        if (start < 0) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        // Only the typeface's style (bold, italic) is applied, not the typeface itself; the span
        // covers exactly boldPart.
        spannable.setSpan(new StyleSpan(typeface.getStyle()), start, start + boldPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The text's HTML markup (bold, italics, line breaks) as styled text. */
    public static CharSequence toSpannable(String html) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** Opens the profile screen of this user; source says where from (for analytics). */
    public static void openProfile(Activity activity, int userId, String source) {
        activity.startActivity(ProfileActivity.createIntent(activity, userId, source));
    }
}
