/*
 * Shows a vertically paged video feed with overlay buttons to like, say hi, message, upload, open
 * a profile and report or block the user on the current page. The fragment's view binding is
 * inflated in onCreateContentView. onViewCreated then creates the VideoFeedViewModel and calls
 * setupViews to build the pager adapter. After that it registers LiveData observers and finally
 * calls loadInitial, so feed, loading, empty, refresh and overlay states from the view model reach
 * the pager and widgets. The pager's current index is the shared selection key: every action reads
 * the video at that index from pagerAdapter, and each page change rebinds the overlay and asks for
 * more items near the end. Most user actions run inside withActivity and hand off to
 * BaseTwineActivity methods or AlertHelper dialogs.
 */
package com.mingle.twine.conversation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.innovate.BlackPeopleMingle.R
import com.mingle.global.tokenhash.IdListUtils
import com.mingle.inbox.model.InboxConversation
import com.mingle.inbox.model.InboxUser
import com.mingle.inbox.service.ConversationManager
import com.mingle.twine.TwineApplication
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.activities.InboxConversationActivity
import com.mingle.twine.coinsdialog.FlagOptionDialog
import com.mingle.twine.coinsdialog.SayHiListener
import com.mingle.twine.data.ApiRepository
import com.mingle.twine.data.PreferenceStore
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.databinding.LayoutVideosFragmentBinding
import com.mingle.twine.feed.adapters.VideoPagerAdapter
import com.mingle.twine.models.ChannelSettings
import com.mingle.twine.models.FeedUser
import com.mingle.twine.models.FeedVideo
import com.mingle.twine.models.VideoUser
import com.mingle.twine.models.eventbus.SayHiUpEvent
import com.mingle.twine.preferences.VideoFeedViewModel
import com.mingle.twine.utils.AlertHelper
import com.mingle.twine.utils.BackgroundLoader
import com.mingle.twine.utils.DimensionUtils
import com.mingle.twine.utils.ImageLoader
import com.mingle.twine.utils.ListUtils
import com.mingle.twine.utils.MultiClickListener
import com.mingle.twine.utils.TwineSessionManager
import com.mingle.twine.utils.analytics.AnalyticsLogger
import com.mingle.twine.views.customviews.VerticalViewPager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.util.Calendar
import java.util.Locale

/**
 * The fragment is its own listener for page changes, view clicks, feed actions, flag dialog
 * options and pull-to-refresh, so all of those callbacks land in the methods below.
 */
class VideoFeedFragment : BaseFeedFragment(), VerticalViewPager.OnPageChangeListener,
    View.OnClickListener, FeedCallbacks.FeedActionListener, FlagOptionDialog.OptionListener,
    SwipeRefreshLayout.OnRefreshListener {
    /////////////////////////////////////////////////////////
    // Views & bindings
    private var pagerAdapter: VideoPagerAdapter? = null
    /**
     * Assigned in onCreateContentView. Every method here reads it, so none may run before the view
     * is inflated.
     */
    private lateinit var binding: LayoutVideosFragmentBinding
    /**
     * The same value is handed to the activity in openUploadActivity and checked in
     * onActivityResult. Results with any other code are ignored.
     */
    private val uploadRequestCode = 1234

    // Local properties
    private lateinit var viewModel: VideoFeedViewModel
    /**
     * Fed only by the touch listener on fabHi, so its tap and long-press detection applies to that
     * button alone.
     */
    private var gestureDetector: GestureDetector? = null
    /**
     * Loaded once in setupViews and replayed by showHiAnimation each time the hi overlay goes from
     * hidden to visible.
     */
    private var sayHiAnimation: Animation? = null

    /**
     * Dispatches the overlay buttons by view id. The same instance is attached to all six buttons
     * in setupViews.
     */
    private val clickListener = object : MultiClickListener() {
        override fun onMultiClick(v: View) {
            // pagerAdapter stays null until setupViews assigns it, and each branch reads the
            // current video from it, so clicks before then do nothing.
            if (pagerAdapter != null) {
                when (v.id) {
                    R.id.fabLike -> onLikeClicked()
                    R.id.fabHi -> onSayHiClicked()
                    R.id.fabMessage -> startMessageFlow()
                    R.id.fabUpload, R.id.btnUpload -> openUploadActivity()
                    R.id.imageViewProfile -> openProfileFromVideoPage()
                }
            }
        }
    }

    /**
     * Needed because fabHi gets a touch listener that consumes events without calling
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        BackgroundLoader.loadBackground(
            context,
            binding.imageViewBackground,
            R.drawable.twine_main_background
        )

        sayHiAnimation = AnimationUtils.loadAnimation(
            context,
            R.anim.sayhi_fullscreen_anim
        )

        binding.swipeLayout.setOnRefreshListener(this)
        // Safe call because this view binding property is nullable, meaning the view is absent
        // from at least one variant of the layout.
        binding.btnMoreOptions?.setOnClickListener(this)
        binding.textTutorialUpload.setOnClickListener(this)
        // The overlay swallows every touch, so while it is shown the pager and buttons beneath it
        // cannot be reached.
        binding.layoutBlurry.root.setOnTouchListener(ConsumeTouchListener)
        binding.layoutBlurry.buttonReport.setOnClickListener(this)

        // Bolds BOLD_STR inside the tutorial text. When null comes back, the text set in the
        // layout is left as it is.
        val spannable = ListUtils.applyBoldSpan(
            getString(R.string.tw_video_upload_tutorial),
            Typeface.DEFAULT_BOLD, BOLD_STR
        )
        if (spannable != null) {
            binding.textTutorialUpload.setText(spannable, TextView.BufferType.SPANNABLE)
        }

        // The listener is set before the adapter, and the same listener keeps working when the
        // feedState observer swaps in a new adapter on reset.
        binding.viewpager.setOnPageChangeListener(this)
        pagerAdapter = VideoPagerAdapter(childFragmentManager)
        binding.viewpager.adapter = pagerAdapter

        // Setup click listeners
        binding.fabLike.setOnClickListener(clickListener)
        binding.fabHi.setOnClickListener(clickListener)
        binding.fabMessage.setOnClickListener(clickListener)
        binding.fabUpload.setOnClickListener(clickListener)
        binding.imageViewProfile.setOnClickListener(clickListener)
        binding.btnUpload.setOnClickListener(clickListener)

        // Gesture detector
        gestureDetector = GestureDetector(
            TwineApplication.getInstance(),
            object : GestureDetector.OnGestureListener {
                // Returning true on down lets the detector keep tracking the gesture, which it
                // needs before it will report onSingleTapUp.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                override fun onShowPress(e: MotionEvent) {}
                // A quick tap on fabHi starts the say-hi flow. Because the touch listener consumes
                // every event, this tap path is what drives say hi on that button.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    onSayHiClicked()
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    return false
                }

                override fun onLongPress(e: MotionEvent) {}
                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return false
                }
            })

        // With long press enabled, a hold that reaches the long-press timeout is not reported as a
        // single tap when released. Since onLongPress is empty, holding the button never starts
        // say hi.
        gestureDetector?.setIsLongpressEnabled(true)
        // Every event goes to the detector first. Up and cancel are then broadcast as
        // SayHiUpEvent, and moves are posted sticky as the raw MotionEvent. Returning true keeps
        // the whole gesture on this button.
        binding.fabHi.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                gestureDetector?.onTouchEvent(event)

                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    EventBus.getDefault()
                        .post(SayHiUpEvent(event))
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    // A sticky post keeps only the latest event of this type, so a subscriber that
                    // registers mid-drag gets the most recent move.
                    EventBus.getDefault().postSticky(event)
                }
                return true
            }
        })
    }

    /**
     * Pull-to-refresh is allowed only on the first page. For example, currentItem 0 enables it and
     * currentItem 3 disables it.
     */
    private fun updateSwipeEnabled() {
        binding.swipeLayout.isEnabled = binding.viewpager.currentItem <= 0
    }

    /**
     * Returns false when there is no signed-in user, no inbox service or no feed user. Otherwise
     * messaging is allowed if the channel permits it for everyone, any inbox conversation includes
     * a user whose id equals the feed user's inboxUserId, or the feed user's id is among the
     * current user's matches.
     */
    private fun isMessageEnabled(feedUser: FeedUser?): Boolean {
        if (UserDataManager.getInstance().currentUser == null || TwineApplication.getInstance().inboxService == null || feedUser == null) {
            return false
        }
        val currentUser = UserDataManager.getInstance().currentUser
        var matched = false
        val inboxService = TwineApplication.getInstance().inboxService
        val conversations = inboxService.conversations
        try {
            // Holds the list's monitor while scanning, so writers that lock the same object cannot
            // change it mid-iteration. The scan does not stop at the first match.
            synchronized(conversations) {
                val conversationIterator: Iterator<InboxConversation> = conversations.iterator()
                while (conversationIterator.hasNext()) {
                    val conversation = conversationIterator.next()
                    if (conversation != null) {
                        val inboxUsers = conversation.users
                        if (inboxUsers != null) {
                            val inboxUserIterator: Iterator<InboxUser> =
                                inboxUsers.iterator()
                            while (inboxUserIterator.hasNext()) {
                                val user = inboxUserIterator.next()
                                if (user != null && user.id == feedUser.inboxUserId) {
                                    matched = true
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure during the scan counts as no conversation match, but the channel and
            // match-id checks below can still allow messaging.
            matched = false
        }
        // The conversation and match checks matter only when isChannelAllowed is false. For
        // example, with no conversation but the id in the match list, the result is still true.
        return currentUser != null && (currentUser.isChannelAllowed
                || matched || currentUser.containsMatchId(feedUser.id))
    }

    /**
     * Opens a conversation with the user on the current page, or explains why that isn't possible.
     * Blocked users get the unblock prompt first. When messaging is allowed, a sender without
     * primary media gets the upgrade dialog instead. When it isn't allowed, the dialog depends on
     * whether the channel is limited to power accounts.
     */
    private fun startMessageFlow() {
        withActivity { activity ->
            val currentUser = UserDataManager.getInstance().currentUser
            // A throwaway FeedUser is filled from the page's VideoUser so the block check and
            // intent get id, inbox id and name. If the page has no user, its fields keep their
            // defaults.
            val user = FeedUser()
            val videoUser: VideoUser? = pagerAdapter?.getVideo(binding.viewpager.currentItem)?.user
            if (videoUser != null) {
                user.id = videoUser.id
                user.setTempObject(true)
                user.inboxUserId = videoUser.inboxUserId
                user.name = videoUser.name
            }

            // The block check comes first, so a blocked user is never offered messaging or upgrade
            // dialogs.
            if (IdListUtils.contains(currentUser.blockedUserIds, user.id)) {
                showUnblockPrompt(activity as BaseTwineActivity, user)
                return@withActivity
            }
            if (isMessageEnabled(videoUser)) {
                if (currentUser.hasPrimaryMedia()) {
                    startActivity(
                        InboxConversationActivity.createIntent(
                            activity, user.id, user.inboxUserId,
                            user.name, videoUser?.primaryMediaUrl, videoUser?.isVerified() == true
                        )
                    )
                } else {
                    (activity as BaseTwineActivity).showUpgradeDialog()
                }
            } else {
                // Offers a choice dialog: one handler navigates to the videos destination, and the
                // other only records the tutorial as hidden in analytics.
                if (currentUser.hasPowerAccountOnlyChannel()) {
                    AlertHelper.showChoiceDialog(
                        activity,
                        getString(R.string.tw_send_message_question),
                        getString(R.string.tw_send_message_without_matched_question),
                        { navigateTo("videos") },
                        DismissTutorialClickListener)
                } else {
                    // The other user's name is placed into the resource's format placeholder.
                    // Locale.US keeps the formatting independent of the device locale.
                    val content = String.format(
                        Locale.US,
                        getString(R.string.tw_free_chat_disable_message_content), user.name
                    )
                    AlertHelper.showInfoDialog(activity, ListUtils.toSpannable(content))
                }
            }
        }
    }

    /**
     * Opens the profile of the user on the current page, tagging the source as videos_profile for
     * the profile screen and videos for analytics. Pages without a user are ignored.
     */
    private fun openProfileFromVideoPage() {
        withActivity { activity ->
            val user: VideoUser? = pagerAdapter?.getVideo(binding.viewpager.currentItem)?.user
            if (user != null) {
                ListUtils.openProfile(activity, user.id, "videos_profile")
                AnalyticsLogger.logProfileSource("videos")
            }
        }
    }

    override fun onReportRequested() {
        // This fragment is passed as the dialog's listener.
        withActivity { activity -> AlertHelper.showReportDialog(activity, this@VideoFeedFragment) }
    }

    /**
     * Builds a FeedUser carrying only the page user's id, or 0 when the video has no user, for the
     * more-options dialog. It is skipped when no video exists at the current index.
     */
    private fun showMoreOptions() {
        withActivity { activity ->
            val videoItem: FeedVideo? = pagerAdapter?.getVideo(binding.viewpager.currentItem)
            if (videoItem != null) {
                val user = FeedUser()
                user.id = videoItem.user?.id ?: 0
                user.setTempObject(true)
                AlertHelper.showMoreOptionsDialog(activity, user, this@VideoFeedFragment)
            }
        }
    }

    /**
     * Shows an untitled dialog whose confirm handler clears the local block and unblocks the user
     * on both ids.
     */
    private fun showUnblockPrompt(activity: BaseTwineActivity, user: FeedUser) {
        AlertHelper.showOptionDialog(
            activity, "",
            getString(R.string.tw_unblock_required),
            UnblockDialogClickListener(activity, user), null
        )
    }

    /**
     * A null state is treated as not empty, so the content layout stays visible.
     */
    private fun applyEmptyState(isEmpty: Boolean?) {
        binding.layoutEmpty.visibility = if (isEmpty == true) View.VISIBLE else View.GONE
        binding.layoutContent.visibility = if (isEmpty == true) View.GONE else View.VISIBLE
    }

    private fun bindVideoInfo(location: String?, user: VideoUser) {
        // Age is the current calendar year minus the birth year, ignoring month and day. A birth
        // year 30 years before the current one shows 30 even before the birthday has passed.
        val age = Calendar.getInstance()[Calendar.YEAR] - user.yearOfBirth
        binding.imgVerified.visibility = if (user.isVerified) View.VISIBLE else View.GONE
        // Locale.US keeps the digits Western regardless of device settings, giving text such as
        // "Name, 30".
        binding.textNameAge.text = String.format(Locale.US, "%s, %d", user.name, age)

        // The image request is tied to this fragment, and the default profile drawable shows until
        // the thumbnail loads.
        val requestManager = ImageLoader.with(this@VideoFeedFragment)
        requestManager.load(user.thumbnailUrl).placeholder(R.drawable.img_profile_default)
            .into(binding.imageViewProfile)

        // Both null and empty locations fall back to the unknown-location label.
        if (!TextUtils.isEmpty(location)) {
            binding.textLocation.text = location
        } else {
            binding.textLocation.text = getString(R.string.tw_setting_unknown_location)
        }
    }

    /**
     * Hides the upload tutorial, then gives the activity this fragment's request code and upload
     * callback before switching to the upload tab. onActivityResult below checks that same code.
     */
    private fun openUploadActivity() {
        withActivity { activity ->
            setUploadTutorialVisible(false)
            (activity as? BaseTwineActivity)?.apply {
                setRequestCode(uploadRequestCode)
                setUploadCallback(this@VideoFeedFragment)
                selectTab(BaseTwineActivity.TAB_UPLOAD, false)
            }
        }
    }

    private fun showHiAnimation() {
        // Starts the animation only when the overlay is hidden, so repeated calls while it is
        // showing don't restart it.
        if (binding.hiAnimationParent.visibility == View.GONE) {
            binding.hiAnimationParent.visibility = View.VISIBLE
            binding.hiAnimationParent.startAnimation(sayHiAnimation)
        }
    }

    /**
     * Showing the overlay disables pull-to-refresh and refreshes the current page. Hiding it
     * re-enables pull-to-refresh whatever page is current, until the next updateSwipeEnabled call
     * applies the first-page rule again.
     */
    private fun setBlurryOverlay(usingBlurry: Boolean) {
        if (!usingBlurry) {
            binding.layoutBlurry.root.visibility = View.GONE
            binding.swipeLayout.isEnabled = true
        } else {
            binding.layoutBlurry.root.visibility = View.VISIBLE
            binding.swipeLayout.isEnabled = false
            refreshCurrentItem()
        }
    }

    /**
     * Updates the overlay for the selected video. Button states need both the video's user and a
     * signed-in user. Name, age, avatar and location are bound whenever the video has a user.
     */
    private fun bindVideoState(selectedVideo: FeedVideo) {
        selectedVideo.user?.let { user ->
            UserDataManager.getInstance().currentUser?.let { currentUser ->
                if (user.isInteractionPrimary || user.isInteractionSecondary ||
                    currentUser.containsMatchId(user.id)
                ) {
                    // The filled like icon shows for either interaction flag or an existing match.
                    binding.fabLike.setImageResource(R.drawable.round_btn_like)
                } else {
                    binding.fabLike.setImageResource(R.drawable.ic_btn_like)
                }
                if (user.isInteractionSecondary) {
                    // The hi overlay stays visible only for users with the secondary interaction.
                    // This call sets visibility without playing the animation.
                    binding.hiAnimationParent.visibility = View.VISIBLE
                } else {
                    binding.hiAnimationParent.visibility = View.GONE
                }
                binding.fabMessage.setImageResource(
                    if (isMessageEnabled(user))
                        R.drawable.round_btn_message else R.drawable.ic_btn_message
                )
            }
            bindVideoInfo(selectedVideo.location, user)
        }
    }

    override fun showLoadError(finished: Boolean, errorMessage: String) {
        // Dialogs appear only when the load has not finished and a message exists. An empty
        // message shows nothing.
        if (!finished && errorMessage.isNotEmpty()) {
            AlertHelper.showErrorDialog(context, errorMessage, null)
        }
    }

    override fun showRefreshError(finished: Boolean, errorMessage: String) {
        if (!finished && errorMessage.isNotEmpty()) {
            AlertHelper.showErrorDialog(context, errorMessage, null)
        }
    }

    /**
     * Creates the binding that every other method uses. It must run before onViewCreated.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutVideosFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun showReportError(errorBody: ResponseBody?, feedUser: FeedUser) {
        // Runs the error handling through withActivity so it gets an activity to show the
        // flagged-user error on.
        withActivity(ReportErrorAction(errorBody, feedUser))
    }

    fun refreshFeed() {
        // Asks the view model to refresh. The new items arrive through the feedState observer
        // registered in onViewCreated.
        withActivity { viewModel.refresh() }
    }

    /**
     * Likes the user on the current page. It does nothing if that user already has the primary
     * interaction or nobody is signed in. A sender without primary media gets the upgrade dialog,
     * and a blocked user gets the unblock prompt. Otherwise the like is logged, sent through the
     * activity, and the like icon switches to filled at once without waiting for a response.
     */
    fun onLikeClicked() {
        withActivity { activity ->
            val currentUser = UserDataManager.getInstance().currentUser
            val videoUser: VideoUser? = pagerAdapter?.getVideo(binding.viewpager.currentItem)?.user
            if (videoUser != null) {
                videoUser.setTempObject(true)
                if (videoUser.isInteractionPrimary) return@withActivity
                currentUser?.let { user ->
                    if (user.hasPrimaryMedia()) {
                        if (IdListUtils.contains(user.blockedUserIds, videoUser.id)) {
                            showUnblockPrompt(activity as BaseTwineActivity, videoUser)
                        } else {
                            AnalyticsLogger.source = "videos"
                            AnalyticsLogger.logEvent("like_in_videos_feed")
                            (activity as BaseTwineActivity).likeUser(
                                videoUser, true,
                                "ALL_SCREEN"
                            )
                            binding.fabLike.setImageResource(R.drawable.round_btn_like)
                        }
                    } else {
                        (activity as BaseTwineActivity).showUpgradeDialog()
                    }
                }
            }
        }
    }

    fun onSayHiClicked() {
        // The checks and dialogs live in SayHiAction, which runs once an activity is available.
        withActivity(SayHiAction())
    }

    /**
     * Logs and sends a say hi through the activity. The hi animations and filled like icon play
     * only if UserDataManager already reports a hi sent to this id when the check runs.
     */
    fun sendSayHi(feedUser: FeedUser) {
        AnalyticsLogger.source = "videos"
        (activity as? BaseTwineActivity)?.apply {
            AnalyticsLogger.logEvent("say_hi_in_videos_feed")
            sayHiUser(feedUser, "ALL_SCREEN")
        }
        if (UserDataManager.getInstance().isSayHiSent(feedUser.id)) {
            binding.sayHiAnimationView.playAnimation()
            showHiAnimation()
            binding.fabLike.setImageResource(R.drawable.round_btn_like)
        }
    }

    /**
     * Re-applies the current index, then asks the page's fragment, obtained through
     * instantiateItem, to refresh playback if it is a FeedMediaFragment.
     */
    fun refreshCurrentItem() {
        pagerAdapter?.let {
            val position = binding.viewpager.currentItem
            binding.viewpager.setCurrentItem(position, false, 0, false)

            val fragment = it.instantiateItem(binding.viewpager, position) as Fragment?
            if (fragment is FeedMediaFragment) {
                fragment.refreshPlayback()
            }
        }
    }

    /**
     * Resumes playback on the current page only when the blurry overlay state is exactly false. A
     * null state, before the view model has emitted, also skips it.
     */
    fun resumeCurrentItem() {
        pagerAdapter?.let {
            // Resume new position
            if (viewModel.blurryOverlay.value == false) {
                val position = binding.viewpager.currentItem
                if (position >= 0) {
                    val currentVideo = it.instantiateItem(
                        binding.viewpager,
                        position
                    ) as Fragment?
                    if (currentVideo is FeedMediaFragment) {
                        currentVideo.resumePlayback()
                    }
                    // Re-applies the index after resuming, as refreshCurrentItem does.
                    binding.viewpager.setCurrentItem(position, false, 0, false)
                }
            }
        }
    }

    /////////////////////////////////////////////////////////
    // OnPageChangeListener
    override fun onPageSelected(position: Int) {
        // Each newly selected page logs a page view, updates the pull-to-refresh rule, resumes
        // that page's playback and rebinds the overlay for its video.
        AnalyticsLogger.trackPageView()
        updateSwipeEnabled()
        pagerAdapter?.let {
            val newVideo = it.instantiateItem(binding.viewpager, position) as Fragment?
            if (newVideo is FeedMediaFragment) {
                newVideo.resumePlayback()
            }
            val videoItem: FeedVideo? = it.getVideo(position)
            if (videoItem != null) {
                bindVideoState(videoItem)
            }

            // More pages
            if (position >= it.count - 2) {
                viewModel.loadMore()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Hides the upload tutorial as soon as the user starts dragging between pages.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            setUploadTutorialVisible(false)
        }
    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Holds the report's error body and user so the flagged-user error can be shown once an
     * activity is available.
     */
    private class ReportErrorAction(
        private val errorBody: ResponseBody?,
        private val feedUser: FeedUser
    ) : BaseFragment.ActivityAction {
        override fun run(activity: FragmentActivity) {
            TwineSessionManager.getInstance().showFlaggedUserError(activity, errorBody, feedUser)
        }
    }

    /**
     * Runs the say-hi checks in order. A page user and a signed-in user are required. A sender
     * without primary media gets the upgrade dialog. A credit balance below the channel's minimum
     * shows the limit dialog. A blocked user gets an unblock dialog. Otherwise the hi is sent,
     * with a confirmation dialog first only the very first time.
     */
    private inner class SayHiAction : BaseFragment.ActivityAction {
        override fun run(activity: FragmentActivity) {
            val currentUser = UserDataManager.getInstance().currentUser
            pagerAdapter?.let {
                val videoUser: VideoUser? =
                    it.getVideo(binding.viewpager.currentItem)?.user

                if (videoUser != null) {
                    videoUser.setTempObject(true)
                    currentUser?.let { currentSenderUser ->
                        if (currentSenderUser.hasPrimaryMedia()) {
                            val balance = currentSenderUser.credits
                            val setting: ChannelSettings = currentSenderUser.channelSetting
                            val rules = setting.spendCreditRules
                            // Credits are compared against the minimum from the channel's spend
                            // rules. For example, a balance of 5 with a minimum of 10 shows the
                            // limit dialog.
                            if (balance >= rules.getMinCredits()) {
                                if (IdListUtils.contains(
                                        currentSenderUser.blockedUserIds,
                                        videoUser.id
                                    )
                                ) {
                                    AlertHelper.showOptionDialog(
                                        activity, "",
                                        getString(R.string.tw_unblock_required),
                                        SayHiUnblockClickListener(videoUser, activity), null
                                    )
                                } else {
                                    // Display say hi dialog
                                    if (PreferenceStore.getInstance().sayHiCount(activity) < 1) {
                                        PreferenceStore.getInstance().setSayHiCount(
                                            activity,
                                            PreferenceStore.getInstance().sayHiCount(activity) + 1
                                        )
                                        AlertHelper.showSayHiConfirm(
                                            activity, videoUser,
                                            SayHiConfirmListener(videoUser)
                                        )
                                    } else {
                                        sendSayHi(videoUser)
                                    }
                                }
                            } else {
                                AlertHelper.showLimitDialog(activity, "say_hi")
                            }
                        } else {
                            (activity as BaseTwineActivity).showUpgradeDialog()
                        }
                    }
                }
            }
        }

        /**
         * Clears the user from the local blocked list and unblocks them on both ids. No say hi is
         * sent afterwards.
         */
        private inner class SayHiUnblockClickListener(
            private val videoUser: VideoUser, private val activity: FragmentActivity
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as BaseTwineActivity).clearBlockedUser(videoUser.id)
                activity.unblockUser(videoUser.id, videoUser.inboxUserId)
            }
        }

        /**
         * Confirming sends the say hi for the user captured at dialog time. Declining does
         * nothing.
         */
        inner class SayHiConfirmListener(private val videoUser: VideoUser) :
            SayHiListener.Callback {
            override fun onConfirm() {
                sendSayHi(videoUser)
            }

            override fun onDecline() {}
        }
    }

    /**
     * Triggered by the pull-to-refresh gesture. The spinner then follows the refreshing LiveData
     * observed in onViewCreated.
     */
    override fun onRefresh() {
        viewModel.requestRefresh(true)
    }

    /**
     * Shows the tutorial only when asked to and the session has not shown it yet. It marks the
     * session on first display, so later requests hide it. With no session the flag cannot be
     * stored, so a true request shows it every time.
     */
    fun setUploadTutorialVisible(visible: Boolean?) {
        withActivity {
            var displayedTutorial = visible == true && !(TwineSessionManager.getInstance()
                .session?.isTutorialShown ?: false)
            if (displayedTutorial) {
                TwineSessionManager.getInstance().session?.isTutorialShown = true
            }
            binding.textTutorialUpload.visibility =
                if (displayedTutorial) View.VISIBLE else View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == uploadRequestCode && resultCode == Activity.RESULT_OK) {
            // The result needs a non-null, non-empty video_path extra. file_name may be null and
            // is forwarded as is.
            if (data != null && data.getStringExtra("video_path") != null &&
                !"".equals(data.getStringExtra("video_path")!!, ignoreCase = true)
            ) {
                val videoPath = data.getStringExtra("video_path")
                val videoName = data.getStringExtra("file_name")
                (activity as? BaseTwineActivity)?.apply { onVideoSelected(videoName, videoPath) }
            }
        }
    }

    override fun onClick(v: View?) {
        // Matches on the clicked view instance rather than its id.
        when (v) {
            binding.btnMoreOptions -> showMoreOptions()
            binding.textTutorialUpload -> setUploadTutorialVisible(false)
            binding.layoutBlurry.buttonReport -> {
                val user = UserDataManager.getInstance().currentUser
                openFlagDialog(user.id, false)
            }
        }
    }

    /////////////////////////////////////////////////////////
    // FlagOptionDialog.OptionListener
    override fun showBlockDialog() {
        // Reads the current page's user id and inbox id, using 0 when missing. It then offers to
        // unblock if that id is already in the signed-in user's blocked list, or to block
        // otherwise.
        withActivity { innerActivity ->
            val currentUser = UserDataManager.getInstance().currentUser
            val user = FeedUser()
            val positionVideo = binding.viewpager.currentItem
            user.id = pagerAdapter?.getVideo(positionVideo)?.user?.id ?: 0
            user.inboxUserId = pagerAdapter?.getVideo(positionVideo)?.user?.inboxUserId ?: 0
            user.setTempObject(true)

            if (IdListUtils.contains(currentUser?.blockedUserIds, user.id)) {
                AlertHelper.showConfirmDialog(
                    innerActivity, "",
                    getString(R.string.tw_confirm_unblock_user),
                    UnblockUserClickListener(innerActivity, user), null
                )
            } else {
                AlertHelper.showConfirmDialog(
                    innerActivity, "",
                    getString(R.string.tw_confirm_block_user),
                    BlockUserClickListener(innerActivity, user), null
                )
            }
        }
    }

    /**
     * Reports the current page's user only when a reason is given. A null reason ends the flow
     * silently.
     */
    override fun onOptionSelected(optionId: Int, reason: String?) {
        val feedUser = FeedUser()
        val position = binding.viewpager.currentItem
        feedUser.id = pagerAdapter?.getVideo(position)?.user?.id ?: 0
        feedUser.setTempObject(true)
        reason?.let { reportUser(feedUser, it) }
    }

    /**
     * Shows a loading indicator, then sends the report. The subscription is auto-disposed on the
     * fragment's ON_DESTROY, so neither callback runs after that.
     */
    override fun reportUser(feedUser: FeedUser, reason: String?) {
        withActivity { innerActivity ->
            AnalyticsLogger.logReportReason(reason ?: "none")
            (innerActivity as BaseTwineActivity).showLoading(false)
            ApiRepository.getInstance().reportUser(feedUser.id, reason)
                .`as`(AutoDispose.autoDisposable<Any>(
                    AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Action {
                    // Each outcome hides the loading indicator before showing its result.
                    innerActivity.hideLoading()
                    // A successful report adds the user to the flagged set held in
                    // UserDataManager.
                    UserDataManager.getInstance().addFlaggedUser(feedUser)
                    // The success toast is offset 80 dp vertically.
                    AlertHelper.showToast(
                        innerActivity, getString(R.string.tw_flag_success),
                        DimensionUtils.dpToPx(innerActivity, 80), 0
                    )
                }, Consumer { throwable: Throwable ->
                    innerActivity.hideLoading()
                    // HTTP errors pass the server's error body to showReportError. Every other
                    // failure shows the generic report-failed dialog.
                    if (throwable is HttpException) {
                        showReportError(throwable.response()?.errorBody(), feedUser)
                    } else {
                        AlertHelper.showErrorDialog(
                            innerActivity, getString(R.string.tw_report_failed), null
                        )
                    }
                })
        }
    }

    /**
     * This feed shows no extra UI for a first-load error or a finished refresh.
     */
    override fun onFirstLoadError(finished: Boolean, errorMessage: String) {}

    override fun onRefreshDone(finished: Boolean, errorMessage: String) {}

    /////////////////////////////////////////////////////////
    // Block / unblock listeners
    private class UnblockUserClickListener(
        private val activity: FragmentActivity, private val user: FeedUser
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            (activity as BaseTwineActivity).clearBlockedUser(user.id)
            activity.unblockUser(user.id, user.inboxUserId)
        }
    }

    /**
     * Confirm handler for blocking. If an inbox conversation with the user exists, the block goes
     * through the conversation. Otherwise the user is marked blocked locally and blocked on the
     * server directly.
     */
    private class BlockUserClickListener(
        private val activity: FragmentActivity, private val user: FeedUser
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val inboxService: ConversationManager = (activity.application as TwineApplication).inboxService
            val conversation = inboxService.findConversationByUserId(user.inboxUserId)
            if (conversation != null) {
                (activity as BaseTwineActivity).blockConversationUser(user.id, user.inboxUserId)
            } else {
                (activity as BaseTwineActivity).markBlockedUser(user.id, user.inboxUserId)
                activity.blockUserOnServer(user.id, user.inboxUserId)
            }
        }
    }

    /**
     * Order matters here. setupViews must create the adapter before the observers read it, and
     * loadInitial runs last so its states reach registered observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(VideoFeedViewModel::class.java)

        // Setup views
        setupViews()

        // Init & register observers
        viewModel.uploadTutorialVisible.observe(
            viewLifecycleOwner, Observer { visible: Boolean? ->
                setUploadTutorialVisible(visible)
            }
        )
        viewModel.emptyState.observe(
            viewLifecycleOwner, Observer { emptyState: Boolean? ->
                applyEmptyState(emptyState)
            }
        )
        // Rebinds the overlay only when the changed user is the one on the current page. For
        // example, an update for user 7 while user 9 is shown does nothing.
        viewModel.selectedUserId.observe(
            viewLifecycleOwner, Observer { userId: Int? ->
                val selectedPosition = binding.viewpager.currentItem
                updateSwipeEnabled()
                if (selectedPosition >= 0) {
                    val selected: FeedVideo? = pagerAdapter?.getVideo(selectedPosition)
                    if (selected != null && selected.user?.id == userId) {
                        bindVideoState(selected)
                    }
                }
            }
        )
        // On a reset, a fresh adapter replaces the old one. Setting the pager's adapter to null
        // first makes it drop all existing pages. Otherwise the new items go into the existing
        // adapter.
        viewModel.feedState.observe(
            viewLifecycleOwner, Observer { state: VideoFeedViewModel.FeedState? ->
                withActivity {
                    // The index is read before the update and re-applied afterwards, so the user
                    // stays on the same position, including across a reset.
                    val selectedPosition = binding.viewpager.currentItem
                    val reset = state?.isReset ?: false
                    when {
                        reset -> {
                            AnalyticsLogger.trackPageView()
                            pagerAdapter = VideoPagerAdapter(childFragmentManager)
                            binding.viewpager.adapter = null
                            binding.viewpager.adapter = pagerAdapter
                            pagerAdapter?.setFeedVideos(state?.items)
                        }
                        else -> pagerAdapter?.setFeedVideos(state?.items)
                    }

                    binding.viewpager.currentItem = selectedPosition
                    updateSwipeEnabled()

                    // Bind video's state
                    if (selectedPosition >= 0) {
                        val selected: FeedVideo? = pagerAdapter?.getVideo(selectedPosition)
                        if (selected != null) {
                            bindVideoState(selected)
                        }
                    }
                }
            }
        )
        // While loading, only the progress indicator is shown. A page view is logged once loading
        // becomes false, but not for a null value.
        viewModel.loadingState.observe(
            viewLifecycleOwner, Observer { loading: Boolean? ->
                binding.progress.visibility =
                    if (loading == true) View.VISIBLE else View.GONE
                binding.layoutEmpty.visibility =
                    if (loading == true) View.GONE else View.VISIBLE
                binding.layoutContent.visibility =
                    if (loading == true) View.GONE else View.VISIBLE
                if (loading == false) {
                    AnalyticsLogger.trackPageView()
                }
            }
        )
        // A null value stops the refresh spinner.
        viewModel.refreshing.observe(
            viewLifecycleOwner, Observer { refreshing: Boolean? ->
                binding.swipeLayout.isRefreshing = refreshing ?: false
            }
        )
        // A null value hides the blurry overlay and re-enables pull-to-refresh.
        viewModel.blurryOverlay.observe(
            viewLifecycleOwner, Observer { blurryOverlay: Boolean? ->
                setBlurryOverlay(blurryOverlay ?: false)
            }
        )

        // Load
        viewModel.loadInitial()
    }

    /**
     * Returning true consumes every event, so nothing under the view receives touches.
     */
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Confirm handler for the unblock prompt used by messaging and liking. It clears the local
     * block, then unblocks on both ids.
     */
    private class UnblockDialogClickListener(
        private val activity: BaseTwineActivity, private val user: FeedUser
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            activity.clearBlockedUser(user.id)
            activity.unblockUser(user.id, user.inboxUserId)
        }
    }

    /**
     * Only records in analytics that the tutorial is no longer visible.
     */
    private object DismissTutorialClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            AnalyticsLogger.setTutorialVisible(false)
        }
    }

    companion object {
        /**
         * The phrase passed to applyBoldSpan to be bolded within the upload tutorial text.
         */
        private const val BOLD_STR = "Stand Out!"
    }
}
