/*
 * Represents one user as shown in a feed. It holds profile fields, photo and video lists,
 * interaction flags and list-display flags, plus a primary photo and video kept both as ids and as
 * objects. Derived values are worked out at call time: the thumbnail looks the primary ids up in
 * the media lists, while the media URL, display location and content checks read the primary
 * objects. Equality and hashing use only id, inbox user id and name. The static
 * interleaveFeedUsers reorders a fetched page so that video users are spread between photo users,
 * taking the end of the previously shown list into account.
 */
package com.mingle.twine.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.Stack;

public class FeedUser implements Serializable {
    /**
     * Feed category codes. feedType starts at ALL_TYPE, the Integer.MIN_VALUE sentinel, until the
     * full constructor or setFeedType replaces it.
     */
    public static final int VIEWED_ME_TYPE = 1;
    public static final int MY_FANS_TYPE = 2;
    public static final int ONLINE_TYPE = 3;
    public static final int PEOPLE_I_LIKED_TYPE = 6;
    public static final int ALL_TYPE = Integer.MIN_VALUE;
    public static final int SAY_HI_COUNT_MAX = 10;
    public static final String STATUS_DELETED = "deleted";
    public static final long VALID_CACHE_TIME_IN_MILLISECONDS = 30 * TwineConstants.MINUTE; // 30 mins
    private int id;
    private int inbox_user_id;
    private boolean isFlagged = false; //if user is flagged
    private boolean isWatched;
    private String location;
    private String name;
    private ArrayList<UserPhoto> photos;
    /**
     * A primary id of 0 means no primary media: getThumbnailUrl skips a zero id, and
     * getDisplayLocation needs an id above 0.
     */
    private int primary_photo_id = 0;
    private int primary_video_id = 0;
    private boolean is_matched;
    private boolean reminded;
    private ArrayList<UserVideo> videos;
    private String religion;
    private String religion_seriousness;
    /**
     * These objects are set separately from primary_photo_id and primary_video_id, and nothing
     * here keeps the two in step. getPrimaryMediaUrl, hasPhotoContent and hasVideoContent read
     * these objects, while getThumbnailUrl matches the ids against the photos and videos lists.
     */
    private UserPhoto primary_photo;
    private UserVideo primary_video;
    private ArrayList<Label> labels;
    private String user_status;
    private String about_you;
    private String education;
    private String occupation;
    private int year_of_birth;
    private long cacheTime;
    private UserSetting user_setting;
    @SerializedName("interaction_info")
    private InteractionInfo interactionInfo;
    @SerializedName("test_mode_info")
    private TestModeInfo testModeInfo;
    @SerializedName("ethnicities")
    private ArrayList<String> ethnicities;
    private String ethnicity;
    private boolean unview_feed;
    private String gender;
    private ArrayList<Integer> label_ids;
    private ArrayList<String> ispeak_languages;
    private int feedType = ALL_TYPE;
    private String country_code;
    /**
     * Display-state flags for list rows. They take no part in equals, hashCode or isSameProfile.
     */
    private boolean isTempObject;
    private boolean isLoading;
    private boolean isFooter;
    @SerializedName("match_percentage_by_tags")
    private int matchPercent;
    @SerializedName("is_verified")
    private boolean verified;

    private long loadedTime;

    public UserPhoto getPrimaryPhoto() {
        return primary_photo;
    }

    public void setPrimaryVideo(UserVideo primary_video) {
        this.primary_video = primary_video;
    }

    public int getPrimaryPhotoId() {
        return primary_photo_id;
    }

    public void setPrimaryVideoId(int primary_video_id) {
        this.primary_video_id = primary_video_id;
    }

    public UserVideo getPrimaryVideo() {
        return primary_video;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public int getPrimaryVideoId() {
        return primary_video_id;
    }

    public void setReligionSeriousness(String religion_seriousness) {
        this.religion_seriousness = religion_seriousness;
    }

    public String getReligion() {
        return religion;
    }

    public void setReminded(boolean reminded) {
        this.reminded = reminded;
    }

    public String getReligionSeriousness() {
        return religion_seriousness;
    }

    /**
     * Creates an empty InteractionInfo on first use, so a flag can be set before any info was
     * assigned; setInteractionSecondary does the same.
     */
    public void setInteractionPrimary(boolean interactionPrimary) {
        if (interactionInfo == null) {
            interactionInfo = new InteractionInfo();
        }
        this.interactionInfo.setPrimary(interactionPrimary);
    }

    /**
     * thumbnail of the primary photo, or of the primary video if the photo has none
     *
     * @return url
     */
    public String getThumbnailUrl() {
        // Each check runs a linear scan through findPrimaryPhoto or findPrimaryVideo and repeats
        // it for the return. Example: with primary_photo_id 7 and no photo of id 7 in photos, the
        // photo branch fails and the video is tried; if that also yields nothing, the result is
        // the empty string.
        if (getPrimaryPhotoId() != 0 && !TextUtils.isEmpty(UserPhoto.thumbnailUrlOf(findPrimaryPhoto()))) {
            return UserPhoto.thumbnailUrlOf(findPrimaryPhoto());
        } else if (getPrimaryVideoId() != 0 && !TextUtils.isEmpty(UserVideo.thumbnailUrlOf(findPrimaryVideo()))) {
            return UserVideo.thumbnailUrlOf(findPrimaryVideo());
        }

        return "";
    }

    public void setTempObject(boolean tempObject) {
        isTempObject = tempObject;
    }

    public TestModeInfo getTestModeInfo() {
        return testModeInfo;
    }

    public void setTestModeInfo(TestModeInfo testModeInfo) {
        this.testModeInfo = testModeInfo;
    }

    public UserSetting getUserSetting() {
        return user_setting;
    }

    public void setUnviewFeed(boolean unviewFeed) {
        unview_feed = unviewFeed;
    }

    public String getUserStatus() {
        return user_status;
    }

    public void setUserSetting(UserSetting userSetting) {
        user_setting = userSetting;
    }

    public ArrayList<UserVideo> getVideos() {
        return videos;
    }

    public void setUserStatus(String userStatus) {
        user_status = userStatus;
    }

    public int getYearOfBirth() {
        return year_of_birth;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * true if this user is flagged
     */
    public boolean isFlagged() {
        return isFlagged;
    }

    public void setVideos(ArrayList<UserVideo> videos) {
        this.videos = videos;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

    /**
     * Returns false when no InteractionInfo is present instead of failing on null;
     * isInteractionSecondary follows the same rule.
     */
    public boolean isInteractionPrimary() {
        if (interactionInfo != null) {
            return interactionInfo.isPrimary();
        }
        return false;
    }

    public void setYearOfBirth(int yearOfBirth) {
        year_of_birth = yearOfBirth;
    }


    public boolean isLoading() {
        return isLoading;
    }

    /**
     * get primary video/photo url
     * <p>
     * if primary video == null, get primary photo source url
     */
    public String getPrimaryMediaUrl() {
        // Prefers the video, the reverse of getThumbnailUrl's photo-first order. It looks only at
        // the primary objects, not the ids, and gives the empty string when neither object is set.
        if (primary_video != null) {
            return primary_video.getUrl();
        } else if (primary_photo != null) {
            return primary_photo.getUrl();
        }
        return "";
    }

    /**
     * Needs both a photos list, which may be empty, and a primary photo object.
     * interleaveFeedUsers uses this check on the previously shown users.
     */
    public boolean hasPhotoContent() {
        return getPhotos() != null && getPrimaryPhoto() != null;
    }

    public boolean isReminded() {
        return reminded;
    }

    public boolean isInteractionSecondary() {
        if (interactionInfo != null) {
            return interactionInfo.isSecondary();
        }
        return false;
    }

    public boolean isTempObject() {
        return isTempObject;
    }

    public boolean isUnviewFeed() {
        return unview_feed;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * interleaveFeedUsers uses this check to sort users into video users and photo users.
     */
    public boolean hasVideoContent() {
        return getVideos() != null && getPrimaryVideo() != null;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public boolean isMatched() {
        return is_matched;
    }

    public void setAboutYou(String aboutYou) {
        about_you = aboutYou;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * Compares the fields a feed row displays rather than identity, so two users that are equal by
     * equals can still differ here. otherUser must not be null, because its fields are read
     * directly.
     */
    public boolean isSameProfile(FeedUser otherUser) {
        return ListUtils.isEqual(this.name, otherUser.name) &&
                this.year_of_birth == otherUser.year_of_birth &&
                ListUtils.isEqual(this.location, otherUser.location) &&
                ListUtils.isEqual(this.interactionInfo, otherUser.interactionInfo) &&
                this.matchPercent == otherUser.matchPercent;
    }

    public void setCountryCode(String countryCode) {
        country_code = countryCode;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setEthnicities(ArrayList<String> ethnicities) {
        this.ethnicities = ethnicities;
    }

    public String getAboutYou() {
        return about_you;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    /**
     * Identity is id, inbox user id and name; hashCode follows the same fields.
     */
    @Override
    public boolean equals(Object obj) {
        // A null obj fails the instanceof test and gives false. The other side's name is read
        // through getName, which turns a null or empty name into the empty string.
        if (!(obj instanceof FeedUser)) {
            return false;
        }
        FeedUser other = (FeedUser) obj;
        return id == other.getId() && inbox_user_id == other.getInboxUserId() && ListUtils.isEqual(name, other.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, inbox_user_id, name);
    }

    /**
     * Subtracts the birth year from the current calendar year, ignoring month and day. An unset
     * year_of_birth of 0 returns the current year itself.
     */
    public int getAge() {
        return Calendar.getInstance().get(Calendar.YEAR) - year_of_birth;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    /**
     * Tries, in order: the user's own location; the primary video's location when the video object
     * is set and its id is above 0; otherwise the primary photo's location under the same test;
     * otherwise defaultString. If the video branch is taken but its location is null or empty, the
     * photo is not consulted and defaultString is returned.
     */
    public String getDisplayLocation(String defaultString) {
        String location = defaultString;
        if (!TextUtils.isEmpty(getLocation())) {
            location = getLocation();
        } else {
            if (getPrimaryVideo() != null && getPrimaryVideoId() > 0) {
                if (getPrimaryVideo().getLocation() != null && !"".equals(getPrimaryVideo().getLocation())) {
                    location = getPrimaryVideo().getLocation();
                }
            } else if (getPrimaryPhoto() != null && getPrimaryPhotoId() > 0) {
                if (getPrimaryPhoto().getLocation() != null && !"".equals(getPrimaryPhoto().getLocation())) {
                    location = getPrimaryPhoto().getLocation();
                }
            }
        }
        return location;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEducation() {
        return education;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<String> getEthnicities() {
        return ethnicities;
    }

    public void setInboxUserId(int inboxUserId) {
        inbox_user_id = inboxUserId;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setInteractionInfo(InteractionInfo interactionInfo) {
        this.interactionInfo = interactionInfo;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setMatched(boolean matched) {
        is_matched = matched;
    }

    public String getGender() {
        return gender;
    }

    public void setSpeakLanguages(ArrayList<String> spokenLanguages) {
        ispeak_languages = spokenLanguages;
    }

    public int getId() {
        return id;
    }

    public void setLabelIds(ArrayList<Integer> labelIds) {
        label_ids = labelIds;
    }

    public int getInboxUserId() {
        return inbox_user_id;
    }

    public void setLabels(ArrayList<Label> labels) {
        this.labels = labels;
    }

    public InteractionInfo getInteractionInfo() {
        return interactionInfo;
    }

    public void setInteractionSecondary(boolean interactionSecondary) {
        if (interactionInfo == null) {
            interactionInfo = new InteractionInfo();
        }
        interactionInfo.setSecondary(interactionSecondary);
    }

    public ArrayList<String> getSpeakLanguages() {
        return ispeak_languages;
    }

    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }

    public ArrayList<Integer> getLabelIds() {
        return label_ids;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public ArrayList<Label> getLabels() {
        return labels;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    public void setMatchPercent(int matchPercent) {
        this.matchPercent = matchPercent;
    }

    public String getLocation() {
        return location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMatchPercent() {
        return matchPercent;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    /**
     * Never returns null: a null or empty name comes back as the empty string.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public void setPhotos(ArrayList<UserPhoto> photos) {
        this.photos = photos;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setPrimaryPhoto(UserPhoto primary_photo) {
        this.primary_photo = primary_photo;
    }

    public ArrayList<UserPhoto> getPhotos() {
        return photos;
    }

    public void setPrimaryPhotoId(int primary_photo_id) {
        this.primary_photo_id = primary_photo_id;
    }

    /**
     * Returns the first non-null photo whose id equals primary_photo_id, or null when the list is
     * null or has no match; findPrimaryVideo does the same over videos.
     */
    private UserPhoto findPrimaryPhoto() {
        if (photos != null) {
            for (UserPhoto photo : photos) {
                if (photo != null && photo.getId() == primary_photo_id) {
                    return photo;
                }
            }
        }

        return null;
    }

    private UserVideo findPrimaryVideo() {
        if (videos != null) {
            for (UserVideo video : videos) {
                if (video != null && video.getId() == primary_video_id) {
                    return video;
                }
            }
        }

        return null;
    }

    /**
     * Reorders one page of users. users must not be null; previousUsers is the list already shown
     * and may be null. When interleaving happens, each user in users appears exactly once in the
     * result, so its size is collectionSize.
     */
    public static ArrayList<FeedUser> interleaveFeedUsers(ArrayList<FeedUser> users, ArrayList<FeedUser> previousUsers) {
        boolean working = true;

        final int collectionSize = users.size();

        // Put photos and videos into separate lists.
        Queue<FeedUser> photoUsers = new LinkedList<>();
        Queue<FeedUser> videoUsers = new LinkedList<>();
        // Any user without video content counts as a photo user, including one that has no primary
        // photo either.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).hasVideoContent()) {
                videoUsers.add(users.get(i));
            } else {
                photoUsers.add(users.get(i));
            }
        }

        boolean startWithPhoto = false;

        // If one of them is empty, there's no reason to interleave.
        if (photoUsers.isEmpty() || videoUsers.isEmpty()) {
            // Returns the given list itself, not a copy, when every user is of one kind.
            return users;
        } else {
            // Check previousUsers to decide if we should start with photo or not.
            if (previousUsers != null && previousUsers.size() > 2
                    && previousUsers.get(previousUsers.size() - 1).hasPhotoContent()) {
                if (previousUsers.get(previousUsers.size() - 2).hasVideoContent()) {
                    startWithPhoto = true;
                } else if (previousUsers.size() >= collectionSize) {
                    Stack<FeedUser> previousEndUsers = new Stack<>();

                    previousEndUsers.addAll(previousUsers.subList(
                            previousUsers.size() - collectionSize, previousUsers.size()));

                    // working turns false once one of those stopping conditions is met, ending the
                    // scan early.
                    while (!previousEndUsers.isEmpty() && working) {
                        FeedUser previousUser = previousEndUsers.pop();
                        FeedUser previousPreviousUser = null;
                        // With an odd count the last pop has no partner, so previousPreviousUser
                        // stays null and cannot set startWithPhoto.
                        if (!previousEndUsers.isEmpty()) {
                            previousPreviousUser = previousEndUsers.pop();
                        }
                        if (!previousUser.hasVideoContent()) {
                            if (previousUser.hasPhotoContent()) {
                                if (previousPreviousUser != null && previousPreviousUser.hasVideoContent()) {
                                    startWithPhoto = true;
                                    working = false;
                                }
                            }
                        } else {
                            working = false;
                        }
                    }
                }
            }

            // interleave the lists, putting two photo users before each video user while two or more remain.
            ArrayList<FeedUser> interleavedUsers = new ArrayList<>(collectionSize);
            // photoUsers is known to be non-empty at this point, so this poll always returns a
            // user.
            if (startWithPhoto) {
                interleavedUsers.add(photoUsers.poll());
            }
            while (!videoUsers.isEmpty()) {
                // Two photo users go before a video user while two or more photo users remain.
                // Example: 4 photos and 2 videos gives P P V P P V; 3 photos and 2 videos gives
                // P P V V P.
                if (photoUsers.size() >= 2) {
                    interleavedUsers.add(photoUsers.poll());
                    interleavedUsers.add(photoUsers.poll());
                }
                interleavedUsers.add(videoUsers.poll());
            }
            // Whatever photo users remain once the videos run out are appended in their original
            // order.
            interleavedUsers.addAll(photoUsers);

            return interleavedUsers;
        }
    }

    /**
     * Sets every field passed in. Fields without a parameter, such as religion_seriousness,
     * ethnicity, gender and matchPercent, keep their declared defaults.
     */
    public FeedUser(int feedType, int id, int inboxUserId, boolean isFlagged, boolean isWatched, String location,
                    String name, ArrayList<UserPhoto> photos, int primaryPhotoId, int primaryVideoId,
                    boolean is_matched, ArrayList<UserVideo> videos, String religion, UserVideo primaryVideo,
                    UserPhoto primaryPhoto, ArrayList<Label> labels, String userStatus, String aboutYou,
                    String education, String occupation, int yearOfBirth, long cacheTime, UserSetting userSetting, InteractionInfo interactionInfo) {
        this.id = id;
        inbox_user_id = inboxUserId;
        this.isFlagged = isFlagged;
        this.isWatched = isWatched;
        this.location = location;
        this.name = name;
        this.photos = photos;
        primary_photo_id = primaryPhotoId;
        primary_video_id = primaryVideoId;
        this.is_matched = is_matched;
        this.videos = videos;
        this.feedType = feedType;
        this.religion = religion;
        primary_photo = primaryPhoto;
        primary_video = primaryVideo;
        this.labels = labels;
        user_status = userStatus;
        about_you = aboutYou;
        this.education = education;
        this.occupation = occupation;
        year_of_birth = yearOfBirth;
        this.cacheTime = cacheTime;
        user_setting = userSetting;
        this.interactionInfo = interactionInfo;
    }

    /**
     * Leaves all fields at their declared defaults, so feedType is ALL_TYPE and both primary ids
     * are 0.
     */
    public FeedUser() {

    }
}
