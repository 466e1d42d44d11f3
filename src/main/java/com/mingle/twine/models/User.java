/*
 * Holds a user account as loaded by Gson, where unannotated fields take JSON keys from their own
 * snake_case names and the rest use @SerializedName. Most members are plain accessors. Some
 * methods derive answers from stored strings: status and gender checks compare case-insensitively,
 * and unlock, expiry and renewal checks parse timestamp strings through DateParser against the
 * current clock. Credits and account age are mapped into fixed range labels. Match ids, flag ids
 * and per-user say-hi counts are kept in lists and a map that start null, are created on first
 * use, and are deduplicated or summed on each add.
 */
package com.mingle.twine.models;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.mingle.global.tokenhash.date.DateParser;
import com.mingle.twine.models.response.VerificationResult;
import com.mingle.twine.utils.DateUtils;
import com.mingle.twine.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User implements Serializable {
    /**
     * Gender values, matched case-insensitively against gender and looking_for in
     * isFemaleLookingForMale.
     */
    public static final String MALE = "male";
    public static final String FEMALE = "female";
    public static final String BOTH = "both";

    /**
     * Status strings compared case-insensitively with user_status; isBanned and isScammed read the
     * banned and scammed values.
     */
    public static final String USER_BANNED_STATUS = "banned";
    public static final String USER_NEW_USER_STATUS = "new_user";
    public static final String USER_SCAMMED_STATUS = "scammed";

    public static final int MIN_USERNAME_LENGTH = 3;
    public static final int MAX_USERNAME_LENGTH = 30;
    public static final int MIN_AGE = 13;
    public static final int MAX_AGE = 99;

    /**
     * Gson reads this field from the annotated JSON key; fields without the annotation are matched
     * by their own names, which is why most of them are snake_case.
     */
    @SerializedName("sample_photo_url")
    private String samplePhotoUrl;

    /**
     * Boxed Booleans, so a key missing from the JSON stays null rather than becoming false;
     * callers can tell unknown from not claimed.
     */
    private Boolean invite_friend_bonus_claimed;
    private Boolean upload_video_bonus_claimed;
    private Boolean review_bonus_claimed;

    private String auth_token;
    private String main_auth_token;

    private int id;
    private String email;
    private String fbuser_id;
    public String google_user_id;
    private String phone_number;
    private String name;
    private String device_id;
    private int year_of_birth;
    private String country_code;
    private String gender;
    private String looking_for;
    private String created_at;
    private String main_device_id;
    private String user_status;
    private boolean can_logout;
    private boolean fans_feature_enabled;
    private boolean feed_search_hidden;
    @SerializedName("test_mode_enabled")
    private boolean testModeEnabled;

    /**
     * Boxed so that search preferences the server did not send stay null instead of defaulting to
     * false or 0.
     */
    private Boolean looking_globally;
    private Integer looking_for_distance;
    private Integer looking_for_min_age;
    private Integer looking_for_max_age;

    /**
     * Arrays are returned and stored by reference through their getters and setters, so changes
     * made by a caller show up in this object.
     */
    private int[] blocked_user_ids;
    private int[] remined_user_ids;

    /**
     * An id of 0 means no primary media; hasPrimaryPhoto, hasPrimaryVideo and getPrimaryMediaUrl
     * all test against 0.
     */
    private int primary_photo_id;
    private int primary_video_id;

    private ArrayList<UserPhoto> photos;
    private ArrayList<UserVideo> videos;

    @SerializedName("photo_setting")
    private PhotoSetting photoSetting;
    private UserSetting user_setting;

    private String about_you;
    private String religion;
    private String religion_seriousness;
    private String ethnicity;
    private String education;
    private String branchio_url;
    private String occupation;
    private String location;
    /**
     * Primitive doubles, so an absent location reads as 0.0 and not null.
     */
    private double latitude;
    private double longitude;
    /**
     * Kept at zero or above by getCredits and setCredits, which both clamp negative values to 0.
     */
    private int credits;

    private int unread_charms_count;
    private int unread_fans_count;
    /**
     * Timestamp strings parsed on demand by isFansUnlocked and isViewedMeUnlocked with a pattern
     * that includes milliseconds.
     */
    private String unlocked_fans_until;
    private String unlocked_viewed_me_until;
    private int unread_viewed_me_count;

    private ABTest ab_test;
    private int inbox_user_id;
    private int[] label_ids;
    private int[] feed_filter_label_ids;
    private CreditProduct default_rich_package;
    private ArrayList<Label> labels;

    private ArrayList<DiscountReward> discounts;
    @SerializedName("screen_view_tracking")
    private ScreenViewTracking screenViewTracking;

    /**
     * UTC timestamps kept as strings; only the power-account one is parsed in this class, by
     * isPowerAccountRenewable.
     */
    private String next_video_rewardable_time_utc;
    private String next_lucky_spin_time_utc;
    private String next_power_account_renewable_time_utc;

    private ArrayList<String> ispeak_languages;
    @SerializedName("language_preference")
    private String languagePreference;

    @SerializedName("is_verified")
    private boolean verified;


    @SerializedName("verification_result")
    private VerificationResult verificationResult;

    /**
     * Not annotated and filled mainly through addMatchId and addFlagId; they stay null until first
     * use, and every reader here handles null.
     */
    private ArrayList<Integer> matchIds;
    private ArrayList<Integer> flagIds;

    /**
     *  Say hi counts, keyed by user id.
     */
    private ArrayMap<Integer, Integer> sayHiCountMap;

    /**
     * Parsed by isPowerAccountExpired with a pattern that has no milliseconds, unlike the unlock
     * timestamps.
     */
    private String power_account_active_until;
    private ChannelSettings channel_setting;
    @SerializedName("campaign")
    private SaleEventCampaign saleEventCampaign;

    /**
     * Starts as true when the object is constructed; a load_campaign value in the JSON replaces
     * it.
     */
    @SerializedName("load_campaign")
    private boolean loadSaleEventCampaign = true;
    private ArrayList<String> looking_for_countries;

    private Boolean viewed_me_feature_enabled;

    private int lucky_point;

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getLabelIds() {
        return label_ids;
    }

    public ArrayList<Label> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    public int getPrimaryPhotoId() {
        return primary_photo_id;
    }

    public void setPrimaryVideoId(int primary_video_id) {
        this.primary_video_id = primary_video_id;
    }

    public int getPrimaryVideoId() {
        return primary_video_id;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public int getYearOfBirth() {
        return year_of_birth;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getFbuserId() {
        return fbuser_id;
    }

    public String getGoogleUserId() {
        return google_user_id;
    }

    public String getMainAuthToken() {
        return main_auth_token;
    }

    public String getMainDeviceId() {
        return main_device_id;
    }

    public String getAuthToken() {
        return auth_token;
    }

    public String getDeviceId() {
        return device_id;
    }

    public ArrayList<UserPhoto> getPhotos() {
        return photos;
    }

    public ArrayList<UserVideo> getVideos() {
        return videos;
    }

    public int getUnreadCharmsCount() {
        return unread_charms_count;
    }

    public int[] getBlockedUserIds() {
        return blocked_user_ids;
    }

    public int[] getRemindedUserIds() {
        return remined_user_ids;
    }

    public boolean isCanLogout() {
        return can_logout;
    }

    public boolean isFansFeatureEnabled() {
        return fans_feature_enabled;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return country_code;
    }

    public String getLookingFor() {
        return looking_for;
    }

    public Boolean getLookingGlobally() {
        return looking_globally;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Integer getLookingForDistance() {
        return looking_for_distance;
    }

    public Integer getLookingForMinAge() {
        return looking_for_min_age;
    }

    public Integer getLookingForMaxAge() {
        return looking_for_max_age;
    }



    /**
     * True only when gender is female and looking_for is male or both. For example, gender
     * "Female" with looking_for "BOTH" gives true, and a null gender gives false because
     * equalsIgnoreCase(null) returns false.
     */
    public boolean isFemaleLookingForMale() {
        return FEMALE.equalsIgnoreCase(getGender()) && (MALE.equalsIgnoreCase(getLookingFor()) || BOTH.equalsIgnoreCase(getLookingFor()));
    }

    /**
     * A null user_status counts as not banned; isScammed follows the same rule.
     */
    public boolean isBanned() {
        return USER_BANNED_STATUS.equalsIgnoreCase(user_status);
    }

    public boolean isScammed() {
        return USER_SCAMMED_STATUS.equalsIgnoreCase(user_status);
    }

    public String getUserStatus() {
        return user_status;
    }

    public String getCreatedAt() {
        return created_at;
    }

    /**
     * This getter also writes the clamped value back. If Gson loads -5, the first call stores 0
     * and returns 0, and later reads of the field, such as in getCreditsRange, see 0.
     */
    public int getCredits() {
        if (credits < 0) {
            credits = 0;
        }
        return credits;
    }

    /**
     * Maps the day count from DateUtils.getDaysSince into a label, with each bound inclusive. For
     * example, 3 days gives "0-3", 10 gives "8-14", 30 gives "15-30" and 31 gives "30-60".
     */
    public String getAccountAgeRange() {
        int days = DateUtils.getDaysSince(created_at);
        if (days <= 3) {
            return "0-3";
        } else if (days <= 7) {
            return "4-7";
        } else if (days <= 14) {
            return "8-14";
        } else if (days <= 30) {
            return "15-30";
        } else if (days <= 60) {
            return "30-60";
        } else if (days <= 90) {
            return "60-90";
        } else {
            return ">90";
        }
    }

    /**
     * A null photo list counts as zero items; getVideoCount does the same for videos.
     */
    public int getPhotoCount() {
        return photos != null ? photos.size() : 0;
    }

    public int getVideoCount() {
        return videos != null ? videos.size() : 0;
    }

    public PhotoSetting getPhotoSetting() {
        return photoSetting;
    }

    public UserSetting getUserSetting() {
        return user_setting;
    }

    public String getAboutYou() {
        return about_you;
    }

    public String getReligion() {
        return religion;
    }

    public String getReligionSeriousness() {
        return religion_seriousness;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getEducation() {
        return education;
    }

    public String getBranchioUrl() {
        return branchio_url;
    }

    public ABTest getAbTest() {
        return ab_test;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getLocation() {
        return location;
    }

    public ChannelSettings getChannelSetting() {
        return channel_setting;
    }

    /**
     * Reads channel_setting without a null check, so callers must make sure it is set;
     * isChannelAllowed tests for null before calling this.
     */
    public boolean hasPowerAccountOnlyChannel() {
        return channel_setting.getFilter() != null && channel_setting.getFilter().equalsIgnoreCase("power_account_only");
    }

    /**
     * Short-circuit order matters: the null checks on channel_setting and its filter come first,
     * so the later calls never dereference null. Access is granted when the filter is "all_users",
     * or when it is "power_account_only" and the power account has not expired.
     */
    public boolean isChannelAllowed() {
        return channel_setting != null && (channel_setting.getFilter() != null)
                && (channel_setting.getFilter().equalsIgnoreCase("all_users") ||
                ((!isPowerAccountExpired() && hasPowerAccountOnlyChannel())));
    }

    public int getInboxUserId() {
        return inbox_user_id;
    }

    public ArrayList<DiscountReward> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(ArrayList<DiscountReward> discounts) {
        this.discounts = discounts;
    }

    /**
     * Only items whose reward type is "random_reward" are kept, and only while none is already in
     * the list. A second random reward, or any other reward type, is dropped without notice.
     */
    public void addDiscount(DiscountReward item) {
        if (item == null) {
            return;
        }

        // hasRandomReward runs before the list is created, which is safe because getRandomReward
        // returns null for an empty list.
        if ("random_reward".equals(item.getRewardType()) && !hasRandomReward()) {
            if (discounts == null) {
                discounts = new ArrayList<>();
            }
            discounts.add(item);
        }
    }

    /**
     * Returns the first random reward in list order, or null when ListUtils.isEmpty reports no
     * discounts or none matches.
     */
    public DiscountReward getRandomReward() {
        if (ListUtils.isEmpty(discounts)) {
            return null;
        }

        for (DiscountReward i_discount: discounts) {
            if ("random_reward".equals(i_discount.getRewardType())) {
                return i_discount;
            }
        }

        return null;
    }

    /**
     * Matches on getType, not on getRewardType as the random-reward methods do. Each call builds a
     * new list, and a null type gives an empty one.
     */
    public List<DiscountReward> getDiscountsByType(String type) {
        List<DiscountReward> result = new ArrayList<>();
        if (ListUtils.isEmpty(discounts)) {
            return result;
        }

        for (DiscountReward i_discount: discounts) {
            if (type != null && type.equals(i_discount.getType())) {
                result.add(i_discount);
            }
        }

        return result;
    }

    public boolean hasRandomReward() {
        return getRandomReward() != null;
    }

    public String getNextVideoRewardableTimeUtc() {
        return next_video_rewardable_time_utc;
    }

    public void setNextVideoRewardableTimeUtc(String nextVideoRewardableTimeUtc) {
        this.next_video_rewardable_time_utc = nextVideoRewardableTimeUtc;
    }

    public String getNextLuckySpinTimeUtc() {
        return next_lucky_spin_time_utc;
    }

    public void setNextLuckySpinTimeUtc(String nextLuckySpinTimeUtc) {
        this.next_lucky_spin_time_utc = nextLuckySpinTimeUtc;
    }

    public String getNextPowerAccountRenewableTimeUtc() {
        return next_power_account_renewable_time_utc;
    }

    public void setNextPowerAccountRenewableTimeUtc(String powerAccountRenewableTimeUtc) {
        this.next_power_account_renewable_time_utc = powerAccountRenewableTimeUtc;
    }

    public void setInviteFriendBonusClaimed(Boolean bonus) {
        this.invite_friend_bonus_claimed = bonus;
    }

    public void setUploadVideoBonusClaimed(Boolean claimed) {
        this.upload_video_bonus_claimed = claimed;
    }

    public void setReviewBonusClaimed(Boolean claimed) {
        this.review_bonus_claimed = claimed;

    }

    public Boolean getInviteFriendBonusClaimed() {
        return invite_friend_bonus_claimed;
    }

    public Boolean getUploadVideoBonusClaimed() {
        return upload_video_bonus_claimed;
    }

    public Boolean getReviewBonusClaimed() {
        return review_bonus_claimed;
    }

    public CreditProduct getDefaultRichPackage() {
        return default_rich_package;
    }

    public void setDefaultRichPackage(CreditProduct richPackage) {
        this.default_rich_package = richPackage;
    }

    public ScreenViewTracking getScreenViewTracking() {
        return screenViewTracking;
    }

    public void setScreenViewTracking(ScreenViewTracking screenViewTracking) {
        this.screenViewTracking = screenViewTracking;
    }

    public String getUnlockedFansUntil() {
        return unlocked_fans_until;
    }

    public String getUnlockedViewedMeUntil() {
        return unlocked_viewed_me_until;
    }

    public int getUnreadFansCount() {
        return unread_fans_count;
    }

    public int getUnreadViewedMeCount() {
        return unread_viewed_me_count;
    }

    public String getPowerAccountActiveUntil() {
        return power_account_active_until;
    }

    /**
     * Counts as expired when the timestamp is null, when DateParser returns null for it, or when
     * it is strictly before now. An expiry equal to the current instant is not yet expired.
     */
    public boolean isPowerAccountExpired() {
        if (power_account_active_until != null) {
            Date expiredPowerDate = DateParser.parseDate(power_account_active_until, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            Date currentDate = new Date();
            return expiredPowerDate == null || expiredPowerDate.before(currentDate);
        }
        return true;
    }

    public Boolean getViewedMeFeatureEnabled() {
        return viewed_me_feature_enabled;
    }

    /**
     * Unlocked only while the current time is strictly before the parsed date. A null, empty or
     * unparsable value means locked.
     */
    public boolean isFansUnlocked() {
        if (TextUtils.isEmpty(unlocked_fans_until)) {
            return false;
        } else {
            Date unlockedFansDate = DateParser.parseDate(unlocked_fans_until, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            return unlockedFansDate != null && new Date().before(unlockedFansDate);
        }
    }

    /**
     * Same rule as isFansUnlocked, applied to unlocked_viewed_me_until.
     */
    public boolean isViewedMeUnlocked() {
        if (TextUtils.isEmpty(unlocked_viewed_me_until)) {
            return false;
        } else {
            Date unlockedViewedMeDate = DateParser.parseDate(unlocked_viewed_me_until, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            return unlockedViewedMeDate != null && new Date().before(unlockedViewedMeDate);
        }
    }

    /**
     * Returns true only when the parsed renewal time is later than now. An empty or unparsable
     * value gives false.
     */
    public boolean isPowerAccountRenewable() {
        if (!TextUtils.isEmpty(next_power_account_renewable_time_utc)) {
            Date powerAccountRenewableDate = DateParser.parseDate(next_power_account_renewable_time_utc, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            if (powerAccountRenewableDate != null) {
                return powerAccountRenewableDate.after(new Date());
            }
        }
        return false;
    }

    /**
     * Linear search by id that skips null entries. It returns null when the list is null or no
     * entry has primary_photo_id.
     */
    private UserPhoto getPrimaryPhoto() {
        if (photos != null) {
            for (UserPhoto i_photo : photos) {
                if (i_photo != null && i_photo.getId() == primary_photo_id) {
                    return i_photo;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getPrimaryPhoto, applied to the videos and primary_video_id.
     */
    private UserVideo getPrimaryVideo() {
        if (videos != null) {
            for (UserVideo i_video : videos) {
                if (i_video != null && i_video.getId() == primary_video_id) {
                    return i_video;
                }
            }
        }
        return null;
    }

    public boolean hasPrimaryMedia() {
        return hasPrimaryPhoto() || hasPrimaryVideo();
    }

    /**
     * Checks only the id, not whether a matching photo is in the list, so this can be true while
     * getPrimaryPhoto returns null.
     */
    public boolean hasPrimaryPhoto() {
        return primary_photo_id != 0;
    }

    public boolean hasPrimaryVideo() {
        return primary_video_id != 0;
    }

    /**
     * Prefers the photo and falls back to the video when the photo id is 0 or its URL is empty.
     * Returns "" rather than null when neither gives a URL. For example, with photo id 5 and no
     * photo 5 in the list, the video branch is tried. Each branch looks up the primary item twice,
     * once to test and once to return.
     */
    public String getPrimaryMediaUrl() {
        if (getPrimaryPhotoId() != 0 && !TextUtils.isEmpty(UserPhoto.getUrl(getPrimaryPhoto()))) {
            return UserPhoto.getUrl(getPrimaryPhoto());
        } else if (getPrimaryVideoId() != 0 && !TextUtils.isEmpty(UserVideo.getUrl(getPrimaryVideo()))) {
            return UserVideo.getUrl(getPrimaryVideo());
        }
        return "";
    }

    public boolean isVerified() {
        return verified;
    }

    public VerificationResult getVerificationResult() {
        return verificationResult;
    }

    /**
     * The int is boxed and compared with Integer.equals in List.contains; a null list means no
     * match.
     */
    public boolean containsMatchId(int matchId) {
        if (matchIds != null) {
            return matchIds.contains(matchId);
        }

        return false;
    }

    public boolean hasFlagId(int flagId) {
        if (flagIds != null) {
            return flagIds.contains(flagId);
        }

        return false;
    }

    /**
     * Creates the list when missing and returns the live instance, so ids a caller adds to it
     * become part of this user's state.
     */
    public ArrayList<Integer> getFlagIds() {
        if (flagIds == null) {
            flagIds = new ArrayList<>();
        }
        return flagIds;
    }

    /**
     * Keeps ids unique; each add is a linear contains check over the list.
     */
    public void addMatchId(int matchId) {
        if (matchIds == null) {
            matchIds = new ArrayList<>();
        }
        if (!matchIds.contains(matchId)) {
            matchIds.add(matchId);
        }
    }

    public void addFlagId(int flagId) {
        if (flagIds == null) {
            flagIds = new ArrayList<>();
        }
        if (!flagIds.contains(flagId)) {
            flagIds.add(flagId);
        }
    }

    /**
     * increase number of time sent say hi for a specific user
     */
    public void addSayHiCount(int userId, int sayHiCount) {
        // Created lazily, so a user loaded without this map can still record counts.
        if (sayHiCountMap == null) {
            sayHiCountMap = new ArrayMap<>();
        }
        // Adds to any existing count. For example, an existing 2 plus sayHiCount 1 stores 3; a new
        // user id stores sayHiCount as given.
        if (sayHiCountMap.containsKey(userId)) {
            int count = sayHiCountMap.get(userId);
            sayHiCountMap.put(userId, count + sayHiCount);
        } else {
            sayHiCountMap.put(userId, sayHiCount);
        }
    }

    /**
     * As a side effect, a null map is replaced with an empty one before 0 is returned.
     */
    public int getSayHiCount(int userId) {
        if (sayHiCountMap == null) {
            sayHiCountMap = new ArrayMap<>();
            return 0;
        }

        Integer count = sayHiCountMap.get(userId);
        // Ids with no entry count as 0.
        return (count != null) ? count : 0;
    }

    /**
     * Reads the field directly, so a negative value lands in "0". Upper bounds are inclusive: for
     * example, 20 gives "1-20", 150 gives "101-200" and 2001 gives ">2000".
     */
    public String getCreditsRange() {
        if (credits <= 0) {
            return "0";
        } else if (credits <= 20) {
            return "1-20";
        } else if (credits <= 50) {
            return "21-50";
        } else if (credits <= 100) {
            return "51-100";
        } else if (credits <= 200) {
            return "101-200";
        } else if (credits <= 500) {
            return "201-500";
        } else if (credits <= 1000) {
            return "501-1000";
        } else if (credits <= 2000) {
            return "1001-2000";
        } else {
            return ">2000";
        }
    }

    public boolean isTestModeEnabled() {
        return testModeEnabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInboxUserId(int inbox_user_id) {
        this.inbox_user_id = inbox_user_id;
    }

    /**
     * Replaces the whole map. Passing null is allowed, since addSayHiCount and getSayHiCount
     * recreate it on demand.
     */
    public void setSayHiCountMap(ArrayMap<Integer, Integer> sayHiCountMap) {
        this.sayHiCountMap = sayHiCountMap;
    }

    public ArrayMap<Integer, Integer> getSayHiCountMap() {
        return sayHiCountMap;
    }

    public void setUnlockedFansUntil(String unlockedFansUntil) {
        this.unlocked_fans_until = unlockedFansUntil;
    }

    public void setUnlockedViewedMeUntil(String unlockedViewedMeUntil) {
        this.unlocked_viewed_me_until = unlockedViewedMeUntil;
    }

    public void setAuthToken(String auth_token) {
        this.auth_token = auth_token;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setCanLogout(Boolean canLogout) {
        this.can_logout = canLogout;
    }

    public void setFansFeatureEnabled(boolean fansFeatureEnabled) {
        this.fans_feature_enabled = fansFeatureEnabled;
    }

    /**
     * Negative input is stored as 0, matching the clamp in getCredits.
     */
    public void setCredits(int credits) {
        if (credits < 0) {
            this.credits = 0;
        } else {
            this.credits = credits;
        }
    }

    public void setUnreadCharmsCount(int unread_charms_count) {
        this.unread_charms_count = unread_charms_count;
    }

    public void setUnreadFansCount(int unread_fans_count) {
        this.unread_fans_count = unread_fans_count;
    }

    public void setUnreadViewedMeCount(int unread_viewed_me_count) {
        this.unread_viewed_me_count = unread_viewed_me_count;
    }

    public void setPowerAccountActiveUntil(String power_account_active_until) {
        this.power_account_active_until = power_account_active_until;
    }

    public void setGoogleUserId(String google_user_id) {
        this.google_user_id = google_user_id;
    }

    public void setYearOfBirth(int year_of_birth) {
        this.year_of_birth = year_of_birth;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    public void setPhotoSetting(PhotoSetting photoSetting) {
        this.photoSetting = photoSetting;
    }

    public void setUserSetting(UserSetting userSetting) {
        this.user_setting = userSetting;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    public void setPhoneNumber(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbuserId(String fbuser_id) {
        this.fbuser_id = fbuser_id;
    }

    public void setMainDeviceId(String main_device_id) {
        this.main_device_id = main_device_id;
    }

    public void setMainAuthToken(String main_auth_token) {
        this.main_auth_token = main_auth_token;
    }

    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLookingFor(String looking_for) {
        this.looking_for = looking_for;
    }

    /**
     * Stores the caller's array as is, so later changes to it are visible here.
     */
    public void setBlockedUserIds(int[] blocked_user_ids) {
        this.blocked_user_ids = blocked_user_ids;
    }

    public void setRemindedUserIds(int[] remined_user_ids) {
        this.remined_user_ids = remined_user_ids;
    }

    public void setPrimaryPhotoId(int primary_photo_id) {
        this.primary_photo_id = primary_photo_id;
    }

    public void setPhotos(ArrayList<UserPhoto> photos) {
        this.photos = photos;
    }

    public void setVideos(ArrayList<UserVideo> videos) {
        this.videos = videos;
    }

    public void setAboutYou(String about_you) {
        this.about_you = about_you;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public void setReligionSeriousness(String religion_seriousness) {
        this.religion_seriousness = religion_seriousness;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setBranchioUrl(String branchio_url) {
        this.branchio_url = branchio_url;
    }

    public void setAbTest(ABTest ab_test) {
        this.ab_test = ab_test;
    }

    public void setLabelIds(int[] label_ids) {
        this.label_ids = label_ids;
    }

    public void setLookingGlobally(Boolean looking_globally) {
        this.looking_globally = looking_globally;
    }

    public void setLookingForDistance(Integer looking_for_distance) {
        this.looking_for_distance = looking_for_distance;
    }

    public void setLookingForMinAge(Integer looking_for_min_age) {
        this.looking_for_min_age = looking_for_min_age;
    }

    public void setLookingForMaxAge(Integer lookingForMaxAge) {
        this.looking_for_max_age = lookingForMaxAge;
    }

    public void setUserStatus(String user_status) {
        this.user_status = user_status;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setChannelSetting(ChannelSettings channel_setting) {
        this.channel_setting = channel_setting;
    }

    public void setIspeakLanguages(ArrayList<String> ispeak_languages) {
        this.ispeak_languages = ispeak_languages;
    }

    public ArrayList<String> getIspeakLanguages() {
        return ispeak_languages;
    }

    public void setLanguagePreference(String languagePreference) {
        this.languagePreference = languagePreference;
    }

    public String getLanguagePreference() {
        return languagePreference;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setVerificationResult(VerificationResult verificationResult) {
        this.verificationResult = verificationResult;
    }

    public SaleEventCampaign getSaleEventCampaign() {
        return saleEventCampaign;
    }

    public void setSaleEventCampaign(SaleEventCampaign saleEventCampaign) {
        this.saleEventCampaign = saleEventCampaign;
    }

    public void setLoadSaleEventCampaign(boolean loadSaleEventCampaign) {
        this.loadSaleEventCampaign = loadSaleEventCampaign;
    }

    public boolean isLoadSaleEventCampaign() {
        return loadSaleEventCampaign;
    }

    public ArrayList<String> getLookingForCountries() {
        return looking_for_countries;
    }

    public void setLookingForCountries(ArrayList<String> looking_for_countries) {
        this.looking_for_countries = looking_for_countries;
    }

    /**
     * Replacing the list with null empties the match state; containsMatchId then returns false and
     * addMatchId starts a new list.
     */
    public void setMatchIds(ArrayList<Integer> matchIds) {
        this.matchIds = matchIds;
    }

    public ArrayList<Integer> getMatchIds() {
        return matchIds;
    }

    public void setSamplePhotoUrl(String samplePhotoUrl) {
        this.samplePhotoUrl = samplePhotoUrl;
    }

    public String getSamplePhotoUrl() {
        return samplePhotoUrl;
    }

    /**
     * Same behaviour as setMatchIds, but for flag ids; getFlagIds recreates the list when it is
     * null.
     */
    public void setFlagIds(ArrayList<Integer> flagIds) {
        this.flagIds = flagIds;
    }

    public void setViewedMeFeatureEnabled(Boolean viewedMeFeatureEnabled) {
        viewed_me_feature_enabled = viewedMeFeatureEnabled;
    }

    public void setLuckyPoint(int lucky_point) {
        this.lucky_point = lucky_point;
    }

    public int getLuckyPoint() {
        return lucky_point;
    }

    public void setTestModeEnabled(boolean testModeEnabled) {
        this.testModeEnabled = testModeEnabled;
    }

    public void setFeedSearchHidden(boolean feedSearchHidden) {
        this.feed_search_hidden = feedSearchHidden;
    }

    public boolean isFeedSearchHidden() {
        return feed_search_hidden;
    }

    /**
     * Stored separately from label_ids; the array is shared with the caller, not copied.
     */
    public void setFeedFilterLabelIds(int[] feed_filter_label_ids) {
        this.feed_filter_label_ids = feed_filter_label_ids;
    }

    public int[] getFeedFilterLabelIds() {
        return feed_filter_label_ids;
    }


}
