/*
 * Shows one feed item, either a photo or a video, and drives an ExoPlayer for videos. newInstance
 * stores the media in the arguments under a key chosen by its type. onViewCreated reads it back: a
 * photo goes into the thumbnail view, and a video has its thumbnail loaded before preparePlayer
 * runs. While the player prepares, a Handler polls every 300 ms through ProgressRunnable to show
 * the buffered percentage, until onPlayerStateChanged reports ready and stops the poll. The
 * lifecycle callbacks and the player events share isResumed, playbackState and isReady, which
 * together decide whether a ready video plays or stays paused.
 */
package com.mingle.twine.conversation

import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.video.VideoListener
import com.innovate.BlackPeopleMingle.R
import com.mingle.global.tokenhash.ErrorLogger
import com.mingle.twine.activities.MainActivity
import com.mingle.twine.databinding.LayoutVideoFeedBinding
import com.mingle.twine.models.UserMedia
import com.mingle.twine.models.UserPhoto
import com.mingle.twine.models.UserVideo
import com.mingle.twine.utils.ImageLoader
import com.mingle.twine.utils.MediaSourceBuilder
import com.mingle.twine.views.scalableview.ScalableType
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Listens to the events of its own player, since preparePlayer registers the fragment as the
 * listener when it builds the player.
 */
class FeedMediaFragment : BaseConversationFragment(),
    Player.EventListener {


    /**
     * At most one of video and photo is set, because newInstance stores the media only under the
     * key that matches its type.
     */
    private var video: UserVideo? = null
    private var photo: UserPhoto? = null
    /**
     * True between onResume and onPause; a video that becomes ready while this is false is held
     * paused.
     */
    private var isResumed = false

    private var player: SimpleExoPlayer? = null
    private var trackSelector: TrackSelector? = null
    /**
     * Set when the player reports STATE_READY and cleared on each video prepare and on release;
     * the buffering poll stops reposting once this is true.
     */
    private var isReady: Boolean = false
    /**
     * The fragment's wanted state, one of the STATE_ constants and separate from the player's own
     * state. It starts as playing, so a video that becomes ready while the fragment is resumed
     * plays at once.
     */
    private var playbackState: Int = STATE_PLAYING

    private var handler: Handler? = null
    private var progressRunnable: Runnable? = null
    private lateinit var binding: LayoutVideoFeedBinding
    /**
     * The highest percentage shown so far, so the label never moves down.
     */
    private var lastBufferedPercent: Int = 0


    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutVideoFeedBinding.inflate(inflater, container, false)
        return binding.root
    }


    companion object {

        /**
         * Fragment-level states kept in playbackState; STATE_NONE only shows the progress label.
         */
        private const val STATE_NONE = -1
        private const val STATE_PLAYING = 1
        private const val STATE_PAUSED = 2

        private const val VIDEO_KEY = "video"
        private const val PHOTO_KEY = "photo"

        @JvmStatic
        fun newInstance(media: UserMedia?): FeedMediaFragment {
            return FeedMediaFragment().apply {
                arguments = Bundle().apply {
                    if (media is UserVideo) {
                        putSerializable(VIDEO_KEY, media)
                    }
                    if (media is UserPhoto) {
                        putSerializable(PHOTO_KEY, media)
                    }
                }
            }
        }
    }

    fun startVideo() {

        ImageLoader.with(this)
            .load(UserVideo.thumbnailUrlOf(video))
            .into(binding.videoThumbnail)
        // The thumbnail loads first so it covers the surface until the first ready state hides it.
        preparePlayer()

    }

    /**
     * Builds the player only on the first call. Every call binds the surface, and for a video it
     * prepares the media again and restarts the buffering poll on a fresh Handler.
     */
    private fun preparePlayer() {

        context?.apply {


            if (player == null) {


                val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()

                trackSelector = DefaultTrackSelector(adaptiveTrackSelectionFactory)

                player = SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector!!).build()
                player?.addListener(this@FeedMediaFragment)
                player?.playWhenReady = true
                player?.volume = 1F
                // Each reported video size goes to the surface container with center crop, so the
                // video fills the container and the overflow is cut off.
                player?.addVideoListener(object : VideoListener {

                    override fun onVideoSizeChanged(
                        width: Int,
                        height: Int,
                        unappliedRotationDegrees: Int,
                        pixelWidthHeightRatio: Float
                    ) {

                        binding.surfaceContainer.setContentWidth(width)
                        binding.surfaceContainer.setContentHeight(height)
                        binding.surfaceContainer.setScalableType(ScalableType.CENTER_CROP)
                    }

                    override fun onRenderedFirstFrame() {

                    }

                    override fun onSurfaceSizeChanged(width: Int, height: Int) {

                    }
                })

            }
            player?.setVideoTextureView(binding.surfaceContainer)
            // Sets the wanted state to playing before preparing, so the ready event starts
            // playback if the fragment is resumed.
            playbackState = STATE_PLAYING
            video?.let {
                val uri = Uri.parse(UserVideo.getUrl(it))
                // Not ready again until the new preparation reports ready, so the poll waits for it
                isReady = false
                player?.prepare(MediaSourceBuilder.buildMediaSource(this, uri))
                handler = Handler()
                progressRunnable = ProgressRunnable(this@FeedMediaFragment)
                // The first poll runs 300 ms after prepare.
                handler?.postDelayed(progressRunnable!!, 300L)
            }


            activity?.apply {
                window?.setFormat(PixelFormat.UNKNOWN)

            }

        }
    }

    /**
     * Clearing player lets the next preparePlayer build a new one. isReady goes false because the
     * released player will not report ready again.
     */
    private fun releasePlayer() {
        player?.apply {
            stop()
            release()
            // Qualified so that it assigns the fragment's field from inside the player's apply
            // block.
            this@FeedMediaFragment.trackSelector = null
            player = null
            isReady = false

        }


    }

    /**
     * Run by each poll. Once ready, it hides the label, calls resumePlayback and returns without
     * reposting. Otherwise it updates the label and posts itself again in 300 ms. With no player,
     * the apply block is skipped and the poll is still reposted.
     */
    private fun updateBufferingProgress() {

        player?.apply {
            if (isReady) {
                binding.tvDownloadingProgress.visibility = View.GONE
                resumePlayback()
                return

            } else {
                val bufferedPercentage = bufferedPercentage
                // Shows a reading only when it has not dropped: with lastBufferedPercent at 25, a
                // reading of 40 shows "40 %" and stores 40, while a later 30 leaves "40 %" on
                // screen.
                if (bufferedPercentage >= lastBufferedPercent) {
                    binding.tvDownloadingProgress.visibility = View.VISIBLE
                    // Locale.US fixes the digit format whatever the device locale; "%%" prints a
                    // literal percent sign.
                    binding.tvDownloadingProgress.text = String.format(Locale.US, "%d %%", bufferedPercentage)
                    lastBufferedPercent = bufferedPercentage
                }
            }
        }
        handler?.postDelayed(progressRunnable!!, 300L)

    }

    /**
     * A video starts loading at once; a photo is loaded into the thumbnail view and made visible.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            video = getSerializable(VIDEO_KEY) as UserVideo?
            photo = getSerializable(PHOTO_KEY) as UserPhoto?

            video?.let {
                startVideo()

            }

            photo?.let {
                ImageLoader.with(this@FeedMediaFragment)
                    .load(UserPhoto.getUrl(it))
                    .into(binding.videoThumbnail)
                binding.videoThumbnail.visibility = View.VISIBLE
            }

            // The video surface is hidden for photos, so only the image shows.
            binding.surfaceContainer.visibility = if (video == null) View.GONE else View.VISIBLE
        }

    }

    /**
     * True only when the host is MainActivity and its bottom navigation has the videos tab
     * selected; any other host gives false.
     */
    val isVideoTabSelected: Boolean
        get() {
            if (activity is MainActivity) {
                val bnv = (activity as? MainActivity)?.getBottomNavigationView()
                return bnv != null && bnv.selectedItemId == R.id.tab_action_videos
            }
            return false
        }

    /**
     * Does nothing without a player, so playbackState then keeps its last value.
     */
    fun pausePlayback() {

        player?.let { player ->
            player.playWhenReady = false
            this.setPlaybackState(STATE_PAUSED)
        }

    }

    /**
     * Values other than the three constants are stored but change no view.
     */
    fun setPlaybackState(state: Int) {
        this.playbackState = state
        if (state == STATE_NONE) {
            binding.tvDownloadingProgress.visibility = View.VISIBLE
        } else if (state == STATE_PLAYING) {
            binding.tvDownloadingProgress.visibility = View.GONE
            binding.videoThumbnail.visibility = View.GONE
            player?.playWhenReady = true
        } else if (state == STATE_PAUSED) {
            binding.tvDownloadingProgress.visibility = View.GONE
            player?.playWhenReady = false
        }
    }


    /**
     * With a ready player it only switches to playing; in any other player state it prepares the
     * video again; without a player it does nothing.
     */
    fun resumePlayback() {
        player?.let {
            if (it.playbackState == Player.STATE_READY) {
                this.setPlaybackState(STATE_PLAYING)
            } else {
                preparePlayer()
            }
        }

    }

    /**
     * Takes the page back to its start, paused, with the thumbnail over it (as when the feed is
     * covered); resumePlayback plays it again.
     */
    fun refreshPlayback() {
        pausePlayback()
        player?.seekTo(0)
        if (video != null) {
            binding.videoThumbnail.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending poll is removed as well, so it cannot touch the binding after the view is
        // gone.
        releasePlayer()
        progressRunnable?.let { runnable ->
            handler?.removeCallbacks(runnable)
        }

    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        pausePlayback()

    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        if (isVideoTabSelected) {
            resumePlayback()
        }
        // For a video, an existing player is resumed, and one released by onDestroyView is built
        // and prepared again.
        if (video != null) {

            player?.let {
                resumePlayback()
            } ?: run {
                preparePlayer()
            }
        }

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    /**
     * The parameter playbackState shadows the field, so the fragment's wanted state is read as
     * this.playbackState.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> binding.tvDownloadingProgress.visibility = View.GONE
            Player.STATE_READY -> {
                isReady = true
                // When not resumed, the ready video is held paused. When resumed with playing
                // wanted, it plays. When resumed with paused wanted, playWhenReady is left
                // unchanged.
                if (!isResumed) {
                    player?.playWhenReady = false
                } else if (this.playbackState == STATE_PLAYING) {
                    player?.playWhenReady = true
                }

                binding.tvDownloadingProgress.visibility = View.GONE
                binding.videoThumbnail.visibility = View.GONE
                // Readiness ends the buffering poll.
                handler?.removeCallbacks(progressRunnable!!)
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {

    }

    /**
     * Logs the error and releases the failed player, so a later preparePlayer builds a fresh one.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        ErrorLogger.logException(error)
        releasePlayer()
        resumePlayback()
    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }

    override fun onSeekProcessed() {

    }

    /**
     * Holds the fragment weakly, so a pending poll does not keep a destroyed fragment in memory;
     * once the fragment is collected, run does nothing.
     */
    private class ProgressRunnable(feedMediaFragment: FeedMediaFragment) : Runnable {
        private val fragmentRef: WeakReference<FeedMediaFragment> =
            WeakReference(feedMediaFragment)

        override fun run() {
            this.fragmentRef.get()?.updateBufferingProgress()
        }
    }

}
