package com.mingle.twine.feed.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mingle.twine.conversation.FeedMediaFragment;
import com.mingle.twine.models.FeedVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The video feed's pages: one FeedMediaFragment per video. Only the page on screen is resumed, so
 * a page that leaves the screen is paused.
 */
public class VideoPagerAdapter extends FragmentStatePagerAdapter {
    private final List<FeedVideo> videos = new ArrayList<>();

    public VideoPagerAdapter(@NonNull FragmentManager fragmentManager) {
        // Pages beside the current one are held at STARTED. Only the visible page ever reaches
        // onResume.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /** The video at the position, or null when there is none. */
    public FeedVideo getVideo(int position) {
        // Out-of-range positions, such as -1 or getCount(), give null instead of throwing.
        return position >= 0 && position < videos.size() ? videos.get(position) : null;
    }

    /** Shows these videos (a longer list keeps the pages already made for its first videos). */
    public void setFeedVideos(List<FeedVideo> feedVideos) {
        // The videos are copied into this adapter's own list, so later changes to the caller's
        // list do not reach the pager. A null list empties it.
        videos.clear();
        if (feedVideos != null) {
            videos.addAll(feedVideos);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FeedMediaFragment.newInstance(videos.get(position));
    }

    @Override
    public int getCount() {
        return videos.size();
    }
}
