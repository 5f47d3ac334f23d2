/*
 * Runs the app's main tabbed screen: a four-page ViewPager whose first page is a card feed, a
 * floating action button whose action follows the selected page, and a full-screen card overlay
 * that grows out of a tapped thumbnail. A card tap goes to onCardClicked, which places
 * cardFrameLayout over the thumbnail, then animateCardExpand scales it to fill its parent, and the
 * expand listener attaches a ShortsFragment into overlay_layout; closing slides the frame away and
 * restores the bar colors and the feed players. Profile state is cached as userState in shared
 * preferences, and launches routed through launchAfterLogin may first check the database and open
 * an edit-profile dialog that crops, uploads and stores a profile image. onCreate must run
 * initViews before anything that reads viewPager, cardsParentFragment or cardFrameLayout.
 */
package com.devlomi.fireapp.activities.main

import app.firebase.sync.CurrentUser
import app.chatui.CardsPagerAdapter
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.media.CallActionType
import app.cards.BaseFragment
import app.cards.CardsFragment
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import app.media.CropDefaults
import com.devlomi.fireapp.R
import com.devlomi.fireapp.activities.BaseActivity
import com.devlomi.fireapp.activities.CameraActivity
import com.devlomi.fireapp.activities.NewCallActivity
import com.devlomi.fireapp.activities.NewChatActivity
import com.devlomi.fireapp.activities.NewGroupActivity
import com.devlomi.fireapp.activities.TextStatusActivity
import com.devlomi.fireapp.activities.settings.SettingsActivity
import com.devlomi.fireapp.comments.AppUtils
import com.devlomi.fireapp.comments.MediaItem2
import com.devlomi.fireapp.comments.StatusBarStyler
import com.devlomi.fireapp.cck.activity.UploadVideoActivity
import com.devlomi.fireapp.cck.activity.UserActivity
import com.devlomi.fireapp.job.SaveTokenJob
import com.devlomi.fireapp.job.SetLastSeenJob
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.services.FCMRegistrationService
import com.devlomi.fireapp.services.InternetConnectedListener
import com.devlomi.fireapp.services.NetworkService
import com.devlomi.fireapp.utils.ContactsHelper
import com.devlomi.fireapp.utils.DeviceId
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import app.video2.ProfileUpdateConstants
import app.video2.ProgressDialogHelper
import app.binding.EditProfileBinding
import dialogs.BatteryOptimizationDialog
import events.UserStatusEvent
import factories.StatusViewModelFactory
import fragments.FragmentLookup
import app.media.AppPrefs
import app.media.ChatRepository
import app.media.ContentLimits as DatabaseRefs
import app.media.DeviceUtils
import app.media.DimensionUtils
import app.media.ListenerRegistry
import app.media.LogoutHelper
import app.media.RotationAnimator
import app.media.StartupTasks
import helpers.UserDataCleaner
import app.main.ActionModeHost
import hosts.ToolbarHost
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import app.util.observeValue
import org.greenrobot.eventbus.EventBus
import app.shorts.ShortsFragment
import startup.StartupChecker
import app.status.StatusViewModel
import kotlin.math.abs

/**
 * The implemented interfaces let child fragments reach back into the activity: the card page
 * reports clicks, item updates and camera requests here, and pages can move the FAB, change its
 * icon or start an action mode.
 */
class MainActivity : BaseActivity(), RotationAnimator.RotationAnimatorListener, ToolbarHost, ActionModeHost, CardsFragment.CardsCallback {

    companion object


    private lateinit var toolbar: Toolbar
    /**
     * Assigned in initViews; its layout params and position are what updateFabPosition uses to
     * place textStatusFab.
     */
    lateinit var fab: FloatingActionButton
    private lateinit var textStatusFab: FloatingActionButton
    /**
     * Frame that grows from a thumbnail to full screen; it is visible only while a card is open,
     * which onBackPressed and onResume check.
     */
    lateinit var cardFrameLayout: FrameLayout

    private var titleView: TextView? = null

    /**
     * Mirrors the selected pager page through setCurrentPage and picks the FAB action in
     * onFabClicked; starts at 1 to match the default page chosen in setupViewPager.
     */
    private var currentPage = 1

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    private var searchActive = false
    private lateinit var viewModel: StatusViewModel
    private var listenerRegistry: ListenerRegistry? = null

    private lateinit var rotationAnimation: RotationAnimator
    private var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Card index tapped to open the overlay; closeCardView compares it with the shorts pager's
     * current item to decide whether the viewed video gets pinned.
     */
    private var clickedPosition = 0

    /**
     * Window colors captured in onCreate and restored by finishCardClose; zero counts as not
     * captured, and theme colors are then used instead.
     */
    private var savedStatusBarColor = 0
    private var savedNavigationBarColor = 0
    private lateinit var inCallLayout: View
    private var pagerAdapter: CardsPagerAdapter? = null
    /**
     * Shorts overlay fragment, built once by getOrCreateCardFragment and reused when a card is
     * reopened; set to null when the feed items change or the activity is destroyed, so the next
     * open builds it again from fresh items.
     */
    var cardFragment: ShortsFragment? = null
    private lateinit var cardsParentFragment: CardsFragment
    var overlayLayout: FrameLayout? = null
        private set
    /**
     * Cached profile state read from preferences: MODE_SYNC once a user name exists, MODE_MERGE
     * while the profile still needs completing; launchAfterLogin branches on it.
     */
    private var userState: Int = 0
    /**
     * Raw pointer position and frame translation saved at ACTION_DOWN, so ACTION_MOVE can offset
     * the frame from where the drag began rather than from zero.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var initialTranslationX = 0f
    private var screenWidth = 0f
    private var screenHeight = 0f
    /**
     * Share of screen width the card must travel before a release closes it; on a 1080 px wide
     * screen that is 432 px.
     */
    private val swipeThreshold = 0.4f

    var cardImageView: ImageView? = null
        private set
    private lateinit var sharedPreferences: SharedPreferences
    private val prefsName: String = "Guddy_boolean"
    /**
     * Cropped image picked in the profile dialog; set in onActivityResult and required before
     * saveProfileClicked proceeds.
     */
    private var selectedImageUri: Uri? = null
    private lateinit var dialogBinding: EditProfileBinding
    private var batteryDialog: BatteryOptimizationDialog? = null
    /**
     * Sorted messages loaded in onCreate and handed to the view model by submitPendingItems; while
     * null there is nothing to submit.
     */
    private var pendingItems: List<*>? = null

    /**
     * Raises the FAB to 95 dp from the bottom when a page needs room below it, otherwise uses the
     * standard margin, then cancels any running icon rotation and places textStatusFab relative to
     * the new position.
     */
    override fun updateFabMargin(update: Boolean) {
        val lp = fab.layoutParams as CoordinatorLayout.LayoutParams
        lp.bottomMargin =
            if (update) DimensionUtils.dpToPx(95f, this).toInt() else resources.getDimensionPixelSize(R.dimen.fab_margin)
        fab.layoutParams = lp

        fab.clearAnimation()
        fab.animation?.cancel()
        updateFabPosition()
    }

    /**
     * After an icon change the secondary FAB is placed again, because its icon and visibility also
     * depend on the page.
     */
    override fun setFabIcon(icon: Int) {
        fab.setImageResource(icon)
        updateFabPosition()
    }

    /**
     * Drops the cached shorts fragment when the card list changes, so the next card tap builds a
     * new one instead of reusing the old items.
     */
    override fun onItemsUpdated(updatedItems: List<Any>) {
        cardFragment?.onDestroy()
        cardFragment = null

    }

    override fun openCamera() {
        requestCameraPermission()
    }

    /**
     * If the user swiped to a different video than the one tapped, the parent card fragment is
     * told to pin the viewed one, e.g. tapping card 2 and swiping to 5 pins video 5 with positions
     * 2 and 5; the frame then slides off the right edge and finishCardClose runs once the 300 ms
     * slide ends.
     */
    fun closeCardView() {
        cardFragment?.viewPager?.let {
            val currentItem = it.currentItem
            val video = cardFragment?.videos?.get(currentItem)
            if (video != null && currentItem != clickedPosition) {
                cardsParentFragment.updateCard(
                    video,
                    clickedPosition,
                    currentItem
                )
            }
        }
        cardFrameLayout.animate()
            .translationX(screenWidth)
            .setDuration(300)
            .withEndAction {
                finishCardClose()
            }.start()

    }


    /**
     * Cleanup after the slide-out: pauses the overlay player, hides the frame, tells the fragment
     * it closed, restores the bar colors and resumes the feed players that onCardClicked paused.
     */
    private fun finishCardClose() {
        StatusBarStyler(this, false)
        cardFragment?.player?.pause()
        cardFrameLayout.visibility = View.GONE
        cardFragment?.onClosed()

        // A zero saved color means none was captured, so the theme color is used and also kept for
        // later closes.
        if (savedStatusBarColor == 0) {
            savedStatusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
        window.statusBarColor = savedStatusBarColor

        if (savedNavigationBarColor == 0) {
            savedNavigationBarColor = ContextCompat.getColor(this, R.color.background_light)
        }
        window.navigationBarColor = savedNavigationBarColor

        resumePlayers()
    }


    /**
     * Builds the pager around a CardsFragment; only when both AppUtils.currentVideoId and a
     * "videoId" extra are non-empty is the fragment created for that video, a loading dialog shown
     * and page 0 selected, otherwise the pager opens on page 1.
     */
    private fun setupViewPager() {
        tabLayout.setupWithViewPager(viewPager)
        var shouldOpenCardImmediately = false
        val videoId = intent.getStringExtra("videoId")
        if (AppUtils.currentVideoId != null && AppUtils.currentVideoId!!.isNotEmpty()) {
            // A targeted video id opens the card feed on that video
            if (videoId != null && videoId.isNotEmpty()) {
                ProgressDialogHelper.showProgress(this, "Loading...")

                cardsParentFragment = CardsFragment(videoId)
                // The old overlay fragment is dropped so the targeted feed is not shown through
                // one built for earlier items.
                cardFragment?.onDestroy()
                cardFragment = null
                Log.e("ReferralOrNotification", "VideoId: $videoId")
                shouldOpenCardImmediately = true
            } else {
                cardsParentFragment = CardsFragment(null)
            }
        } else {
            cardsParentFragment = CardsFragment(null)
        }

        pagerAdapter = CardsPagerAdapter(supportFragmentManager, 1, cardsParentFragment)
        viewPager.adapter = pagerAdapter
        // Keeps one page on each side of the current one alive, so neighbouring pages are not
        // rebuilt on each swipe.
        viewPager.offscreenPageLimit = 1
        val tabCount = 4
        // Labels are set only after the adapter is attached, because setupWithViewPager creates
        // the tabs from the adapter's pages.
        setupTabIcons(tabCount)

        if (shouldOpenCardImmediately) {
            setCurrentPage(0)
            viewPager.setCurrentItem(0, true)
        } else {
            viewPager.setCurrentItem(1)
        }

    }

    private fun setupCardOverlay() {

        // This ImageView shows the tapped thumbnail while the frame expands; it is hidden again
        // once a reused shorts fragment takes over.
        cardImageView = ImageView(this)
        cardFrameLayout.addView(cardImageView)
        // Screen size is cached here for the drag math and for the slide-out distance in
        // closeCardView.
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        // Dragging the overlay moves the card sideways; releasing past the threshold closes it
        overlayLayout?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartX = event.rawX
                    touchStartY = event.rawY
                    initialTranslationX = cardFrameLayout.translationX
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - touchStartX
                    val dy = event.rawY - touchStartY
                    if (abs(dx) * 0.5 > abs(dy)) {
                        cardFrameLayout.translationX = initialTranslationX + dx
                    }
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // A release past 40% of the width closes the card, anything less springs back;
                    // at width 1080 a translation of 500 closes and 400 resets.
                    if (abs(cardFrameLayout.translationX) > screenWidth * swipeThreshold) {
                        closeCardView()
                    } else {
                        resetCardPosition()
                    }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Animates the frame back to x 0 over 500 ms after a drag that was too short to close.
     */
    private fun resetCardPosition() {
        cardFrameLayout.animate().translationX(0f).setDuration(500).start()
    }

    /**
     * On page 0 the secondary FAB shows the picture icon and is always visible; on other pages it
     * shows the text-status icon and is visible only on page 2. When shown it floats 70 dp above
     * the main FAB; when hidden it takes the main FAB's layout params so it reappears from the
     * same spot.
     */
    private fun updateFabPosition() {
        val isInStatusPage = viewPager.currentItem == 2

        var isVisible = true
        if (viewPager.currentItem == 0) {
            textStatusFab.setImageResource(R.drawable.ic_t_status_picture)
        } else {
            textStatusFab.setImageResource(R.drawable.open_text_status_activity_fab_icon)
            isVisible = isInStatusPage
        }
        if (isVisible) {
            textStatusFab.show()
            textStatusFab.animate().y(fab.top - DimensionUtils.dpToPx(70f, this)).start()
        } else {
            textStatusFab.hide()
            textStatusFab.layoutParams = fab.layoutParams
        }
    }

    /**
     * Page 0 uploads a video once the profile is complete, 1 opens a new chat, 2 asks for the
     * camera, 3 starts a call; any other value does nothing.
     */
    private fun onFabClicked(v: View) {
        when (currentPage) {
            0 -> launchAfterLogin(Intent(this, UploadVideoActivity::class.java))
            1 -> startActivity(Intent(this, NewChatActivity::class.java))
            2 -> requestCameraPermission()
            3 -> startActivity(Intent(this, NewCallActivity::class.java))
        }
    }

    /**
     * Page 0 opens the user screen through the profile gate; any other page starts the text status
     * screen with request code 9145, whose result onActivityResult passes to the view model.
     */
    private fun onTextStatusFabClicked(v: View) {
        if (viewPager.currentItem == 0) {
            launchAfterLogin(Intent(this, UserActivity::class.java))
        } else {
            startActivityForResult(
                Intent(
                    this@MainActivity,
                    TextStatusActivity::class.java
                ), 9145
            )
        }

    }

    /**
     * Order matters: every view is looked up before setupViewPager and setupCardOverlay use them,
     * and the card frame is raised last so it draws above the pager.
     */
    private fun initViews() {
        fab = findViewById(R.id.fab)
        toolbar = findViewById(R.id.toolbar)
        titleView = findViewById(R.id.title)
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)
        textStatusFab = findViewById(R.id.fab2)
        coordinatorLayout = findViewById(R.id.rootLayout)
        cardFrameLayout = findViewById(R.id.card_frame_layout)

        setupViewPager()
        setupCardOverlay()
        cardFrameLayout.bringToFront()
    }

    override fun submitPendingItems() {
        // Returns without action when onCreate has not loaded any messages yet.
        val list = pendingItems ?: return

        viewModel.setPending(list)

    }

    /**
     * Resolves a pager fragment by index through FragmentLookup, also passing the current page;
     * null when it is not found.
     */
    private fun getFragmentAt(index: Int): Fragment? =
        FragmentLookup.find(supportFragmentManager, index, viewPager.currentItem)

    override fun isRootScreen(): Boolean {
        return true
    }

    /**
     * Tab 0 gets a custom animated text view with a gradient underline, and tabs 1 to 3 get string
     * labels; indexes past 3 fall through the when and are ignored.
     */
    private fun setupTabIcons(tabCount: Int) {
        for (i in 0 until tabCount) {
            when (i) {
                0 -> {
                    val tab = tabLayout.getTabAt(0)
                    val landingText = TextView(this).apply {
                        text = "GE"
                        textSize = 24f
                        val baseFont = ResourcesCompat.getFont(context, R.font.fredoka_one)
                        typeface = baseFont?.let { Typeface.create(it, Typeface.BOLD) }
                        gravity = Gravity.CENTER
                        setTextColor(ContextCompat.getColor(context, R.color.white_light))
                        setTypeface(typeface, Typeface.BOLD)
                    }
                    val tabContainer = FrameLayout(this).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        addView(landingText)
                        addView(createGradientLine(context))
                    }
                    tab?.customView = tabContainer
                    landingText.setShadowLayer(4f, 0f, 2f, Color.parseColor("#40000000"))
                    // Over 3 s the shader shift runs from 0 to 500 px and repeats forever, so the
                    // colors slide across the text.
                    val colorAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 3000
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = AccelerateDecelerateInterpolator()
                        addUpdateListener { animator ->
                            val progress = animator.animatedValue as Float
                            updateGradientShader(landingText, progress)
                        }
                    }
                    // Bobs the label by 8 px up and down and rocks it by 3 degrees either way,
                    // each reversing forever at its own period.
                    val scaleAnimatorSet = AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(landingText, "translationY", -8f, 8f).apply {
                                duration = 1500
                                repeatCount = ObjectAnimator.INFINITE
                                repeatMode = ObjectAnimator.REVERSE
                            },
                            ObjectAnimator.ofFloat(landingText, "rotation", -3f, 3f).apply {
                                duration = 2000
                                repeatCount = ObjectAnimator.INFINITE
                                repeatMode = ObjectAnimator.REVERSE
                            }
                        )
                        interpolator = BounceInterpolator()
                    }
                    // The gradient spans 500 px and repeats mirrored beyond that, the same span
                    // updateGradientShader shifts it across.
                    val gradient = LinearGradient(
                        0f, 0f, 500f, 0f,
                        intArrayOf(
                            Color.parseColor("#FF6B6B"),
                            Color.parseColor("#4ECDC4"),
                            Color.parseColor("#45B7D1"),
                            Color.parseColor("#FF6B6B")
                        ),
                        null,
                        Shader.TileMode.MIRROR
                    )
                    // The shader is set before the animators start, so the first update finds a
                    // shader to move.
                    landingText.paint.shader = gradient
                    // The label's animations pause while tab 0 is selected and resume once another
                    // tab is chosen.
                    tabLayout.addOnTabSelectedListener(TabPauseListener(colorAnimator, scaleAnimatorSet))
                    colorAnimator.start()
                    scaleAnimatorSet.start()
                    landingText.setTextColor(Color.WHITE)
                }

                1 -> tabLayout.getTabAt(1)?.setText(R.string.ge)
                2 -> tabLayout.getTabAt(2)?.setText(R.string.status)
                3 -> tabLayout.getTabAt(3)?.setText(R.string.calls)
            }
        }
    }

    /**
     * Translates the paint's current shader by 500 times progress, e.g. progress 0.5 shifts it 250
     * px; with no shader only a redraw happens.
     */
    private fun updateGradientShader(textView: TextView, progress: Float) {
        val matrix = Matrix().apply {
            setTranslate(500 * progress, 0f)
        }
        val shader = textView.paint.shader
        shader?.setLocalMatrix(matrix)
        textView.invalidate()
    }

    /**
     * A 4 px bar pinned to the bottom of the tab with a two-color left-to-right fill, created at
     * alpha 0.
     */
    private fun createGradientLine(context: Context): View {
        return View(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                4
            ).apply {
                gravity = Gravity.BOTTOM
                setMargins(0, 0, 0, 4)
            }
            background = GradientDrawable().apply {
                colors = intArrayOf(
                    Color.parseColor("#FF6B6B"),
                    Color.parseColor("#4ECDC4")
                )
                orientation = GradientDrawable.Orientation.LEFT_RIGHT
                cornerRadius = 2f
            }
            alpha = 0f
        }
    }

    /**
     * Holds the tab-0 animators so they can be paused and resumed as that tab gains and loses
     * selection; other tabs are ignored.
     */
    private inner class TabPauseListener(
        private val colorAnimator: ValueAnimator,
        private val scaleAnimatorSet: AnimatorSet
    ) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab?.position == 0) {
                colorAnimator.pause()
                scaleAnimatorSet.pause()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            if (tab?.position == 0) {
                colorAnimator.resume()
                scaleAnimatorSet.resume()
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    /**
     * Opens the overlay from a tapped thumbnail: an existing shorts fragment is scrolled to
     * clciked and reopened, the feed players are paused, the frame is sized and placed exactly
     * over the thumbnail, and the expand is posted so it starts after this layout pass has
     * measured the frame.
     */
    override fun onCardClicked(thumb: ImageView, position: Int, clciked: Int) {
        Log.e("MainActivity", "onCardClicked position: $position")

        if(cardFragment!=null) {
            runOnUiThread {
                scrollCardTo(clciked)
            }
            cardFragment!!.onReopen()
        }
            clickedPosition = position

            pausePlayers()

            cardFrameLayout.visibility = View.VISIBLE
            cardImageView?.visibility = View.VISIBLE
            overlayLayout?.alpha = 0f

            cardImageView?.setImageDrawable(thumb.drawable)

            val thumbLoc = IntArray(2)
            thumb.getLocationInWindow(thumbLoc)
            val rootLoc = IntArray(2)
            (cardFrameLayout.parent as View).getLocationInWindow(rootLoc)
            // The start offset is the thumbnail's window position minus the parent's, e.g. a thumb
            // at (300, 800) in a parent at (0, 100) gives a translation of (300, 700).
            val startX = thumbLoc[0] - rootLoc[0]
            val startY = thumbLoc[1] - rootLoc[1]

            cardFrameLayout.layoutParams?.apply {
                width = thumb.width
                height = thumb.height
            }
            // Assigning the params back is what makes the new width and height take effect.
            cardFrameLayout.layoutParams = cardFrameLayout.layoutParams
            cardFrameLayout.translationX = startX.toFloat()
            cardFrameLayout.translationY = startY.toFloat()
            // A top-left pivot makes scaling grow the frame from its corner while translation
            // moves that corner to the origin.
            cardFrameLayout.pivotX = 0f
            cardFrameLayout.pivotY = 0f
            cardFrameLayout.requestLayout()

            cardFrameLayout.post {
                animateCardExpand(thumb, position)
            }
    }

    /**
     * Scales the thumbnail-sized frame by the parent-to-thumb ratios while moving it to 0,0; a
     * 270×480 thumb in a 1080×1920 parent scales by 4 on both axes.
     */
    private fun animateCardExpand(thumb: ImageView, position: Int) {
        val parent = cardFrameLayout.parent as ViewGroup
        val parentWidth = parent.width.toFloat()
        val parentHeight = parent.height.toFloat()
        val scaleX = parentWidth / thumb.width
        val scaleY = parentHeight / thumb.height
        cardFrameLayout.animate()
            .scaleX(scaleX)
            .scaleY(scaleY)
            .translationX(0f)
            .translationY(0f)
            .setDuration(300)
            .setInterpolator(DecelerateInterpolator())
            .setListener(CardExpandAnimatorListener(this, position))
            .start()

        // Stretch the thumbnail so it keeps its aspect ratio while the frame scales
        val imageScaleY = parentWidth / (thumb.width.toFloat() / thumb.height) / parentHeight
        // The image scale is the height the thumb would have at full width, as a share of the
        // parent height; a 300×300 thumb in a 1080×1920 parent gives 1080 / 1920 = 0.5625.
        cardImageView?.animate()
            ?.scaleY(imageScaleY)
            ?.setDuration(300)
            ?.setInterpolator(DecelerateInterpolator())
            ?.setListener(ImageResetAnimatorListener(this))
            ?.start()
    }

    /**
     * Needs cardFragment to be non-null; onCardClicked calls it only inside its null check.
     */
    private fun scrollCardTo(position: Int) {
        cardFragment!!.scrollToPosition(position)
    }

    /**
     * Reads the cached profile state and, unless it is already MODE_SYNC, reads userprofile/<uid>
     * once from Firebase: a stored userName marks the profile synced and launches the waiting
     * intent, otherwise the state becomes MODE_MERGE and the edit-profile dialog opens. It also
     * creates sharedPreferences, which finishProfileUpdate later writes to.
     */
    fun checkUserProfileThen(intent: Intent?, shouldOpenProfile: Boolean) {
        intent?.let {
            // The loading dialog appears only when a launch is waiting, and onDataChange dismisses
            // it.
            ProgressDialogHelper.showProgress(this, "Loading...")
        }
        sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE)
        userState = sharedPreferences.getInt(
            ProfileUpdateConstants.USER_PROFILE_UPDATE_EVENT,
            0
        )
        if (userState != ProfileUpdateConstants.MODE_SYNC) {
            FirebaseDatabase.getInstance()
                .getReference("userprofile/${FirebaseAuth.getInstance().uid}").addListenerForSingleValueEvent(
                    object : ValueEventListener {
                        override fun onCancelled(error: DatabaseError) {
                            ProgressDialogHelper.dismissProgress()
                            Toast.makeText(this@MainActivity, error.message, Toast.LENGTH_SHORT).show()

                        }

                        override fun onDataChange(snapshot: DataSnapshot) {
                            ProgressDialogHelper.dismissProgress()
                            if (snapshot.child("userName").exists()) {
                                userState = ProfileUpdateConstants.MODE_SYNC
                                // The state is stored so later launches skip the database read;
                                // apply writes it in the background.
                                with(sharedPreferences.edit()){
                                    putInt(
                                        ProfileUpdateConstants.USER_PROFILE_UPDATE_EVENT,
                                        ProfileUpdateConstants.MODE_SYNC
                                    )
                                    apply()
                                }
                                intent?.let { startActivity(it) }
                            } else {
                                userState = ProfileUpdateConstants.MODE_MERGE
                                 with(sharedPreferences.edit()){
                                    putInt(
                                        ProfileUpdateConstants.USER_PROFILE_UPDATE_EVENT,
                                        ProfileUpdateConstants.MODE_MERGE
                                    )
                                    apply()
                                     }
                                showProfileDialog()
                            }

                        }
                    })

        }
    }

    /**
     * Gates an activity launch on the profile: an unchecked state rechecks and launches when a
     * user name is found, a synced state launches at once, and anything else opens the profile
     * dialog.
     */
    private fun launchAfterLogin(intent: Intent) {

        if (userState == ProfileUpdateConstants.TYPE_NONE) {
            checkUserProfileThen(intent, true)
        } else if (userState == ProfileUpdateConstants.MODE_SYNC) {
            startActivity(intent)
        } else {
            showProfileDialog()
        }
    }

    /**
     * Installs the toolbar as the action bar with an empty title.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
    }


    /**
     * On first run it stores the current time and clears the first-run flag; later runs read that
     * stored time, so AppUtils.lastSyncTime always ends up holding the first-run time.
     */
    private fun loadOnboardingState() {
        val conts = System.currentTimeMillis()

        val prefs = getSharedPreferences(
            "onBoarding_Guddy",
            MODE_PRIVATE
        )

        val firstTimeTrial = prefs.getBoolean("isOnBoarding", true)
        // If no time was stored, the current time is used as the default.
        val lastSessionTime = prefs.getLong("onBoarding_Guddy", conts)

        if (firstTimeTrial) {
            // Save the first-run time
            prefs.edit()
                .putBoolean("isOnBoarding", false)
                .apply()

            prefs.edit()
                .putLong("onBoarding_Guddy", conts)
                .apply()

            AppUtils.lastSyncTime = conts

        } else {
            AppUtils.lastSyncTime = lastSessionTime
        }
    }

    /**
     * Back closes an open card first, otherwise goes to page 0, otherwise ends search, otherwise
     * destroys the overlay fragment and leaves the activity.
     */
    override fun onBackPressed() {
        if (cardFrameLayout.visibility == View.VISIBLE) {
            closeCardView()
        } else if (viewPager.currentItem != 0) {
            viewPager.currentItem = 0

        } else if (searchActive) {
            stopSearch()

        } else {

            if (viewPager.currentItem != 0) {
                viewPager.setCurrentItem(0, true)
            } else {
                cardFragment?.onDestroy()
                super.onBackPressed()
            }
        }
    }

    /**
     * At the end of the expand, the scale transform is swapped for a real MATCH_PARENT size so the
     * frame lays out at full size, and the bars take the feed color. The shorts fragment is then
     * either built from the parent's video items and faded in, or, if it already exists, its
     * player resumes and the thumbnail is hidden.
     */
    private inner class CardExpandAnimatorListener(
        private val activity: MainActivity,
        private val position: Int
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            activity.cardFrameLayout.layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            activity.cardFrameLayout.layoutParams = activity.cardFrameLayout.layoutParams
            activity.cardFrameLayout.scaleX = 1f
            activity.cardFrameLayout.scaleY = 1f
            activity.cardFrameLayout.translationX = 0f
            activity.cardFrameLayout.translationY = 0f
            activity.cardFrameLayout.requestLayout()
            StatusBarStyler(activity, true)
            activity.window.statusBarColor =
                ContextCompat.getColor(activity, R.color.backgrond_intro)
            activity.window.navigationBarColor =
                ContextCompat.getColor(activity, R.color.backgrond_intro)

            if (activity.cardFragment == null) {
                // Each feed item is copied field by field into a MediaItem2, the type the shorts
                // fragment takes, in the slots the feed uses (see CardsFragment.updateCard).
                val list = mutableListOf<MediaItem2>()
                for (item in activity.cardsParentFragment.getVideoItems()) {
                    list.add(
                        MediaItem2(
                            item.getDescription(),
                            item.getTitle2(),
                            item.getThumbnailUrl(),
                            item.getVideoUrl(),
                            item.getType2(),
                            item.getId(),
                            item.getCreatorId(),
                            item.getLikes(),
                            item.getVideoExtras()
                        )
                    )


                }
                val fragment = activity.getOrCreateCardFragment(list, position)
                // Added to the back stack, so the overlay fragment is kept in the fragment
                // manager's history.
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.overlay_layout, fragment)
                    .addToBackStack(null)
                    .commit()
                // The overlay fades in over 600 ms, and the card frame is raised above it only
                // once the fade ends.
                activity.overlayLayout?.alpha = 0f
                activity.overlayLayout?.animate()
                    ?.alpha(1f)
                    ?.setDuration(600)
                    ?.withEndAction {
                        activity.cardFrameLayout.bringToFront()
                    }
                    ?.start()
            } else {
                activity.cardFragment!!.player.play()
                activity.overlayLayout?.alpha = 1f
                activity.cardFrameLayout.bringToFront()
                activity.cardImageView?.visibility = View.GONE
                StatusBarStyler(activity, true)

            }
        }

    }

    /**
     * Clears the thumbnail's scale and offsets after the expand, so the next card opens from an
     * unscaled image.
     */
    private inner class ImageResetAnimatorListener(private val activity: MainActivity) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            activity.cardImageView?.scaleX = 1f
            activity.cardImageView?.scaleY = 1f
            activity.cardImageView?.translationX = 0f
            activity.cardImageView?.translationY = 0f
            activity.cardImageView?.requestLayout()
        }

    }

    /**
     * The result of super is returned for every item, handled or not; broadcasts reuse the group
     * screen with the isBroadcast extra set.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.new_group -> openNewGroup()
            R.id.new_broadcast -> {
                val intent = Intent(this, NewGroupActivity::class.java)
                intent.putExtra("isBroadcast", true)
                startActivity(intent)
            }

            R.id.settings -> openSettings()
            R.id.search -> enableSearchMode()
            R.id.logout -> startActivity(LogoutHelper.getIntent(this))

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only sets the flag; onPageSelected and onBackPressed read it to leave search.
     */
    private fun enableSearchMode() {
        searchActive = true

    }

    fun stopSearch() {
        searchActive = false
    }

    /**
     * Each query change goes to viewModel.search; submit returns false so the view's default
     * handling stays, and closing or collapsing the view clears the search flag.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val item = menu.findItem(R.id.search)

        searchView = item.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.search(newText)
                return false
            }
        })

        searchView.setOnCloseListener {
            stopSearch()
            true
        }

        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                stopSearch()
                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }
    

    /**
     * Stops both card fragments and drops the overlay reference before the activity goes away.
     */
    override fun onDestroy() {
        Log.e("MainActivity", "MainActivity onDestroy called!!")
        cardFragment?.onStop()
        cardsParentFragment.onStop()
        cardFragment = null
        super.onDestroy()
    }

    /**
     * Assigned in onCreateOptionsMenu when the menu is inflated.
     */
    private lateinit var searchView: SearchView

    /**
     * Setup runs in order: content view and keyboard insets, onboarding time, views and pager,
     * saved bar colors, the view model, the profile check, background work, listeners, then
     * consent and battery prompts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        // Pads the root view by the keyboard insets, so edge-to-edge content is not hidden behind
        // the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.rootLayout)!!) { v, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            v.setPadding(imeInsets.left, imeInsets.top, imeInsets.right, imeInsets.bottom)
            insets
        }
        loadOnboardingState()
        initViews()
        // Bar colors are captured after setup so finishCardClose can restore them after the feed
        // colors are applied.
        savedNavigationBarColor = window.navigationBarColor
        savedStatusBarColor = window.statusBarColor
        inCallLayout = findViewById(R.id.inCallLayout)
        overlayLayout = findViewById(R.id.overlay_layout)




        checkInCall(inCallLayout)
        viewModel = ViewModelProvider(this, StatusViewModelFactory(application))[StatusViewModel::class.java]

        setupToolbar()

        // With no pending intent this launches nothing; it only loads the profile state and opens
        // the dialog when the profile is incomplete.
        checkUserProfileThen(null, false)
        rotationAnimation = RotationAnimator(this)


        listenerRegistry = ListenerRegistry()



        startBackgroundServices()

        AppPrefs.setUid(CurrentUser.currentUid)
        pendingItems = ChatRepository.getInstance().getPendingMessages()
        submitPendingItems()
        fab.setOnClickListener(this::onFabClicked)

        textStatusFab.setOnClickListener(this::onTextStatusFabClicked)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Maps the page to a fragment index, where pages 0 and 1 share index 0, page 2 uses 1
            // and page 3 uses 2, then sets the FAB margin and icon; returning to page 0 refreshes
            // the screen width and resumes the feed players.
            override fun onPageSelected(position: Int) {
                setCurrentPage(position)

                if (searchActive) {
                    stopSearch()
                }


                val fragment = getFragmentAt(
                    when (position) {
                        0, 1 -> 0
                        2 -> 1
                        else -> 2
                    }
                )

                if (fragment != null) {
                    // The cast needs every pager fragment to be a BaseFragment.
                    val tabFragment = fragment as BaseFragment
                    updateFabMargin(tabFragment.isVisible && tabFragment.needsFabOffset())
                }

                rotateFabIcon(getFabIcon(position))

                if (position == 0) {
                    screenWidth = resources.displayMetrics.widthPixels.toFloat()
                    resumePlayers()
                }
            }
        })

        textStatusFab.addOnHideAnimationListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                textStatusFab.animate().y(fab.y).start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })


        viewModel.refresh()
        // Consent is asked first; the battery prompt is considered only once consent was given,
        // and only when the resource flag is set, the app is not exempt and the dialog was not
        // dismissed; failures are printed and skipped.
        if (!AppPrefs.isConsentGiven()) {
            showConsentDialog()
        } else {
            try {
                val pkg = packageName
                val pm: PowerManager = getSystemService(PowerManager::class.java)!!
                val needCheck = resources.getBoolean(R.bool.check_for_battery_optimizations)
                if (needCheck && !pm.isIgnoringBatteryOptimizations(pkg) && !AppPrefs.isBatteryDialogDismissed()) {
                    showBatteryOptimizationDialog()

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        viewModel.start()
        viewModel.userEvents().subscribe({ onUserStateChanged(it) }, { ignoreThrowable(it) })
        viewModel.stop()

        listenForDeviceChange()

        // The contacts subscription is tied to disposables so it ends with the activity.
        if (CurrentUser.isSignedIn()&&AppPrefs.isUserReady())
        {
            ContactsHelper.getCurrentContactsObservable().subscribe({ ignoreUser(it) }, { ignoreThrowable(it) })
                .addTo(disposables)
        }
    }
    private fun ignoreThrowable(throwable: Throwable) {}

    private fun ignoreUser(user: Any) {}

    /**
     * True runs handleUserEvent; false posts a UserStatusEvent on the default EventBus.
     */
    private fun onUserStateChanged(value: Boolean) {
        if (value) {
            handleUserEvent()
        } else {
            EventBus.getDefault().post(UserStatusEvent())
        }
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
    }

    /**
     * Called by the shorts overlay once its first video plays: the deep-link "Loading..." ends and
     * the overlay is brought in front of the tapped thumbnail.
     */
    fun onFirstShortPlayed() {
        ProgressDialogHelper.dismissProgress()
        showOverlay()
    }

    /**
     * Syncs the phone's contacts with the server (their users stored, the list uploaded), then
     * refreshes the view model on the main thread (a sync that finds no one completes on its io
     * thread) so the stored contacts' statuses are read; the disposable is added
     * so it is disposed with the activity, and errors are dropped.
     */
    private fun subscribeToUserData() {
        disposables.add(
            ContactsHelper.createSyncTask(true).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewModel.refresh() }, { ignoreLoadError(it) })
        )
    }

    // Closes this session when the account's stored device id no longer matches this device
    private fun listenForDeviceChange() {
        // Watches deviceIds/<uid>; a non-null value that is not a String equal to this device's id
        // logs out, clears the current user and local data and finishes, while a null value leaves
        // the session alone.
        val reference = DatabaseRefs.deviceIds.child(CurrentUser.currentUid)
        reference.observeValue().subscribe { snapshot ->
            if (snapshot.value != null) {
                val value = snapshot.value
                if ((value as? String) != DeviceId.androidId) {
                    prepareLogout()
                    CurrentUser.clearLocalData()
                    UserDataCleaner(this).clear()
                    finish()
                }
            }
        }.addTo(disposables)
    }



    /**
     * Either starts three services or schedules token saving, periodic last-seen updates and
     * startup tasks, depending on DeviceUtils.isMainProcess; then it subscribes to user data, runs
     * StartupChecker, and marks the view model synced while onboarding is not done.
     */
    private fun startBackgroundServices() {

        if (!DeviceUtils.isMainProcess()) {
            startService(Intent(this, NetworkService::class.java))
            startService(Intent(this, InternetConnectedListener::class.java))
            startService(Intent(this, FCMRegistrationService::class.java))

        } else {
            if (!AppPrefs.isTokenSaved()) {
                SaveTokenJob.schedule2(this, null)
            }

            SetLastSeenJob.schedulePeriodic(this)

            StartupTasks.run(this)

        }


        if (!AppPrefs.isLoggedIn()) {
            subscribeToUserData()

        } else if (AppPrefs.isUserNameSet()) {
            subscribeToUserData()
        }


        CallActionType.noop()
        StartupChecker(this).check()

        if (!AppPrefs.isOnboardingDone()) {
            viewModel.markSynced()
        }
    }

    /**
     * Stops every feed player that is currently playing by clearing playWhenReady; null entries
     * are skipped and the map keys are not used.
     */
    private fun pausePlayers() {
        val mediaPlayers = cardsParentFragment.getPlayers()
        for ((_, player) in mediaPlayers) {
            if (player == null || !player.isPlaying) {
                continue
            }
            player.playWhenReady = false
        }
    }

    /**
     * Sets playWhenReady on each feed player that is not already playing; null entries are
     * skipped.
     */
    private fun resumePlayers() {
        val mediaPlayers = cardsParentFragment.getPlayers()
        for ((_, player) in mediaPlayers) {
            if (player == null || player.isPlaying) {
                continue
            }
            player.playWhenReady = true
        }
    }

    /**
     * Raises the overlay and fades it from 0 to 1 over 500 ms; the view animator starts on its own
     * on the next frame.
     */
    fun showOverlay() {
        overlayLayout?.alpha = 0f
        overlayLayout?.bringToFront()

        // Animate the alpha to fade in the overlay
        overlayLayout?.animate()
            ?.alpha(1f)
            ?.setDuration(500)
            ?.setListener(null)
    }


    private fun ignoreLoadError(throwable: Throwable) {}

    /**
     * Runs the RotationAnimator's icon swap animation on the FAB.
     */
    private fun rotateFabIcon(icon: Int) {

        val anim = rotationAnimation.rotate(icon)
        fab.startAnimation(anim)
    }

    /**
     * Page 0 gets the video icon, 1 chat, 2 camera, and any other value, including negatives, the
     * phone icon.
     */
    private fun getFabIcon(position: Int): Int {
        if (position == 0) {
            return R.drawable.ic_video_add
        }
        if (position == 1) {
            return R.drawable.ic_chat
        }
        if (position == 2) {
            return R.drawable.ic_photo_camera
        }
        return R.drawable.ic_phone

    }

    override fun onResume() {
        super.onResume()
        // Feed players resume only on page 0 with no card open, since an open card plays through
        // its own player.
        if (viewPager.currentItem == 0 && cardFrameLayout.visibility != View.VISIBLE) {
            resumePlayers()
        }
        checkInCall(inCallLayout)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Codes 52, 9145 and 9514 go to the view model; 9145 comes from the text status screen and
        // 9514 from the camera screen.
        if (requestCode == 52 ||
            requestCode == 9145 ||
            requestCode == 9514) {
            viewModel.onActivityResult(requestCode, resultCode, data)
        }

        // A successful crop shows the image in the open profile dialog and keeps its uri for
        // saving; a crop error shows a toast.
        if (requestCode == CropDefaults.REQUEST_CODE) {
            val result = data?.getParcelableExtra<CropImage.ActivityResult>(CropImage.CROP_IMAGE_EXTRA_RESULT)
            if (resultCode == RESULT_OK && result != null) {
                val imageUri = result.uriContent
                runOnUiThread { showSelectedImage(imageUri) }

                selectedImageUri = imageUri
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Crop error: ${result?.error}", Toast.LENGTH_SHORT).show()
            }
        }

    }

    private fun openSettings() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    private fun openNewGroup() {
        startActivity(Intent(this, NewGroupActivity::class.java))
    }

    /**
     * Pauses the feed players, dismisses the battery dialog and removes all registered listeners
     * whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        pausePlayers()
        batteryDialog?.dismissDialog()
        listenerRegistry?.removeAllListeners()
    }


    override fun dismissDialogs() {
        batteryDialog?.dismissDialog()
        super.dismissDialogs()
    }

    /**
     * Agreeing stores consent so later launches skip this dialog; cancelling finishes the
     * activity.
     */
    private fun showConsentDialog() {
        AlertDialog.Builder(this)
            .setPositiveButton(R.string.agree) { _, _ -> AppPrefs.setConsentGiven(true) }
            .setNegativeButton(R.string.cancel) { _, _ -> finish() }
            .show()
    }

    /**
     * Opening settings catches failures, such as no activity handling the action, and shows a
     * toast; both buttons record the user's never-show-again choice.
     */
    private fun showBatteryOptimizationDialog() {
        batteryDialog =
            BatteryOptimizationDialog(this, R.style.BlackThemeAlert)
        batteryDialog!!.setListener(object :
            BatteryOptimizationDialog.BatteryDialogListener {
            override fun onOpenSettingsClicked() {
                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS

                    startActivity(intent)
                } catch (e: java.lang.Exception) {
                    Toast.makeText(
                        this@MainActivity,
                        "could not open Battery Optimization Settings",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onPositiveClicked(neverShowAgain: Boolean) {
                AppPrefs.setBatteryDialogShown(neverShowAgain)
            }

            override fun onNegativeClicked(neverShowAgain: Boolean) {
                AppPrefs.setBatteryDialogShown(neverShowAgain)
            }
        })
        batteryDialog?.show()
    }

    /**
     * When granted, opens the camera with image picking and the status flag, request code 9514; a
     * denial does nothing and a rationale only shows a toast.
     */
    private fun requestCameraPermission() {
        Dexter.withContext(this@MainActivity).withPermission(Manifest.permission.CAMERA).withListener(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                val cameraIntent = Intent(this@MainActivity, CameraActivity::class.java)
                cameraIntent.putExtra("camera-view-show-pick-image", true)
                cameraIntent.putExtra("isStatus", true)
                startActivityForResult(cameraIntent, 9514)

            }

            override fun onPermissionDenied(p0: PermissionDeniedResponse?) {
            }

            override fun onPermissionRationaleShouldBeShown(
                permission: PermissionRequest,
                token: PermissionToken
            ) {

                Toast.makeText(this@MainActivity, R.string.permission_required_camera, Toast.LENGTH_SHORT).show()
            }

        }).check()
    }

    override fun startToolbarActionMode(callback: ActionMode.Callback) {
        startActionMode(callback)
    }

    /**
     * False when the overlay view has not been found yet.
     */
    override fun isCardOverlayVisible(): Boolean {
        return overlayLayout?.visibility == View.VISIBLE
    }

    /**
     * Plugins are added before configure; any AmplifyException is logged, not thrown.
     */
    fun initAmplify() {
        try {
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            Amplify.addPlugin(AWSS3StoragePlugin())
            Amplify.configure(applicationContext)
            Log.i("MyAmplifyApp", "Initialized Amplify")
        } catch (error: AmplifyException) {
            Log.e("MyAmplifyApp", "Could not initialize Amplify", error)
        }
    }


    /**
     * Inflates a new binding on each call and replaces dialogBinding, so crop results and saves
     * always act on the latest dialog. The back icon starts a square crop requested at 2000×2000
     * whose result comes back through onActivityResult; the header is hidden and the stored
     * profile is loaded into the fields.
     */
    fun showProfileDialog() {
        dialogBinding = EditProfileBinding.bind(layoutInflater.inflate(R.layout.edit_profile, null))

        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .create()

        dialog.setCancelable(true)
        dialog.show()

        dialogBinding.backIcon.setOnClickListener {
            initAmplify()
            CropImageOptions(
                activityTitle = "Crop Profile Image",
                fixAspectRatio = true, aspectRatioX = 1, aspectRatioY = 1,
                outputRequestWidth = 2000, outputRequestHeight = 2000, outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE
            ).let { startActivityForResult(CropImageContract().createIntent(this, CropImageContractOptions(null, it)), CropDefaults.REQUEST_CODE) }
        }
        dialogBinding.headerLayout.visibility = View.GONE
        loadProfileFromDatabase()

        dialogBinding.saveText.setOnClickListener { saveProfileClicked(dialog) }
    }

    /**
     * An image must be chosen and the inputs must validate before saving; the save runs in
     * lifecycleScope, so it is cancelled if the activity is destroyed.
     */
    private fun saveProfileClicked(dialog: AlertDialog) {
        if (selectedImageUri == null) {
            Toast.makeText(this, "Please select a profile image.", Toast.LENGTH_SHORT).show()
            return
        }
        if (!AppUtils.validateNameFields(dialogBinding.emailInput, dialogBinding.nameInput)) {
            return
        }
        lifecycleScope.launch { onSaveProfile(dialog) }
    }

    /**
     * Checks that the user name, read from emailInput, is free, then shows a blocking progress
     * dialog, uploads the image, writes the profile and finishes; any exception is shown as a
     * toast.
     */
    private suspend fun onSaveProfile(dialog: AlertDialog) {

        var shownProgress: ProgressDialog? = null
        try {
            val userName = dialogBinding.emailInput.text.toString()
            val exists: Boolean = checkUserNameExists(userName)
            if (exists) {
                dialogBinding.emailInput.error = "This user name already exists"
                dialogBinding.emailInput.requestFocus()
                return
            }

            val progressDialog = ProgressDialog(this)
            progressDialog.setMessage("Updating profile...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            shownProgress = progressDialog

            val uri1 = selectedImageUri ?: run {

                finishProfileUpdate(progressDialog, dialog)
                return
            }
            val uploadKey = uploadImage(uri1)
            withContext(Dispatchers.IO) { writeProfileToDatabase(uploadKey) }

            finishProfileUpdate(progressDialog, dialog)
        } catch (e: Exception) {
            shownProgress?.dismiss()
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()

        }

    }

    /**
     * Marks the profile synced in memory and in preferences, so launchAfterLogin launches directly
     * from then on.
     */
    private fun finishProfileUpdate(
        progressDialog: ProgressDialog,
        dialog: AlertDialog
    ) {
        progressDialog.dismiss()
        Toast.makeText(this, "Profile updated!", Toast.LENGTH_SHORT).show()
        dialog.dismiss()
        userState = ProfileUpdateConstants.MODE_SYNC
        with(sharedPreferences.edit()) {
            putInt(
                ProfileUpdateConstants.USER_PROFILE_UPDATE_EVENT,
                ProfileUpdateConstants.MODE_SYNC
            )
            apply()
        }
    }

    /**
     * Suspends until the read of userNames/<name> completes, then returns true when that node
     * exists.
     */
    private suspend fun checkUserNameExists(userName: String): Boolean =
        suspendCancellableCoroutine { cont ->
            FirebaseDatabase.getInstance().getReference("userNames/$userName").get()
                .addOnCompleteListener(UserNameCheckListener(cont))
        }

    /**
     * Runs on the IO dispatcher; the extension is the MIME subtype, e.g. image/png gives png, with
     * jpg when the type is unknown. The key is images/<uid>.<ext>, and the call suspends until
     * Amplify reports success, which resumes with the URL, or failure, which resumes with the
     * exception.
     */
    private suspend fun uploadImage(uri: Uri): String = withContext(Dispatchers.IO) {
        val type = contentResolver.getType(uri)
        val extension = type?.substringAfter('/') ?: "jpg"
        val key = "images/" + FirebaseAuth.getInstance().uid + "." + extension
        contentResolver.openInputStream(uri)!!.use { stream ->
            suspendCancellableCoroutine<String> { cont ->
                Amplify.Storage.uploadInputStream(
                    key,
                    stream,
                    { _ -> cont.resume(buildCdnUrl(key)) { UploadErrorIgnorer.invoke(it) } },
                    UploadFailureConsumer(cont)
                )
            }
        }
    }

    /**
     * Prefixes the storage key with a fixed public base path to form the image URL stored in the
     * profile.
     */
    private fun buildCdnUrl(key: String): String {
        return "https://cdn.example/public/$key"
    }

    /**
     * Merges the three fields into the user's profile and maps the user name to the uid under
     * userNames; does nothing when no user is signed in.
     */
    private suspend fun writeProfileToDatabase(imageUrl: String) {
        val uid = FirebaseAuth.getInstance().uid
        if (uid != null) {
            val profile = mapOf(
                "uimage" to imageUrl,
                "uname" to dialogBinding.nameInput.text.toString(),
                "userName" to dialogBinding.emailInput.text.toString()
            )
            FirebaseDatabase.getInstance().getReference("userprofile/$uid").updateChildren(profile).await()
            val userNames = FirebaseDatabase.getInstance().getReference("userNames")
            userNames.child(dialogBinding.emailInput.text.toString()).setValue(uid).await()
        }
    }

    /**
     * Prefills the dialog from the stored profile once the read succeeds; the image loads only
     * when uimage is present.
     */
    private fun loadProfileFromDatabase() {
        FirebaseAuth.getInstance().currentUser?.uid?.let { uid ->
            FirebaseDatabase.getInstance().getReference("userprofile/$uid").get()
                .addOnSuccessListener { snapshot ->
                    snapshot.child("uimage").value?.toString()?.let {
                        Glide.with(this).load(it).into(dialogBinding.avatarImage)
                    }
                    dialogBinding.nameInput.setText(snapshot.child("uname").getValue(String::class.java))
                    dialogBinding.emailInput.setText(snapshot.child("userName").getValue(String::class.java))
                }
        }
    }

    /**
     * Shows the chosen image in place of the placeholder.
     */
    private fun showSelectedImage(uri: Uri?) {
        dialogBinding.avatarImage.setImageURI(uri)
        dialogBinding.imageView.visibility = View.GONE
        dialogBinding.avatarImage.visibility = View.VISIBLE
    }

    /**
     * Reuses the existing shorts fragment if there is one, otherwise builds it from the items at
     * the tapped position and caches it.
     */
    private fun getOrCreateCardFragment(items: List<MediaItem2>, position: Int): Fragment {
        var fragment = cardFragment
        if (fragment == null) {
            fragment = ShortsFragment(items, true, position, cardsParentFragment)
            cardFragment = fragment
        }
        return fragment
    }
}
