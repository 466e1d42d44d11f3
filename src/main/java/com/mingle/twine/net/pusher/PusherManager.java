/*
 * Keeps a single Pusher client for the app, subscribes it to a per-user channel and a shared
 * settings channel, and turns each incoming event into changes on the stored user, database
 * writes, EventBus posts and local broadcasts. start creates the client and sets connectRequested,
 * connect opens the connection, and the subscribe and unsubscribe methods dereference the client,
 * so they depend on start having run first. onEvent dispatches on the event name, and system
 * notifications are further dispatched on their extra-info type. While connectRequested is set,
 * the connection listener calls connect again after a drop to DISCONNECTED or an error; disconnect
 * clears the flag first. Broadcasts that found no receiver wait in pendingBroadcasts until
 * flushPendingBroadcasts retries them.
 */
package com.mingle.twine.net.pusher;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.model.response.CreateUserResponse;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.Charm;
import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.Notification;
import com.mingle.twine.models.SystemNotification;
import com.mingle.twine.models.User;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;
import com.mingle.twine.models.eventbus.BannedEvent;
import com.mingle.twine.models.eventbus.DiscountRewardEvent;
import com.mingle.twine.models.eventbus.LuckySpinChange;
import com.mingle.twine.models.eventbus.LuckySpinReadyEvent;
import com.mingle.twine.models.eventbus.NewFanNotificationEvent;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.models.eventbus.ReceivedCharmEvent;
import com.mingle.twine.models.eventbus.ReceivedHiEvent;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;
import com.mingle.twine.models.eventbus.UnreadCharmsCountChangedEvent;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.models.eventbus.UserPowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.models.eventbus.VerificationPhotoEvent;
import com.mingle.twine.models.response.SystemNotificationExtraInfo;
import com.mingle.twine.models.response.VerificationResult;
import com.mingle.twine.net.config.NetConfig;
import com.mingle.twine.net.jobs.LoadChannelSettingsJob;
import com.mingle.twine.net.jobs.SyncUserJob;
import com.mingle.twine.room.DatabaseHelper;
import com.mingle.twine.utils.FeedManager;
import com.mingle.twine.utils.analytics.AnalyticsLogger;
import com.mingle.twine.utils.rx.BackgroundScheduler;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class PusherManager implements ChannelEventListener {
    /**
     * Settings channel name, returned by getChannelName, so subscribing and unsubscribing the
     * settings channel always use the same string.
     */
    private static final String CHANNEL_SETTINGS = "channel_blackpeoplemingle";
    /**
     * Log tag used when onEvent logs each received event.
     */
    public final String tag = PusherManager.class.getName();
    /**
     * Stays null until start runs; connect, disconnect and the subscribe and unsubscribe methods
     * all dereference it.
     */
    private Pusher pusher;
    /**
     * Main-looper handler, so the broadcast helpers run on the main thread whatever thread
     * delivered the Pusher event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by start and cleared by disconnect; the connection listener reconnects only while it is
     * true.
     */
    private boolean connectRequested;
    /**
     * Intents that LocalBroadcastManager reported no receiver for. flushPendingBroadcasts retries
     * them and start clears them.
     */
    private ArrayList<Intent> pendingBroadcasts = new ArrayList<>();

    /**
     * Queues broadcastSystemMessage on the main thread and returns before the broadcast is sent.
     */
    private void postSystemMessage(final Context context, final String message, final String type) {
        mainHandler.post(() ->
                broadcastSystemMessage(message, type, context));
    }

    /**
     * Queues broadcastMediaRejected on the main thread and returns at once.
     */
    private void postMediaRejected(final Context context, final String message) {
        mainHandler.post(() ->
                broadcastMediaRejected(message, context));
    }

    /**
     * Applies one photo status to every photo and one video status to every video, not per item,
     * then replaces both primary ids, saves the user and posts UserReloadedEvent. A null user
     * makes it do nothing; null entries in the lists are skipped.
     */
    private void updateUserMedia(User user, String photoStatus, String videoStatus, Integer primaryPhoto, Integer primaryVideo) {
        if (user != null) {
            if (user.getPhotos() != null) {
                for (UserPhoto userPhoto : user.getPhotos()) {
                    if (userPhoto != null) {
                        userPhoto.setStatus(photoStatus);
                    }
                }
            }
            if (user.getVideos() != null) {
                for (UserVideo userVideo : user.getVideos()) {
                    if (userVideo != null) {
                        userVideo.setStatus(videoStatus);
                    }
                }
            }
            // A null primary id is stored as 0, so a payload without primary_video_id clears the
            // user's primary video id.
            user.setPrimaryVideoId(primaryVideo != null ? primaryVideo : 0);
            user.setPrimaryPhotoId(primaryPhoto != null ? primaryPhoto : 0);

            UserDataManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserReloadedEvent());
        }
    }

    /**
     * Copies statuses from the incoming lists onto the user's existing media whose id matches.
     * Incoming items with no match are not added, and user items absent from the incoming list
     * keep their status. Every pair is compared, so the cost is the product of the two list sizes.
     */
    private void mergeUserMedia(User user, List<UserPhoto> newPhotoList, List<UserVideo> newVideoList, Integer primaryPhoto, Integer primaryVideo) {
        if (user != null) {
            if (newPhotoList != null && user.getPhotos() != null) {
                for (UserPhoto userPhoto : user.getPhotos()) {
                    for (UserPhoto newUserPhoto : newPhotoList) {
                        if (userPhoto != null && newUserPhoto != null
                                && userPhoto.getId() == newUserPhoto.getId()) {
                            userPhoto.setStatus(newUserPhoto.getStatus());
                        }
                    }
                }
            }
            if (newVideoList != null && user.getVideos() != null) {
                for (UserVideo userVideo : user.getVideos()) {
                    for (UserVideo newUserVideo : newVideoList) {
                        if (userVideo != null && newUserVideo != null
                                && userVideo.getId() == newUserVideo.getId()) {
                            userVideo.setStatus(newUserVideo.getStatus());
                        }
                    }
                }
            }
            // Both primary ids are overwritten even when both incoming lists are null, with null
            // becoming 0.
            user.setPrimaryPhotoId(primaryPhoto != null ? primaryPhoto : 0);
            user.setPrimaryVideoId(primaryVideo != null ? primaryVideo : 0);
            // Saves and notifies once, after all statuses and ids are updated.
            UserDataManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new UserReloadedEvent());
        }
    }

    /**
     * Replaces the credit count when the payload has one and posts an event only if the value
     * changed; it does not save, so callers save afterwards. user must be non-null here. Example:
     * current 10 and credits 10 sets nothing new and posts nothing; credits 15 posts
     * UserCreditsUpdatedEvent.
     */
    private void updateCredits(User user, Integer credits) {
        if (credits != null) {
            final int current = user.getCredits();
            user.setCredits(credits);
            // credits is unboxed for this comparison, and the null case was excluded above.
            if (current != credits) {
                EventBus.getDefault().post(new UserCreditsUpdatedEvent());
            }
        }
    }

    /**
     * Removes any reward that DiscountReward.equals treats as the same before appending, so a
     * repeated reward replaces the old copy and moves to the end instead of appearing twice.
     */
    private void addDiscountReward(User user, DiscountReward discount) {
        if (user != null) {
            ArrayList<DiscountReward> discountList = user.getDiscounts();
            if (discountList != null) {
                discountList.remove(discount);
                discountList.add(discount);
            } else {
                // A user with no discount list gets a new list that holds only this reward, stored
                // through setDiscounts below.
                discountList = new ArrayList<>();
                discountList.add(discount);
            }
            user.setDiscounts(discountList);
            UserDataManager.getInstance().saveUser(user);
            EventBus.getDefault().post(new DiscountRewardEvent());
        }
    }

    /**
     * The static instance holds only the application context taken in the constructor, never an
     * Activity context.
     */
    @SuppressLint("StaticFieldLeak")
    private static PusherManager instance;
    private Context appContext;

    /**
     * Private so that instances come only from getInstance.
     */
    private PusherManager(Application app) {
        this.appContext = app.getApplicationContext();
    }

    /**
     * Lazily creates the singleton. The argument is used only on the first call; later calls
     * return the existing instance whatever is passed.
     */
    public static PusherManager getInstance(Application application) {
        if (instance == null) {
            instance = new PusherManager(application);
        }
        return instance;
    }

    /**
     * Success callback after the hi notification row is inserted, running on the io scheduler. It
     * refreshes the feed's notifications, then posts ReceivedHiEvent with the new row id, the
     * sender details and the type. The throws clause fits the RxJava consumer signature.
     */
    private void postHiEvent(Notification.HiInfo hi, Notification notification, String type, Long id) throws Exception {
        FeedManager.getInstance().refreshNotifications(appContext);
        ReceivedHiEvent receivedHiEvent = new ReceivedHiEvent();
        receivedHiEvent.setNotificationId(id);
        receivedHiEvent.setUserId(hi.getUserId());
        receivedHiEvent.setMessage(notification.getMessage());
        receivedHiEvent.setUserName(hi.getUserName());
        receivedHiEvent.setAvatar(hi.getAvatar());
        receivedHiEvent.setType(type);
        EventBus.getDefault().post(receivedHiEvent);
    }

    /**
     * Success callback after a like notification is stored. It refreshes notifications and posts
     * NewFanNotificationEvent with the row id and the message.
     */
    private void postNewFanEvent(SystemNotification systemNotification, Long id) throws Exception {
        FeedManager.getInstance().refreshNotifications(appContext);
        NewFanNotificationEvent fanNotificationEvent = new NewFanNotificationEvent();
        fanNotificationEvent.setNotificationId(id);
        fanNotificationEvent.setMessage(systemNotification.getMessage());
        EventBus.getDefault().post(fanNotificationEvent);
    }

    /**
     * Consumer for the media_rejected insert. It receives the row id and only refreshes the feed's
     * notifications.
     */
    private void onNotificationSaved(Long id) throws Exception {
        FeedManager.getInstance().refreshNotifications(appContext);
    }

    /**
     * Sends NOTIFY_NEW_SYSTEM_MESSAGE with extras message and n_type, where type may be null.
     * sendBroadcast returns false when no receiver is registered for the action, and the intent is
     * then kept for flushPendingBroadcasts.
     */
    private void broadcastSystemMessage(String message, String type, Context mainContext) {
        Intent intent = new Intent("NOTIFY_NEW_SYSTEM_MESSAGE");
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("n_type", type);
        intent.putExtras(data);
        boolean sentStatus = LocalBroadcastManager.getInstance(mainContext).sendBroadcast(intent);
        if (!sentStatus) {
            this.pendingBroadcasts.add(intent);
        }
    }

    /**
     * Same pattern as broadcastSystemMessage with action NOTIFY_MEDIA_REJECTED and only a message
     * extra.
     */
    private void broadcastMediaRejected(String message, Context mainContext) {
        Intent intent = new Intent("NOTIFY_MEDIA_REJECTED");
        Bundle data = new Bundle();
        data.putString("message", message);
        intent.putExtras(data);
        boolean sentStatus = LocalBroadcastManager.getInstance(mainContext).sendBroadcast(intent);
        if (!sentStatus) {
            this.pendingBroadcasts.add(intent);
        }
    }

    /**
     * Does nothing when no user is stored. It unsubscribes the same channel first, so repeated
     * calls still end with a single subscription and a single set of bindings.
     */
    public void subscribeUserChannel() {
        if (UserDataManager.getInstance().isUserEmpty()) return;

        User user = UserDataManager.getInstance().getCurrentUser();
        unsubscribeUserChannel();

        // The channel name comes from the user id, for example user 42 gives "user_42".
        // unsubscribeUserChannel builds the same string.
        String channelName = "user_" + user.getId();
        Channel channel = this.pusher.subscribe(channelName);
        // All seven events are bound to this object, so each one arrives in onEvent, which
        // dispatches on the event name.
        channel.bind("system_user_notification", this);
        channel.bind("charm_received", this);
        channel.bind("banned_account", this);
        channel.bind("inbox_user_created", this);
        channel.bind("verified_photo_approved", this);
        channel.bind("verified_photo_rejected", this);
        channel.bind("all_media_rejected", this);
    }

    /**
     * Unsubscribes and resubscribes the fixed settings channel. Only reload_channel_setting is
     * bound there.
     */
    public void subscribeChannelSettings() {
        unsubscribeChannelSettings();
        String channelName = getChannelName();
        Channel channel = this.pusher.subscribe(channelName);
        channel.bind("reload_channel_setting", this);
    }

    /**
     * Needs the current user to still be stored. Once the user is cleared this returns without
     * unsubscribing, because the channel name can no longer be built.
     */
    public void unsubscribeUserChannel() {
        if (UserDataManager.getInstance().isUserEmpty()) return;

        User user = UserDataManager.getInstance().getCurrentUser();
        String channelName = "user_" + user.getId();
        this.pusher.unsubscribe(channelName);
    }

    public void unsubscribeChannelSettings() {
        String channelName = getChannelName();
        this.pusher.unsubscribe(channelName);
    }

    /**
     * Entry point for every bound event on both channels. It runs on whatever thread the Pusher
     * client delivers events on, which is why UI broadcasts go through mainHandler. Every event is
     * dropped when no user is stored.
     */
    @Override
    @SuppressLint({"CheckResult"})
    public void onEvent(PusherEvent pusherEvent) {

        if (UserDataManager.getInstance().isUserEmpty()) return;

        // The user is read once. Each branch mutates this object and then saves it through
        // UserDataManager.
        User user = UserDataManager.getInstance().getCurrentUser();
        String data = pusherEvent.getData();
        ErrorLogger.log(tag, "Pusher Channel: " + pusherEvent.getChannelName() + "\n" +
                "Pusher name: " + pusherEvent.getEventName() + "\n" +
                "Pusher data: " + data);
        // An event with no payload is logged above and then ignored.
        if (data == null) {
            return;
        }
        String eventName = pusherEvent.getEventName();
        // Only the system_user_notification branch can set this. In the all_media_rejected branch
        // it stays false, so a missing silent flag there means notify.
        boolean silent = false;
        if ("system_user_notification".equalsIgnoreCase(eventName)) {
            Gson gson = new Gson();
            SystemNotification systemNotification = gson.fromJson(data, SystemNotification.class);
            if (systemNotification == null) {
                return;
            }
            // The silent flag arrives as a string. Only a case-insensitive "true" suppresses
            // broadcasts; null or any other value counts as not silent.
            silent = systemNotification.getSilentNotification() == null ? false : systemNotification.getSilentNotification().equalsIgnoreCase("true");
            // Purchase-related types are credit and power_account. Their credit and power-account
            // changes are applied before the type dispatch below, which reaches its final else for
            // them.
            if (systemNotification.getExtraInfo() != null && ("credit".equalsIgnoreCase(systemNotification.getExtraInfo().getType()) ||
                    "power_account".equalsIgnoreCase(systemNotification.getExtraInfo().getType()))) {
                SystemNotificationExtraInfo extraInfo = systemNotification.getExtraInfo();
                // A purchase is logged only when both product id and transaction id are present. A
                // grant without them still updates credits below but is not logged as a purchase.
                if (!TextUtils.isEmpty(extraInfo.getProductId()) && !TextUtils.isEmpty(extraInfo.getTransactionId())) {
                    if ("power_account".equalsIgnoreCase(systemNotification.getExtraInfo().getType())) {
                        AnalyticsLogger.logPowerAccountPurchase(extraInfo.getProductId());
                    } else {
                        AnalyticsLogger.logCreditPurchase(extraInfo.getProductId());
                    }
                }

                PreferenceStore.getInstance().refreshCredits(appContext);
                String powerAccountActiveUntil = extraInfo.getPowerAccountActiveUntil();
                Integer credits = extraInfo.getCredits();

                if (user != null) {
                    // Boolean.TRUE.equals treats a null flag as false, so a missing field never
                    // clears a claimed bonus.
                    if (Boolean.TRUE.equals(extraInfo.getUploadVideoBonusClaimed())) {
                        user.setUploadVideoBonusClaimed(true);
                    }
                    updateCredits(user, credits);
                    // The power account expiry is replaced only by a non-empty value, and only
                    // then is UserPowerAccountUpdatedEvent posted.
                    if (!TextUtils.isEmpty(powerAccountActiveUntil)) {
                        user.setPowerAccountActiveUntil(powerAccountActiveUntil);
                        EventBus.getDefault().post(new UserPowerAccountUpdatedEvent());
                    }
                    // One save covers the bonus, credit and power account changes made above.
                    UserDataManager.getInstance().saveUser(user);
                }
            }
            // Runs for every system notification that asks for it, independent of its type.
            if (systemNotification.isReloadUserInfo()) {
                SyncUserJob.schedule();
            }
            // Dispatch on the extra-info type. A missing extraInfo or a null type goes to the else
            // branch further down, which still honours a matched flag.
            if (systemNotification.getExtraInfo() != null && systemNotification.getExtraInfo().getType() != null) {
                String type = systemNotification.getExtraInfo().getType();
                // For hi, a local Notification stamped with the current time is inserted on the io
                // scheduler, and postHiEvent runs with the new row id. Insert errors are
                // swallowed. The notification count is updated right away, without waiting for the
                // insert.
                if ("hi".equalsIgnoreCase(type)) {
                    long nowMillis = System.currentTimeMillis();
                    Notification notification = new Notification();
                    notification.setCreatedAt(nowMillis);
                    notification.setUpdatedAt(nowMillis);
                    notification.setMessage(systemNotification.getMessage());
                    Notification.HiInfo hi = new Notification.HiInfo(systemNotification.getExtraInfo().getHiUserId(),
                            systemNotification.getExtraInfo().getHiUserName(),
                            systemNotification.getExtraInfo().getHiUserAvatar());
                    notification.setInfo(hi);
                    // The returned Disposable is discarded, which is what the CheckResult
                    // suppression on onEvent covers.
                    DatabaseHelper.insertNotification(notification)
                            .subscribeOn(BackgroundScheduler.io())
                            .subscribe(id -> postHiEvent(hi, notification, type, id), throwable -> {
                            });
                    UserDataManager.getInstance().updateNotificationCount(systemNotification.getExtraInfo().getNotificationCount());
                } else if ("like".equalsIgnoreCase(type)) {
                    long nowMillis = System.currentTimeMillis();
                    Notification notification = new Notification();
                    notification.setCreatedAt(nowMillis);
                    notification.setUpdatedAt(nowMillis);
                    notification.setMessage(systemNotification.getMessage());
                    Notification.NotificationInfo likeInfo = new Notification.NotificationInfo("like");
                    notification.setInfo(likeInfo);
                    DatabaseHelper.insertNotification(notification)
                            .subscribeOn(BackgroundScheduler.io())
                            .subscribe(id -> postNewFanEvent(systemNotification, id), throwable -> {
                            });
                    UserDataManager.getInstance().updateNotificationCount(systemNotification.getExtraInfo().getNotificationCount());
                } else if ("matched".equalsIgnoreCase(type)) {
                    // A matched type whose matched flag is not "true" produces nothing at all, not
                    // even a broadcast.
                    if (systemNotification.getExtraInfo().getMatched() != null && systemNotification.getExtraInfo().getMatched().equalsIgnoreCase("true")) {
                        NewMatchedNotificationEvent notificationEvent = new NewMatchedNotificationEvent();
                        notificationEvent.setMessage(systemNotification.getMessage());
                        notificationEvent.setMatchedUserId(systemNotification.getExtraInfo().getMatchedUserId());
                        notificationEvent.setMatchedUserName(systemNotification.getExtraInfo().getMatchedUserName());
                        notificationEvent.setMatchedUserPhoto(systemNotification.getExtraInfo().getMatchedUserPhoto());
                        notificationEvent.setMatchedUserAge(systemNotification.getExtraInfo().getMatchedUserAge());
                        notificationEvent.setMatchId(systemNotification.getExtraInfo().getMatchId());
                        TwineApplication.getInstance().handleNewMatch(notificationEvent);
                        // Credits carried with the match go through updateCredits and a save, the
                        // same way purchase credits are handled.
                        Integer credits = systemNotification.getExtraInfo().getCredits();
                        if (user != null) {
                            updateCredits(user, credits);
                            UserDataManager.getInstance().saveUser(user);
                        }
                    }
                } else if ("reward_video".equalsIgnoreCase(type)) {
                    AnalyticsLogger.logRewardVideo(systemNotification.getExtraInfo().getRewardInfo());
                    FeedManager.getInstance().setLastRewardVideoTime(0L);
                    EventBus.getDefault().post(new ReloadRewardVideoEvent());
                    if (!silent) {
                        postSystemMessage(appContext, systemNotification.getMessage(), systemNotification.getExtraInfo().getType());
                    }
                } else if ("media_rejected".equalsIgnoreCase(type)) {
                    long nowMillis = System.currentTimeMillis();
                    Notification notification = new Notification();
                    notification.setCreatedAt(nowMillis);
                    notification.setUpdatedAt(nowMillis);
                    notification.setMessage(systemNotification.getMessage());
                    Notification.NotificationInfo rejectedInfo = new Notification.NotificationInfo("media_rejected");
                    notification.setInfo(rejectedInfo);

                    // The UNBOUND scope ties the subscription to no lifecycle, so the insert
                    // always completes. Errors are only printed.
                    DatabaseHelper.insertNotification(notification)
                            .subscribeOn(BackgroundScheduler.io())
                            .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                            .subscribe(this::onNotificationSaved, Throwable::printStackTrace);
                    if (!silent) {
                        postMediaRejected(appContext, systemNotification.getMessage());
                    }
                    if (systemNotification.getExtraInfo() != null) {
                        SystemNotificationExtraInfo info = systemNotification.getExtraInfo();
                        mergeUserMedia(user, info.getPhotos(), info.getVideos(), info.getPrimaryPhotoId(), info.getPrimaryVideoId());
                    }
                } else if ("media_approved".equalsIgnoreCase(type)) {
                    if (systemNotification.getExtraInfo() != null) {
                        SystemNotificationExtraInfo info = systemNotification.getExtraInfo();
                        mergeUserMedia(user, info.getPhotos(), info.getVideos(), info.getPrimaryPhotoId(), info.getPrimaryVideoId());
                    }
                    if (!silent) {
                        postSystemMessage(appContext, systemNotification.getMessage(), systemNotification.getExtraInfo().getType());
                    }
                } else if ("discount_package".equalsIgnoreCase(type)) {
                    // The discount reward is stored only when the payload carries one; the
                    // broadcast still goes out without it unless silent.
                    if (systemNotification.getExtraInfo() != null && systemNotification.getExtraInfo().getDiscountReward() != null) {
                        addDiscountReward(user, systemNotification.getExtraInfo().getDiscountReward());
                    }
                    if (!silent) {
                        postSystemMessage(appContext, systemNotification.getMessage(), systemNotification.getExtraInfo().getType());
                    }
                } else {
                    if (!silent) {
                        postSystemMessage(appContext, systemNotification.getMessage(), systemNotification.getExtraInfo().getType());
                    }
                }
            } else {
                // Without extraInfo or a type, a matched flag of "true" still triggers the match
                // handling, but no credits are applied here. Otherwise a plain message is
                // broadcast with a null n_type.
                if (systemNotification.getExtraInfo() != null && systemNotification.getExtraInfo().getMatched() != null && systemNotification.getExtraInfo().getMatched().equalsIgnoreCase("true")) {
                    NewMatchedNotificationEvent notificationEvent = new NewMatchedNotificationEvent();
                    notificationEvent.setMessage(systemNotification.getMessage());
                    notificationEvent.setMatchedUserId(systemNotification.getExtraInfo().getMatchedUserId());
                    notificationEvent.setMatchedUserName(systemNotification.getExtraInfo().getMatchedUserName());
                    notificationEvent.setMatchedUserPhoto(systemNotification.getExtraInfo().getMatchedUserPhoto());
                    notificationEvent.setMatchedUserAge(systemNotification.getExtraInfo().getMatchedUserAge());
                    notificationEvent.setMatchId(systemNotification.getExtraInfo().getMatchId());
                    TwineApplication.getInstance().handleNewMatch(notificationEvent);
                } else {
                    if (!silent) {
                        postSystemMessage(appContext, systemNotification.getMessage(), null);
                    }
                }
            }
            // Lucky spin data is applied whatever the type, whenever a next spin time is present.
            // Both spin events are posted after the save.
            if (systemNotification.getExtraInfo() != null) {
                if (systemNotification.getExtraInfo().getNextLuckySpinTimeUtc() != null) {
                    String expires = systemNotification.getExtraInfo().getNextLuckySpinTimeUtc();
                    Integer availableLuckyPoint = systemNotification.getExtraInfo().getLuckyPoint();
                    if (user != null) {
                        user.setNextLuckySpinTimeUtc(expires);
                        // A missing lucky point keeps the user's current value, while the spin
                        // time is always replaced.
                        if (availableLuckyPoint != null)
                            user.setLuckyPoint(availableLuckyPoint);
                        UserDataManager.getInstance().saveUser(user);
                        EventBus.getDefault().post(new LuckySpinReadyEvent());
                        EventBus.getDefault().post(new LuckySpinChange());
                    }
                }
            }
        } else if ("reload_channel_setting".equalsIgnoreCase(pusherEvent.getEventName())) {
            // Only schedules the settings reload job; the payload is not read.
            LoadChannelSettingsJob.schedule();
        } else if ("charm_received".equalsIgnoreCase(pusherEvent.getEventName())) {
            if (appContext != null) {
                if (user != null) {
                    // The payload is parsed into a JsonObject and then mapped to Charm.
                    // getAsJsonObject throws if the payload is not a JSON object, and nothing here
                    // catches it.
                    JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
                    Gson gson = new GsonBuilder().create();
                    Charm charm = gson.fromJson(jsonObject, Charm.class);
                    if (charm != null) {
                        // save the charm to database
                        Flowable.fromCallable(() -> {
                            boolean alreadyReceived = false;
                            Charm existing = DatabaseHelper.getCharm(charm.getId());
                            if (existing != null && existing.getStatus() != 0) {
                                alreadyReceived = true;
                            }
                            DatabaseHelper.updateCharm(charm, false);
                            DatabaseHelper.insertCharm(charm);
                            return !alreadyReceived ? 1 : 0;
                        })
                                .subscribeOn(BackgroundScheduler.io())
                                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                                .subscribe(totalAdded -> {
                                    // post the charm event
                                    ReceivedCharmEvent receivedCharmEvent = new ReceivedCharmEvent();
                                    receivedCharmEvent.setCharm(charm);
                                    EventBus.getDefault().post(receivedCharmEvent);
                                    if (totalAdded > 0) {
                                        // The unread count is incremented on the in-memory user
                                        // only and is not saved here.
                                        user.setUnreadCharmsCount(user.getUnreadCharmsCount() + totalAdded);
                                        EventBus.getDefault().post(new UnreadCharmsCountChangedEvent());
                                    }
                                }, throwable -> {
                                });
                    }
                }
            }
        } else if ("banned_account".equalsIgnoreCase(pusherEvent.getEventName())) {
            if (appContext != null) {
                EventBus.getDefault().post(new BannedEvent());
            }
        } else if ("inbox_user_created".equalsIgnoreCase(pusherEvent.getEventName())) {
            // JSON parse errors and a non-object payload throw before the try block, which only
            // covers reading the id and posting.
            JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
            if (jsonObject == null || !jsonObject.has("inbox_user_id")) {
                return;
            }
            try {
                // Example: {"inbox_user_id": 7} posts an InboxCreateUserEvent with status
                // "success" and a response whose user id is 7.
                int inboxId = jsonObject.get("inbox_user_id").getAsInt();
                InboxCreateUserEvent inboxCreateUserEvent = new InboxCreateUserEvent();
                CreateUserResponse createUserResponse = new CreateUserResponse();
                createUserResponse.setUserId(inboxId);
                inboxCreateUserEvent.setResponse(createUserResponse);
                inboxCreateUserEvent.setStatus("success");
                EventBus.getDefault().post(inboxCreateUserEvent);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if ("verified_photo_approved".equalsIgnoreCase(pusherEvent.getEventName())
                || "verified_photo_rejected".equalsIgnoreCase(pusherEvent.getEventName())) {
            // Only verification_result is checked. user_status, is_verified and message are read
            // without checks, so the payload must contain them.
            JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
            if (jsonObject == null || !jsonObject.has("verification_result")) {
                return;
            }
            String userStatus = jsonObject.get("user_status").getAsString();
            boolean isVerified = jsonObject.get("is_verified").getAsBoolean();
            VerificationResult verificationResult = new GsonBuilder()
                    .create()
                    .fromJson(jsonObject.getAsJsonObject("verification_result"), VerificationResult.class);
            String message = jsonObject.get("message").getAsString();
            // A null verification result logs no analytics but is still stored on the user and
            // posted in the event.
            if (verificationResult != null) {
                if (verificationResult.isApproved()) {
                    AnalyticsLogger.logPhotoVerified();
                    AnalyticsLogger.logAccountVerified();
                } else {
                    AnalyticsLogger.logPhotoVerificationFailed();
                }
            }
            if (user != null) {
                // The user status is replaced only by a non-empty value, while the verified flag
                // and the result are always overwritten.
                if (!TextUtils.isEmpty(userStatus)) {
                    user.setUserStatus(userStatus);
                }
                user.setVerified(isVerified);
                user.setVerificationResult(verificationResult);
                UserDataManager.getInstance().saveUser(user);
            }
            // The event is posted whether or not a user object was available to update.
            VerificationPhotoEvent verificationPhotoEvent = new VerificationPhotoEvent(isVerified, verificationResult, message);
            EventBus.getDefault().post(verificationPhotoEvent);
        } else if ("all_media_rejected".equalsIgnoreCase(pusherEvent.getEventName())) {
            // all_media_rejected carries one status for all photos and one for all videos, which
            // updateUserMedia applies to every item.
            Gson gson = new Gson();
            SystemNotification systemNotification = gson.fromJson(data, SystemNotification.class);
            if (systemNotification == null) {
                return;
            }
            if (systemNotification.getExtraInfo() != null) {
                SystemNotificationExtraInfo info = systemNotification.getExtraInfo();
                updateUserMedia(user, info.getPhotoStatus(), info.getVideoStatus(), info.getPrimaryPhotoId(), info.getPrimaryVideoId());
            }
            // silent is still false on this path. A null flag therefore notifies, and only "true"
            // suppresses the broadcast.
            boolean notify = systemNotification.getSilentNotification() == null ? !silent : !systemNotification.getSilentNotification().equalsIgnoreCase("true");
            if (notify) {
                postSystemMessage(appContext, systemNotification.getMessage(), null);
            }
        }
    }

    /**
     * Connects only from DISCONNECTED, so calls made while connecting or connected do nothing and
     * do not stack. Any exception is printed and swallowed, including the one thrown when start
     * has not yet created the client.
     */
    public void connect() {
        try {
            ErrorLogger.logFormat("<== Connect pusher state[%s] ==>", this.pusher.getConnection().getState().toString());
            if (this.pusher.getConnection().getState() == ConnectionState.DISCONNECTED) {
                this.pusher.connect(this.connectionListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before disconnecting, so the DISCONNECTED callback that follows does not
     * reconnect.
     */
    public void disconnect() {
        connectRequested = false;
        this.pusher.disconnect();
    }

    /**
     * Retries each queued intent once and keeps only those that still found no receiver. Example:
     * of three queued intents, one now has a receiver, so two remain. The list is rebuilt rather
     * than edited while it is being iterated.
     */
    public void flushPendingBroadcasts() {
        ArrayList<Intent> remainingIntents = new ArrayList<>();
        for (Intent intent : this.pendingBroadcasts) {
            boolean status = LocalBroadcastManager.getInstance(this.appContext).sendBroadcast(intent);
            if (!status) {
                remainingIntents.add(intent);
            }
        }
        this.pendingBroadcasts = new ArrayList<>(remainingIntents);
    }

    public Pusher getPusher() {
        return this.pusher;
    }

    /**
     * Synchronized so that concurrent calls create the client only once. Later calls reuse it,
     * re-arm reconnection and drop any unflushed broadcasts. It does not connect; connect must be
     * called separately.
     */
    public synchronized void start() {
        if (this.pusher == null) {
            this.pusher = new Pusher(NetConfig.PUSHER_KEY, NetConfig.pusherOptions());
        }
        connectRequested = true;
        pendingBroadcasts.clear();
    }

    /**
     * Subscription success needs no handling; events arrive through onEvent.
     */
    @Override
    public void onSubscriptionSucceeded(String channelName) {
    }

    /**
     * Passed to pusher.connect, so it drives the reconnect loop for the whole life of the client.
     */
    private ConnectionEventListener connectionListener = new ConnectionEventListener() {
        @Override
        public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
            ErrorLogger.logFormat("<== Connection state is changed from [%s] to [%s] ==>", connectionStateChange.getPreviousState().toString(), connectionStateChange.getCurrentState().toString());
            // Each drop to DISCONNECTED while a connection is wanted calls connect, which checks
            // the state again before reconnecting.
            if (connectionStateChange.getCurrentState() == ConnectionState.DISCONNECTED) {
                if (connectRequested) {
                    connect();
                }
            }
        }

        @Override
        public void onError(String message, String code, Exception e) {
            ErrorLogger.logException(e);
            if (connectRequested) {
                connect();
            }
        }
    };

    /**
     * Always returns the fixed settings channel, so subscribe and unsubscribe agree on the name.
     */
    private String getChannelName() {
        return CHANNEL_SETTINGS;
    }
}
