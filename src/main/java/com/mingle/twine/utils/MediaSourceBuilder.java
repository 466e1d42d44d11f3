package com.mingle.twine.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.innovate.BlackPeopleMingle.R;

/**
 * ExoPlayer media sources for the app's videos: progressive files (mp4) over HTTP or on the phone.
 */
public class MediaSourceBuilder {

    public static MediaSource buildMediaSource(Context context, Uri uri) {
        // The default data source reads both http(s) and local file or content Uris; the user
        // agent sent with HTTP requests carries the app's name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)));
        // Progressive means one whole file played from start to end, not an adaptive stream.
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }
}
