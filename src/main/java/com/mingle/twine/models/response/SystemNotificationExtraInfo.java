/*
 * Holds the extra_info values of a system notification exactly as Gson sets them by reflection
 * from the JSON keys, with getters that hand the fields back unchanged. Object and wrapper fields
 * stay null when their key is missing, while the primitive int fields fall back to 0, so callers
 * tell absent from present in different ways depending on the field's type.
 */
package com.mingle.twine.models.response;

import com.mingle.twine.models.DiscountReward;
import com.mingle.twine.models.RewardAd;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import java.io.Serializable;
import java.util.List;

/**
 * The extra_info of a system notification: its type and the values that type carries. Read with a
 * plain Gson, so the fields are named as the JSON keys.
 */
public class SystemNotificationExtraInfo implements Serializable {
    /**
     * Null when the key is missing, like every object and wrapper field in this class.
     */
    private String type;
    private String product_id;
    private String transaction_id;
    private String power_account_active_until;
    /**
     * Integer rather than int, so an absent credits key reads back as null instead of 0.
     */
    private Integer credits;
    /**
     * Boolean wrapper, so three states reach the caller: true, false, or null when the key is
     * missing.
     */
    private Boolean upload_video_bonus_claimed;
    /**
     * Primitive int: a missing key leaves 0, so a 0 here cannot be told apart from an absent id,
     * unlike the Integer fields.
     */
    private int hi_user_id;
    private String hi_user_name;
    private String hi_user_avatar;
    private Integer notification_count;
    private String matched;
    /**
     * Also primitive, as are matched_user_age and match_id, so each reads 0 when its key is
     * missing.
     */
    private int matched_user_id;
    private String matched_user_name;
    private String matched_user_photo;
    private int matched_user_age;
    private int match_id;
    private RewardAd reward_info;
    /**
     * Stays null when the key is missing; getPhotos and getVideos return the field itself with no
     * empty-list default.
     */
    private List<UserPhoto> photos;
    private List<UserVideo> videos;
    private Integer primary_photo_id;
    private Integer primary_video_id;
    private String photo_status;
    private String video_status;
    private DiscountReward discount_reward;
    /**
     * Kept as the raw JSON string; nothing in this class parses it into a time.
     */
    private String next_lucky_spin_time_utc;
    private Integer lucky_point;

    public String getType() {
        return type;
    }

    public String getProductId() {
        return product_id;
    }

    public String getTransactionId() {
        return transaction_id;
    }

    public String getPowerAccountActiveUntil() {
        return power_account_active_until;
    }

    public Integer getCredits() {
        return credits;
    }

    public Boolean getUploadVideoBonusClaimed() {
        return upload_video_bonus_claimed;
    }

    public int getHiUserId() {
        return hi_user_id;
    }

    public String getHiUserName() {
        return hi_user_name;
    }

    public String getHiUserAvatar() {
        return hi_user_avatar;
    }

    public Integer getNotificationCount() {
        return notification_count;
    }

    public String getMatched() {
        return matched;
    }

    public int getMatchedUserId() {
        return matched_user_id;
    }

    public String getMatchedUserName() {
        return matched_user_name;
    }

    public String getMatchedUserPhoto() {
        return matched_user_photo;
    }

    public int getMatchedUserAge() {
        return matched_user_age;
    }

    public int getMatchId() {
        return match_id;
    }

    public RewardAd getRewardInfo() {
        return reward_info;
    }

    public List<UserPhoto> getPhotos() {
        return photos;
    }

    public List<UserVideo> getVideos() {
        return videos;
    }

    public Integer getPrimaryPhotoId() {
        return primary_photo_id;
    }

    public Integer getPrimaryVideoId() {
        return primary_video_id;
    }

    public String getPhotoStatus() {
        return photo_status;
    }

    public String getVideoStatus() {
        return video_status;
    }

    public DiscountReward getDiscountReward() {
        return discount_reward;
    }

    public String getNextLuckySpinTimeUtc() {
        return next_lucky_spin_time_utc;
    }

    public Integer getLuckyPoint() {
        return lucky_point;
    }
}
