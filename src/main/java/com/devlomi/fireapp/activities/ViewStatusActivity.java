/*
 * Shows one user's statuses as a full-screen, timed slideshow, and lets the viewer either reply to
 * the current status or, for the signed-in user's own statuses, see who viewed it. onCreate loads
 * the status list from ChatRepository, by a single status id or by the author's uid, and gives the
 * StoriesProgressView one duration per status. showStatus then renders entry currentIndex as an
 * image, a downloaded-then-played video or styled text, and onNext() and onPrev() step currentIndex and call
 * showStatus again. Tap zones, bottom-sheet state changes and the pull-back gesture all pause or
 * resume the same progress view and video. Every reply path builds an outgoing message quoting the
 * current status through buildCurrentMessage, passes its ids to ServiceLauncher and then runs
 * onMessageSent.
 */
package com.devlomi.fireapp.activities;

import com.aghajari.emojiview.AXEmojiManager;
import com.aghajari.emojiview.listener.OnStickerActions;
import com.aghajari.emojiview.listener.PopupListener;
import com.aghajari.emojiview.search.AXEmojiSearchView;
import com.aghajari.emojiview.sticker.Sticker;

import adapters.ViewersAdapter;
import adapters.ViewersListener;
import app.firebase.sync.CurrentUser;
import app.firebase.sync.StatusRepository;

import app.media.AppPrefs;
import app.media.ChatRepository;
import app.media.ContentLimits;
import app.media.DateUtils;
import app.media.DeviceUtils;
import app.media.DimensionUtils;
import app.media.FileUtils;
import app.media.FileUtils2;
import app.media.FontChecker;
import app.media.MediaFiles;
import app.media.MediaPathUtils;
import app.media.MediaUtils;
import app.media.MessageBuilder;
import helpers.RecordingSettings;
import app.media.ServiceLauncher;
import helpers.StatusInfoFormatter;
import helpers.SupportedFiles;
import app.media.UriUtils;

import keyboard.KeyboardHeightObserver;
import keyboard.KeyboardHeightProvider;
import keyboard.KeyboardUtils;
import keyboard.KeyboardVisibilityEvent;

import media.MediaTypeHelper;

import stickers.StickerLoader;

import app.display.SystemUiHelper;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.EdgeToEdge;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.aghajari.emojiview.view.AXEmojiEditText;
import com.aghajari.emojiview.view.AXEmojiPager;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.aghajari.emojiview.view.AXEmojiView;
import com.aghajari.emojiview.view.AXStickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.placespicker.PlacesPickerActivity;
import com.devlomi.fireapp.utils.ContactsHelper;
import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.record_view.RecordView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import kotlin.Pair;


import ooo.oxo.library.widget.PullBackLayout;

import com.codekidlabs.storagechooser.StorageChooser;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.OnRecordListener;
import com.wafflecopter.multicontactpicker.MultiContactPicker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import omrecorder.AudioChunk;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.Recorder;

/**
 * The short-named overrides further down (Z, S, a, W, t, f, l) satisfy these interfaces, so the
 * progress view and the pull-back layout drive navigation and dismissal by calling back into this
 * activity.
 */
public class ViewStatusActivity extends BaseActivity
        implements StoriesProgressView.StoriesListener,
        PullBackLayout.Callback,
        ViewersListener,
        KeyboardHeightObserver {

    private StoriesProgressView storiesProgress;
    private ImageView statusImage;
    private VideoView videoView;
    private CircleImageView avatarView;

    private TextView nameText;
    private TextView timeText;

    private ImageButton closeButton;

    private CoordinatorLayout coordinatorLayout;
    private ConstraintLayout contentLayout;

    private ProgressBar progressBar;
    private TextView textStatusView;

    private RecyclerView viewersRecycler;
    private TextView viewCountText;
    private ImageView expandArrow;

    private LinearLayout viewersSheet;
    private LinearLayout replySheet;

    private BottomSheetBehavior viewersBehavior;
    private BottomSheetBehavior replyBehavior;

    private View viewersDivider;
    private FrameLayout backgroundLayer;
    private View backgroundDivider;
    private AXEmojiTextView userNameView;
    private AXEmojiTextView statusInfoView;
    private ImageView thumbView;
    private ImageView typeIcon;
    private ImageView collapseArrow;
    private View replyHeaderDivider;
    private LinearLayout inputContainer;
    private ImageView attachButton;
    private AXEmojiEditText messageInput;
    private ImageView emojiButton;
    private ImageView cameraButton;
    private RecordView recordView;
    private AnimButton recordButton;
    private ConstraintLayout sheetHeader;
    private AttachmentView attachmentView;
    private Button adButton;
    AXEmojiPopup emojiPopup;


    /**
     * Users who have seen the current status, queried again by every showStatus call and handed to
     * a fresh ViewersAdapter in loadViewers.
     */
    RealmResults viewers;
    /**
     * Statuses in playback order; currentIndex indexes into it and its size fixes how many
     * progress segments are created.
     */
    RealmResults statuses;
    /**
     * Author of the statuses: the signed-in user when uid matches the current uid, otherwise the
     * user stored for uid; every outgoing reply is built against it.
     */
    User owner;

    /**
     * Last formatted voice-note duration; stopRecording fills it just before passing it to
     * sendVoiceMessage.
     */
    String durationText = "";

    /**
     * Voice-note file from startRecording; stopRecording deletes it on cancel or sends its path,
     * so it must be set before any stop call.
     */
    File tempFile;
    /**
     * Recorder built over tempFile in startRecording and stopped in stopRecording.
     */
    Recorder recorder;

    /**
     * Rebuilt for every shown status, so the list always reflects the viewers query of the current
     * one.
     */
    ViewersAdapter viewersAdapter;
    /**
     * Created and started in onCreate, given this activity as observer only between onResume and
     * onPause, closed in onDestroy.
     */
    KeyboardHeightProvider keyboardHeightProvider;
    /**
     * Applied once in onCreate and again on every keyboard visibility change, so the system bar
     * setup survives the keyboard opening.
     */
    SystemUiHelper lifecycleHelper;

    String statusId;
    String uid;

    /**
     * Index into statuses of the status on screen; it starts at 0 and only onNext() and onPrev() change it,
     * each after a bounds check.
     */
    private int currentIndex = 0;

    /**
     * Time of the last pauseStory; resumeStory compares it with resumeThresholdMillis to tell a
     * quick tap from a long press.
     */
    long pauseTimeMillis = 0;
    /**
     * A press held longer than this many milliseconds counts as a hold-to-pause, not a tap; see
     * resumeStory.
     */
    long resumeThresholdMillis = 500;

    private StatusRepository statusRepository = new StatusRepository();
    /**
     * Height of the input row, measured once after the first layout and added to the lift in
     * onKeyboardHeightChanged.
     */
    private int measuredHeight = 0;
    /**
     * Bottom system inset recorded by applyTopInsets; applyReplySheetInsets and the reply sheet's
     * expand animation read it.
     */
    private int bottomInset = 0;

    /**
     * Built in setupMediaPlayer and attached to the video view by playVideo; onNext(), onPrev() and
     * onDestroy detach both again.
     */
    MediaPlayer.OnPreparedListener onPreparedListener;
    MediaPlayer.OnErrorListener onErrorListener;

    /**
     * Shared by both tap zones, so a press anywhere pauses and the release decides whether the
     * click still fires.
     */
    private View.OnTouchListener touchListener = (v, event) -> onTouchStory(v, event);

    /**
     * Latest pull-back fraction from onPull(); onPullCancel() reads it to decide whether to snap the content back.
     */
    float swipeProgress = 0f;
    /**
     * Set once the pull-back passes its threshold so later onPull() calls don't restart the exit
     * animation; onPullStart() clears it.
     */
    boolean finishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws behind the system bars; the insets listeners below then add the bar and keyboard
        // sizes back as padding themselves.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        EdgeToEdge.enable(this);
        lifecycleHelper = new SystemUiHelper(this, 1, 2);
        lifecycleHelper.apply();
        setContentView(R.layout.activity_view_status);
        // The root coordinator pads itself with the system and keyboard insets and records
        // bottomInset for the reply sheet.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.coordinator),
                (v, insets) -> applyTopInsets(v, insets));

        // uid is required even when a status id is given, because it is compared to the current
        // uid below and used by loadAd, markStatusesAsSeen and buildCurrentMessage.
        uid = getIntent().getStringExtra("uid");
        statusId = getIntent().getStringExtra("extra-status-id");

        // A single status id takes precedence over the uid; if that status is gone the screen
        // shows a toast and closes before any view is bound.
        if (statusId != null) {
            statuses = ChatRepository.getInstance().getStatusesById(statusId);
            if (statuses.isEmpty()) {
                Toast.makeText(this, R.string.this_status_has_been_deleted,
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            // Without a status id, all of the author's statuses are shown after
            // getFilteredStatuses.
            statuses = ChatRepository.getInstance().getStatusesByUser(uid).getFilteredStatuses();
        }

        // Own statuses use the stored current user instead of a repository lookup.
        boolean isMine = uid.equals(CurrentUser.getCurrentUid());
        if (isMine) {
            owner = AppPrefs.getCurrentUser();
        } else {
            owner = ChatRepository.getInstance().getUserByUid(uid);
        }

        // Views must be bound before anything below touches them; bindViews also sets up the emoji
        // popup, which needs messageInput.
        bindViews();
        backgroundLayer.setVisibility(View.VISIBLE);
        applyColors();
        // One duration per status, so segment i of the progress view lasts as long as status i;
        // this replaces the plain count set in bindViews.
        storiesProgress.setStoriesCountWithDurations(buildStoryDurations());

        storiesProgress.setStoriesListener(this);

        setupMediaPlayer();

        // With an empty list nothing is shown, and later code that reads
        // statuses.get(currentIndex) must check isValidPosition first.
        if (statuses.size() > 0) {
            showStatus((Status) statuses.get(0));
            storiesProgress.startStories(currentIndex);
        }

        // Tap zones are wired after the first status is shown, so they always act on an
        // initialised currentIndex.
        setupTapZones();

        closeButton.setOnClickListener(v -> finish());

        ((PullBackLayout) findViewById(R.id.pullBackLayout)).setCallback(this);
        // Header avatar and name come from owner, not from the individual status.
        bindUserInfo(owner);
        setupBottomSheets();
        // Fills the reply sheet header from the status at currentIndex, which is 0 at this point.
        bindStatusInfo();

        // This listener is replaced further down by the one that calls onAttachClick.
        emojiButton.setOnClickListener(v -> {
            attachmentView.show(v);
            KeyboardUtils.hideKeyboard(this, messageInput);
        });

        // Tapping the text field dismisses the emoji popup and closes the attachment panel if it
        // is open.
        messageInput.setOnClickListener(v -> {
            emojiPopup.dismiss();
            if (attachmentView.isOpen()) {
                attachmentView.hide(emojiButton);
            }
        });

        // Routes each attachment item to its picker through onAttachmentSelected.
        setupAttachmentView();

        cameraButton.setOnClickListener(v -> onCameraClick(v));

        attachButton.setOnClickListener(v -> onEmojiClick(v));

        setupRecordView();

        // Replaces the emojiButton listener set earlier, so a tap now runs onAttachClick.
        emojiButton.setOnClickListener(v -> onAttachClick(v));

        setupTextWatcher();

        setupKeyboardHeightProvider();

        // The "guddy" account shows neither sheet; otherwise the author sees the viewers sheet and
        // everyone else the reply sheet.
        if (!owner.getUid().equals("guddy")) {
            if (owner.getUid().equals(CurrentUser.getCurrentUid())) {
                viewersSheet.setVisibility(View.VISIBLE);
            } else {
                replySheet.setVisibility(View.VISIBLE);
            }
        }

        // Needs inputContainer bound and runs once, so measuredHeight stays 0 until the first
        // layout pass finishes.
        observeLayoutHeight();
        // Does nothing unless uid is "guddy".
        loadAd();
    }

    /**
     * Pads the reply sheet's bottom by the larger of two inset values, so the sheet clears
     * whichever of the bar or keyboard is taller; with 48 and 900 the padding is 900, and with the
     * keyboard closed (0) it falls back to 48.
     */
    private static WindowInsetsCompat applyBottomPadding(View bottomSheet,
                                                       WindowInsetsCompat insets) {
        Insets keyboardInset = insets.getInsets(WindowInsetsCompat.Type.ime());
        // The same field is used as the bottom padding in applyTopInsets.
        int marginBottom = Math.max(insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom, keyboardInset.bottom);
        bottomSheet.setPadding(bottomSheet.getPaddingLeft(),
                bottomSheet.getPaddingTop(),
                bottomSheet.getPaddingRight(),
                marginBottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Installed by setupBottomInsets as the reply sheet's insets listener; it reads bottomInset,
     * which applyTopInsets on the coordinator has already stored, because that listener returns
     * the insets unchanged and they keep reaching this child.
     */
    private WindowInsetsCompat applyReplySheetInsets(View sheet,
                                                   WindowInsetsCompat insets) {
        int navHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) sheet.getLayoutParams();

        // On Android 15 and later the sheet takes no bottom padding here; its expand handler
        // instead shifts it up by bottomInset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            sheet.setPadding(sheet.getPaddingLeft(),
                    sheet.getPaddingTop(),
                    sheet.getPaddingRight(),
                    0);
        } else {
            sheet.setPadding(sheet.getPaddingLeft(),
                    sheet.getPaddingTop(),
                    sheet.getPaddingRight(),
                    bottomInset);
            // Below Android 15 the inset is applied as padding only, and the margin is reset so
            // the two don't add up.
            params.bottomMargin = 0;
        }
        sheet.setLayoutParams(params);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Builds the per-segment durations in milliseconds: type 1 (loaded as an image) always gets
     * 7000, type 3 (rendered by showTextStatus) 6000, and anything else its own getDuration. Three
     * statuses of types 1, 2 with a duration of 15000, and 3 give [7000, 15000, 6000].
     */
    private long[] buildStoryDurations() {
        long[] durations = new long[statuses.size()];

        for (int i = 0; i < statuses.size(); i++) {
            Status status = (Status) statuses.get(i);

            if (status.getType() == 1) {
                durations[i] = 7000L;
            } else if (status.getType() == 3) {
                durations[i] = 6000L;
            } else {
                // Used as is, so it must be in the same unit as the fixed 7000 and 6000.
                durations[i] = status.getDuration();
            }
        }
        return durations;
    }

    /**
     * Looks up every view once; the fields stay null until this runs, and onCreate calls it right
     * after the status list is loaded.
     */
    private void bindViews() {
        storiesProgress = findViewById(R.id.storiesProgress);
        statusImage = findViewById(R.id.statusImage);
        videoView = findViewById(R.id.videoView);
        avatarView = findViewById(R.id.avatarView);
        nameText = findViewById(R.id.nameText);
        timeText = findViewById(R.id.timeText);
        closeButton = findViewById(R.id.closeButton);
        progressBar = findViewById(R.id.progressBar);
        textStatusView = findViewById(R.id.textStatusView);
        viewCountText = findViewById(R.id.viewCountText);
        expandArrow = findViewById(R.id.expandArrow);
        viewersRecycler = findViewById(R.id.viewersRecycler);
        viewersSheet = findViewById(R.id.bottomSheetViewers);
        replySheet = findViewById(R.id.bottomSheetReply);

        // First insets listener for the reply sheet; setupBottomSheets later installs
        // applyReplySheetInsets in its place.
        ViewCompat.setOnApplyWindowInsetsListener(replySheet,
                (v, insets) -> applyBottomPadding(v, insets));

        sheetHeader = findViewById(R.id.sheetHeader);
        viewersDivider = findViewById(R.id.viewersDivider);
        backgroundLayer = findViewById(R.id.backgroundLayer);
        backgroundDivider = findViewById(R.id.bgDivider);
        userNameView = findViewById(R.id.userNameView);
        statusInfoView = findViewById(R.id.statusInfoView);
        thumbView = findViewById(R.id.thumbView);
        typeIcon = findViewById(R.id.typeIcon);
        replyHeaderDivider = findViewById(R.id.replyHeaderDivider);
        inputContainer = findViewById(R.id.inputContainer);
        attachButton = findViewById(R.id.attachButton);
        messageInput = findViewById(R.id.messageInput);
        emojiButton = findViewById(R.id.emojiButton);
        cameraButton = findViewById(R.id.cameraButton);
        contentLayout = findViewById(R.id.contentLayout);
        coordinatorLayout = findViewById(R.id.coordinator);
        recordView = findViewById(R.id.recordView);
        recordButton = findViewById(R.id.recordButton);
        attachmentView = findViewById(R.id.chatAttachmentView);
        // Provisional segment count; onCreate then supplies the real durations.
        storiesProgress.setStoriesCount(statuses.size());
        collapseArrow = findViewById(R.id.collapseArrow);
        adButton = findViewById(R.id.adButton);
        // Must come after messageInput is bound because the popup edits that field.
        setupEmojiPopup();
    }

    /**
     * One-shot measurement: the listener removes itself on the first global layout, so later size
     * changes of the input row don't update measuredHeight.
     */
    private void observeLayoutHeight() {
        inputContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing first means a layout pass triggered by the read below can't run
                        // this listener again.
                        getInputContainer(ViewStatusActivity.this)
                                .getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        measuredHeight =
                                getInputContainer(ViewStatusActivity.this).getMeasuredHeight();
                    }
                });
    }

    /**
     * Builds the emoji and sticker popup that edits messageInput, swaps the attach button icon as
     * the popup opens and closes, and sends a tapped sticker as a reply.
     */
    private void setupEmojiPopup() {
        AXEmojiPager rootView = new AXEmojiPager(this);
        AXEmojiView rvProvider = new AXEmojiView(this);
        // The emoji page comes first; the sticker page added below is second.
        rootView.addPage(rvProvider, R.drawable.ic_tag_faces);
        rootView.setEditText(messageInput);
        rootView.setSwipeWithFingerEnabled(true);
        rootView.setLeftIcon(R.drawable.ic_timer);
        // Sticker page backed by StickerLoader under the "stickers" key.
        AXStickerView addition =
                new AXStickerView(this, "stickers", new StickerLoader(this));
        rootView.addPage(addition, R.drawable.ic_emoji_sticker);
        addition.setOnStickerActionsListener(new OnStickerActions() {
            @Override
            public boolean onLongClick(View view, Sticker sticker, boolean fromRecommended) {
                return false;
            }

            @Override
            public void onClick(View view, Sticker sticker, boolean fromRecommended) {
                try {
                    // The sticker's data is taken as a file path; only existing files
                    // are sent, and any exception, such as a failed cast, is printed and dropped.
                    String path = (String) sticker.getData();
                    File file = new File(path);
                    if (file.exists()) {
                        sendStickerMessage(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        emojiPopup = new AXEmojiPopup(rootView);
        // onShow() and onDismiss() swap attachButton between the smiley icon and the default emoji
        // icon; the keyboard callbacks do nothing.
        emojiPopup.setPopupListener(new PopupListener() {
            @Override
            public void onKeyboardClosed() {
            }

            @Override
            public void onKeyboardOpened(int i) {
            }

            @Override
            public void onShow() {
                getAttachButton(ViewStatusActivity.this)
                        .setImageResource(R.drawable.ic_smiley_face);
            }

            @Override
            public void onDismiss() {
                getAttachButton(ViewStatusActivity.this)
                        .setImageResource(R.drawable.ic_emoji_24);
            }
        });

        // Only when the check on the first page passes does the popup get an emoji search view and a
        // footer listener that shows the popup's search view for items on top.
        if (AXEmojiManager.isAXEmojiView(rootView.getPage(0))) {
            emojiPopup.setSearchView(new AXEmojiSearchView(this, rootView.getPage(0)));
            rootView.setOnFooterItemClicked(new AXEmojiPager.OnFooterItemClicked() {
                @Override
                public void onClick(View item, boolean onTop) {
                    if (onTop) {
                        getEmojiPopup(ViewStatusActivity.this).showSearchView();
                    }
                }
            });
        }
    }

    /**
     * Fixed colours for the background layer, user name, divider and the type icon tint.
     */
    private void applyColors() {
        backgroundLayer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        userNameView.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
        backgroundDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_bg));
        typeIcon.setColorFilter(ContextCompat.getColor(this, R.color.reply_icon),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * Wires both bottom sheets so that expanding either one pauses the story and collapsing it
     * resumes, and swaps the sheet insets listener at the end.
     */
    private void setupBottomSheets() {
        viewersBehavior = BottomSheetBehavior.from(viewersSheet);
        viewersBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Expanded viewers sheet: the list slides up 50dp, the arrow turns 180 degrees
                // over 200 ms and playback pauses.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    getViewersRecycler(ViewStatusActivity.this).animate()
                            .translationY(
                                    -DimensionUtils.dpToPx(
                                            50f, MyApp.getContext()))
                            .start();
                    getExpandArrow(ViewStatusActivity.this)
                            .animate()
                            .rotation(180f)
                            .setDuration(200)
                            .start();
                    // Pausing here also stamps pauseTimeMillis, the same as a finger press.
                    pauseStoryFor(ViewStatusActivity.this);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    getExpandArrow(ViewStatusActivity.this).animate()
                            .rotation(0f)
                            .setDuration(200)
                            .start();
                    getViewersRecycler(ViewStatusActivity.this).animate()
                            .translationY(0f)
                            .start();
                    // Collapsing reverses the animations and resumes both the progress and a
                    // paused video.
                    resumeStoryFor(ViewStatusActivity.this);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // The reply sheet's callback also manages the keyboard, the header divider and, on Android
        // 15 and later, the sheet offset.
        replyBehavior = BottomSheetBehavior.from(replySheet);
        replyBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsed: the keyboard is hidden from the sheet first, so the lift from
                // onKeyboardHeightChanged drops before playback resumes.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    KeyboardUtils.hideKeyboardFrom(ViewStatusActivity.this, bottomSheet);

                    getCollapseArrow(ViewStatusActivity.this).animate()
                            .rotation(0)
                            .setDuration(200)
                            .start();
                    getReplyHeaderDivider(ViewStatusActivity.this).setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        // On Android 15 and later replyBehavior is fetched again from the reply
                        // sheet.
                        replyBehavior = BottomSheetBehavior.from(getReplySheet(ViewStatusActivity.this));
                    }
                    resumeStoryFor(ViewStatusActivity.this);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    getCollapseArrow(ViewStatusActivity.this).animate()
                            .rotation(180f)
                            .setDuration(200)
                            .start();
                    getReplyHeaderDivider(ViewStatusActivity.this).setVisibility(View.VISIBLE);

                    // On Android 15 and later the header gets the layer_12 background and the
                    // sheet rises by bottomInset, the padding applyReplySheetInsets left out on
                    // those versions.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        getSheetHeader(ViewStatusActivity.this).setBackground(
                                ContextCompat.getDrawable(ViewStatusActivity.this, R.drawable.layer_12));
                        DimensionUtils.dpToPx(50f, ViewStatusActivity.this);
                        // With a bottomInset of 48 the sheet moves to translationY -48.
                        getReplySheet(ViewStatusActivity.this).animate()
                                .translationY(-getBottomInset(ViewStatusActivity.this))
                                .start();

                        getViewersDivider(ViewStatusActivity.this).setVisibility(View.GONE);
                    }
                    pauseStoryFor(ViewStatusActivity.this);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // Runs last, so applyReplySheetInsets replaces the listener bindViews put on the reply
        // sheet.
        setupBottomInsets();
    }

    /**
     * Insets listener for the root coordinator: pads it with the system bar insets, uses the
     * larger of bar and keyboard for the bottom, and records the bar value in bottomInset.
     */
    private WindowInsetsCompat applyTopInsets(View v,
                                            WindowInsetsCompat insets) {
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

        // Stored before padding so the reply sheet's listener and expand animation can read it.
        bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        // With a 48 bar and a 900 keyboard the bottom padding is 900; with the keyboard closed it
        // stays 48.
        int bottom = Math.max(systemInsets.bottom, keyboardInsets.bottom);

        v.setPadding(systemInsets.left,
                systemInsets.top,
                systemInsets.right,
                bottom);

        // Returned unchanged, so the child views still receive the same insets.
        return insets;
    }

    private void setupBottomInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(replySheet,
                (v, insets) -> applyReplySheetInsets(v, insets));
    }

    /**
     * The keyboard height tracker is created now but started through post on the coordinator, so
     * start runs from the main thread's queue after onCreate has finished.
     */
    private void setupKeyboardHeightProvider() {
        keyboardHeightProvider = new KeyboardHeightProvider(this);

        coordinatorLayout.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeightProvider.start();
            }
        });
    }

    /**
     * Left and right screen zones step the progress view back or forward, while the shared touch
     * listener pauses on press and, after a long hold, swallows the click.
     */
    private void setupTapZones() {
        View leftZone = findViewById(R.id.leftZone);
        // Reverses the progress view with currentIndex read at click time, not when the
        // listener was made.
        leftZone.setOnClickListener(v -> storiesProgress.reverse(currentIndex));
        leftZone.setOnTouchListener(touchListener);

        View rightZone = findViewById(R.id.rightZone);
        rightZone.setOnClickListener(v -> storiesProgress.skip(ViewStatusActivity.this.currentIndex));
        rightZone.setOnTouchListener(touchListener);
    }

    /**
     * Fills the reply sheet header with the author's name, a text summary from
     * StatusInfoFormatter, an optional thumbnail and a tinted type icon.
     */
    private void bindStatusInfo() {
        // Returns with nothing set when the list is empty or currentIndex is out of range.
        if (!isValidPosition(currentIndex)) {
            return;
        }

        typeIcon.setVisibility(View.VISIBLE);
        Status status = (Status) statuses.get(currentIndex);
        userNameView.setText(owner.getProperUserName());
        StatusInfoFormatter formatter = StatusInfoFormatter.INSTANCE;
        statusInfoView.setText(formatter.getStatusText(status));
        // A status without a thumbnail hides the thumb view instead of leaving an old image.
        if (status.getThumbImg() != null) {
            thumbView.setVisibility(View.VISIBLE);
            Glide.with(ViewStatusActivity.this)
                    .load(status.getThumbImg())
                    .into(thumbView);
        } else {
            thumbView.setVisibility(View.GONE);
        }
        // Type 3 never gets an icon, and a formatter result of -1 means no icon; both cases clear
        // any icon set earlier.
        if (status.getType() != 3 &&
                formatter.getTypeIconRes(status.getType()) != -1) {
            int resId = formatter.getTypeIconRes(status.getType());
            if (resId != -1) {
                // mutate gives this drawable its own state, so the tint doesn't spread to other
                // users of the same resource.
                Drawable drawableStart = getResources().getDrawable(resId);
                drawableStart.mutate()
                        .setColorFilter(ContextCompat.getColor(ViewStatusActivity.this,
                                        R.color.primary), PorterDuff.Mode.SRC_IN);

                statusInfoView.setCompoundDrawablesWithIntrinsicBounds(
                        drawableStart, null, null, null);
            }
        } else {
            statusInfoView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null);
        }
    }

    /**
     * Switches the record button between send and record modes as the reply text changes.
     */
    private void setupTextWatcher() {
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Whitespace counts as empty: "  " trims to length 0 and keeps record mode, while
                // " hi " switches to send mode.
                if (text.trim().length() > 0) {
                    setRecordMode(true);
                } else if (text.trim().length() == 0) {
                    setRecordMode(false);
                }
            }
        });
    }

    /**
     * Shows the viewers list for the given status and subscribes to its live seen-by updates so
     * the count keeps current.
     */
    private void loadViewers(Status status) {
        viewersAdapter = new ViewersAdapter(viewers, this);
        viewersRecycler.setLayoutManager(new LinearLayoutManager(this));

        try {
            viewersRecycler.setAdapter(viewersAdapter);
        } catch (Exception e) {
        }

        // Result pairs go to updateViewersCount and errors are dropped by ignoreViewersError; the
        // subscription is added to the activity's disposables.
        getDisposables().add(statusRepository
                .loadViewers(status.getStatusId())
                .subscribe(
                        s -> updateViewersCount((Pair) s),
                        e -> ViewStatusActivity.ignoreViewersError((Throwable) e))
        );
    }

    /**
     * Updates the counter only when the pair is for the status still on screen; an update for
     * status A that arrives after moving to B is ignored.
     */
    private void updateViewersCount(Pair pair) {
        if (!isValidPosition(currentIndex)) return;
        Status current = (Status) statuses.get(currentIndex);
        String statusId = (String) pair.getFirst();
        List seenBy = (List) pair.getSecond();
        // The first value of the pair is the status id, the second the list whose size is shown.
        if (statusId.equals(current.getStatusId())) {
            viewCountText.setText(seenBy.size() + "");
        }
    }

    /**
     * Configures voice recording: the record button sends text when the field has text, and the
     * record callbacks start, cancel or finish a voice note while restoring the text row
     * afterwards.
     */
    private void setupRecordView() {
        // With cancel bounds 0 the slide-to-cancel has no extra margin.
        recordView.setCancelBounds(0f);
        recordView.setSlideToCancelArrowColor(ContextCompat.getColor(this, R.color.red_error));
        recordView.setCounterTimeColor(ContextCompat.getColor(this, R.color.secondary_text));
        recordView.setSlideToCancelTextColor(ContextCompat.getColor(this, R.color.secondary_text));

        recordButton.setRecordView(recordView);
        // Click path, used when setRecordMode has turned record listening off because the field
        // has text.
        recordButton.setOnRecordClickListener(new OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                String text = getMessageInput(ViewStatusActivity.this).getText().toString();
                sendTextMessageFor(ViewStatusActivity.this, text);
            }
        });

        // onStart hides the text row, sets the typing state to 2 for the author and starts
        // recording after the delay in startRecording.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                setInputVisibleFor(ViewStatusActivity.this, false);
                getDisposables().add(
                        getTypingRepository()
                                .setTypingState(owner.getUid(), 2, false, false)
                                .subscribe()
                );
                startRecordingFor(ViewStatusActivity.this);
            }

            // onLessThanSecond() stops the recorder with canceled true, which deletes the temp file, and sets the
            // typing state back to 0.
            @Override
            public void onLessThanSecond() {
                handleRecordingFor(ViewStatusActivity.this, true, -1L);
                getDisposables().add(
                        getTypingRepository()
                                .setTypingState(uid, 0, false, false)
                                .subscribe()
                );
            }

            // onCancel() shows a cancelled toast, restores the text row, resets the typing state and
            // deletes the recording.
            @Override
            public void onCancel() {
                Toast.makeText(ViewStatusActivity.this,
                        R.string.canceled, Toast.LENGTH_SHORT).show();
                setInputVisibleFor(ViewStatusActivity.this, true);
                getDisposables().add(
                        getTypingRepository()
                                .setTypingState(uid, 0, false, false)
                                .subscribe()
                );
                handleRecordingFor(ViewStatusActivity.this, true, -1L);
                focusMessageInputFor(ViewStatusActivity.this);
            }

            // onFinish() keeps the recording: it is stopped with the elapsed recordTime and sent as a
            // voice message.
            @Override
            public void onFinish(long recordTime, boolean fromStart) {
                setInputVisibleFor(ViewStatusActivity.this, true);
                getDisposables().add(
                        getTypingRepository()
                                .setTypingState(uid, 0, false, false)
                                .subscribe()
                );
                handleRecordingFor(ViewStatusActivity.this, false, recordTime);
                focusMessageInputFor(ViewStatusActivity.this);
            }
        });

        // After the discard animation the text row comes back and the field regains focus.
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                setInputVisibleFor(ViewStatusActivity.this, true);
                focusMessageInputFor(ViewStatusActivity.this);
            }
        });
    }

    private void setupAttachmentView() {
        attachmentView.setOnAttachmentClick(id -> {
            onAttachmentSelected(id);
        });
    }

    /**
     * Maps the attachment panel item ids to pickers; any other id does nothing.
     */
    private void onAttachmentSelected(int id) {
        switch (id) {
            case R.id.gallery_button:
                openMediaPicker();
                break;
            case R.id.camera_button:
                openCamera();
                break;
            case R.id.audio_button:
                openAudioPicker();
                break;
            case R.id.file_button:
                openFilePicker();
                break;
            case R.id.location_button:
                openPlacePicker();
                break;
            case R.id.contact_button:
                openContactPicker();
                break;
        }
    }

    private void onCameraClick(View v) {
        openCamera();
    }

    /**
     * Opens the attachment panel at the tapped view and hides the keyboard so the two don't
     * overlap.
     */
    private void onAttachClick(View v) {
        attachmentView.show(v);
        KeyboardUtils.hideKeyboard(this, messageInput);
    }

    /**
     * Wired to attachButton; it only toggles the emoji popup.
     */
    private void onEmojiClick(View v) {
        emojiPopup.toggle();
    }

    /**
     * Stops the recorder, printing any failure, then either deletes the temp file or sends it as a
     * voice note with its formatted duration; tempFile must already exist from startRecording.
     */
    private void stopRecording(boolean canceled, long duration) {
        try {
            if (recorder != null) {
                recorder.stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder = null;

        // A cancel only deletes the file; nothing is sent and durationText keeps its old value.
        if (canceled) {
            tempFile.delete();
        } else {
            durationText = FileUtils2.formatDuration(duration);
            sendVoiceMessage(tempFile.getPath(), durationText);
        }
    }

    /**
     * Sheet state checks used to skip pausing on press and to ignore pull-back drags while a sheet
     * is open.
     */
    private boolean isReplySheetExpanded() {
        int state = replyBehavior.getState();
        return state == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * An index is valid when it lies in [0, size); with 3 statuses 0 to 2 pass, -1 and 3 fail, and
     * an empty list makes every index fail.
     */
    private boolean isValidPosition(int index) {
        return index >= 0 && index < statuses.size();
    }

    private boolean isViewersSheetExpanded() {
        int state = viewersBehavior.getState();
        return state == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Renders one status: resets the media views, shows a blurred placeholder, loads content by
     * type, refreshes viewers, marks it seen locally and reports the view once to the server.
     */
    private void showStatus(Status status) {
        setTimeText(status.getTimestamp());
        storiesProgress.setCurrent(currentIndex);
        bindStatusInfo();

        // Starts every status from the same base state (spinner over an image on black), so
        // nothing from the previous status stays visible.
        videoView.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);
        textStatusView.setVisibility(View.GONE);
        contentLayout.setBackgroundColor(0xFF000000);

        // Types 1 and 2 first show a blurred copy of the stored thumbnail while the full image or
        // video loads.
        if (status.getType() == 1 ||
                status.getType() == 2) {
            statusImage.setImageBitmap(
                    MediaUtils.blur(this,
                            MediaUtils.decodeThumb(status.getThumbImg())));
        }

        if (status.getType() == 1) {
            loadStatusImage(status);
        } else if (status.getType() == 2) {
            showMediaStatus(status);
        } else if (status.getType() == 3) {
            progressBar.setVisibility(View.GONE);
            textStatusView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
            showTextStatus(status.getTextStatus());
        }

        // Viewers are looked up by the status's seen-by list, then the count is set and
        // loadViewers keeps it live.
        viewers = ChatRepository.getInstance()
                .getSeenByDescending(status.getSeenBy());

        viewCountText.setText(viewers.size() + "");

        loadViewers(status);

        // Marks this status seen; when it is the last entry of statuses, the author's statuses are
        // all marked seen as well. Any exception here is ignored so display goes on.
        try {
            if (!status.isSeen()) {
                ChatRepository.getInstance().markStatusSeen(status.getStatusId());

                // With three unseen statuses the batch call runs only when the third is first
                // shown; if the last was already seen, it doesn't run again.
                if (status.getStatusId().equals(((Status) statuses.last()).getStatusId())) {
                    ChatRepository.getInstance().markStatusesAsSeen(uid);
                }
            }
        } catch (Exception e) {
            // Ignore
        }

        // For other people's statuses the seen count is sent once, guarded by isSeenCountSent;
        // both completion and error handlers are empty.
        boolean isOwn = status.getUserId().equals(CurrentUser.getCurrentUid());
        if (!isOwn && !status.isSeenCountSent()) {
            getDisposables().add(
                    statusRepository.markViewed(uid, status.getStatusId())
                            .subscribe(
                                    () -> onSeenCountSent(),
                                    e -> ignoreSeenCountError((Throwable) e)
                            )
            );
        }
    }

    /**
     * Applies a text status's background colour, optional font and text, then starts the progress
     * view's segment as the image and video paths do once ready.
     */
    private void showTextStatus(TextStatus textStatus) {
        try {
            String backgroundColor = textStatus.getBackgroundColor();
            // parseColor throws on an invalid colour string; the catch then sets black and skips
            // the font, text and progress call.
            contentLayout.setBackgroundColor(Color.parseColor(backgroundColor));

            String fontName = textStatus.getFontName();
            // The font is loaded from the assets fonts folder only when FontChecker reports it
            // available; otherwise the view keeps its current typeface.
            if (FontChecker.isFontAvailable(fontName)) {
                Typeface font = Typeface.createFromAsset(
                        getAssets(), "fonts/" + fontName);
                textStatusView.setTypeface(font);
            }

            textStatusView.setText(textStatus.getText());
            storiesProgress.startStory(currentIndex);
        } catch (Exception e) {
            contentLayout.setBackgroundColor(0xFF000000);
        }
    }

    /**
     * Loads a status image with Glide into statusImage and, once ready, hides the spinner and
     * starts the progress view's segment.
     */
    private void loadStatusImage(Status status) {
        // A downloaded local copy is preferred; without one the status content is loaded directly.
        String imagePath = status.getLocalPath() == null
                ? status.getContent()
                : status.getLocalPath();

        Glide.with(this)
                .load(imagePath)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                                                Object model, Target target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource,
                                                   Object model, Target target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // The index check guards the case where the status list has changed while
                        // the load ran; a failed load leaves the spinner and blurred placeholder
                        // showing.
                        if (isValidPosition(currentIndex)) {
                            getProgressBar(ViewStatusActivity.this).setVisibility(View.GONE);
                            storiesProgress.startStory(currentIndex);
                            getStatusImage(ViewStatusActivity.this)
                                    .setImageDrawable((Drawable) resource);
                        }
                        // Returning false lets Glide still set the drawable on the target itself.
                        return false;
                    }
                })
                .into(statusImage);
    }

    /**
     * For the "guddy" account, reads an optional ad entry for the status at currentIndex (the
     * first one, since this runs from onCreate) and sets up the ad button from its clickUrl and
     * btnName children.
     */
    private void loadAd() {
        // Other accounts never touch the database here, so adButton keeps its layout visibility.
        if (uid.equals("guddy")) {
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("status")
                    .child("guddy")
                    .child(((Status) statuses.get(currentIndex)).getStatusId())
                    .child("ad")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // When the snapshot does not exist the listener does nothing.
                            if (snapshot.exists()) {
                                String clickUrl = (String) snapshot
                                        .child("clickUrl")
                                        .getValue(String.class);
                                String buttonName = (String) snapshot
                                        .child("btnName")
                                        .getValue(String.class);
                                getAdButton(ViewStatusActivity.this).setVisibility(View.VISIBLE);
                                // An empty btnName keeps the button's existing text.
                                if (!buttonName.isEmpty()) {
                                    getAdButton(ViewStatusActivity.this).setText(buttonName);
                                }
                                // "NONE" hides the button again right after it was shown; any
                                // other value becomes the click target.
                                if (clickUrl.equals("NONE")) {
                                    getAdButton(ViewStatusActivity.this).setVisibility(View.GONE);
                                } else {
                                    getAdButton(ViewStatusActivity.this)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent browserIntent = new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(clickUrl));
                                                    Intent chooseIntent =
                                                            Intent.createChooser(browserIntent,
                                                            "Open with");
                                                    // The chooser starts only when some activity can
                                                    // handle the ACTION_VIEW intent, so an unhandled
                                                    // link just does nothing.
                                                    if (browserIntent.resolveActivity(
                                                            getPackageManager()) != null) {
                                                        startActivity(chooseIntent);
                                                    }
                                                }
                                            });
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Ignore
                        }
                    });
        }
    }

    /**
     * Plays a media status from its local file when that file still exists; a missing path or a
     * deleted file both lead to a new download.
     */
    private void showMediaStatus(Status status) {
        if (status.getLocalPath() == null) {
            downloadAndShowStatus(status);
        } else if (FileUtils.fileExists(status.getLocalPath())) {
            playVideo(status.getLocalPath());
        } else {
            downloadAndShowStatus(status);
        }
    }

    /**
     * Downloads the status content to its file from MediaFiles and plays it only if the same
     * status is still current; errors are ignored, which leaves the spinner and placeholder up.
     */
    private void downloadAndShowStatus(Status status) {
        File destination = MediaFiles.getStatusFile(
                status.getStatusId(), status.getType());

        getDisposables()
                .add(statusRepository.downloadStatus(
                                status.getStatusId(),
                                status.getContent(),
                                destination)
                        .subscribe(
                                path -> ViewStatusActivity.this.playIfCurrentStatus(status, (String) path),
                                e -> ViewStatusActivity.ignoreError((Throwable) e)
                        )
                );
    }

    private static void ignoreError(Throwable error) {
        // Ignore
    }

    /**
     * Guards against playing a finished download after the user has moved on: downloading index 0,
     * moving to index 1, then finishing compares different ids and plays nothing.
     */
    private void playIfCurrentStatus(Status status, String localPath) {
        boolean valid = isValidPosition(currentIndex);
        Status current = valid ? (Status) statuses.get(currentIndex) : null;
        boolean sameStatus = current != null &&
                status.getStatusId().equals(current.getStatusId());

        // All three checks must hold; a null path also leaves the placeholder showing.
        if (valid && sameStatus && localPath != null) {
            playVideo(localPath);
        }
    }

    /**
     * Sets the video source and the shared prepared and error listeners; playback itself starts in
     * onPrepared.
     */
    private void playVideo(String path) {
        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(path));
        videoView.setVisibility(View.VISIBLE);
        // The listeners are attached after setVideoURI on every call, because onNext(), onPrev() and
        // onDestroy clear them.
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnErrorListener(onErrorListener);
    }

    /**
     * Header avatar and name for the author: "guddy" gets a fixed icon, a verified badge and a
     * fixed name, while the signed-in user sees the my_status label.
     */
    private void bindUserInfo(User user) {
        if (user.getUid().equals("guddy")) {
            avatarView.setImageResource(R.drawable.ic_official_account);
        } else {
            Glide.with(ViewStatusActivity.this)
                    .load(user.getThumbImg())
                    .into(avatarView);
        }

        // The own-status check comes first, so the signed-in user is never shown with the badge.
        if (user.getUid().equals(CurrentUser.getCurrentUid())) {
            nameText.setText(getResources().getString(R.string.my_status));
        } else if (user.getUid().equals("guddy")) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    nameText.getContext().getDrawable(R.drawable.ic_verified), null);
            nameText.setText("Example Team");
        } else {
            nameText.setText(user.getProperUserName());
        }
    }

    /**
     * The relative time text comes from DateUtils for each shown status.
     */
    private void setTimeText(long timestamp) {
        timeText.setText(DateUtils.formatStatusTime(timestamp));
    }

    /**
     * Stamps the pause time, pauses the progress view and pauses a playing video of type 2;
     * it reads statuses.get(currentIndex) only when that index is valid.
     */
    private void pauseStory() {
        pauseTimeMillis = System.currentTimeMillis();
        storiesProgress.pause();

        if (isValidPosition(currentIndex)
                && ((Status) statuses.get(currentIndex)).getType() == 2
                && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Restarts a paused type 2 video, resumes the progress view, and reports whether the
     * pause lasted longer than resumeThresholdMillis.
     */
    private boolean resumeStory() {
        long now = System.currentTimeMillis();

        if (isValidPosition(currentIndex)
                && ((Status) statuses.get(currentIndex)).getType() == 2
                && !videoView.isPlaying()) {
            videoView.start();
        }

        storiesProgress.resume();
        // With a 500 ms threshold a 200 ms tap returns false and an 800 ms hold returns true;
        // onTouchStory returns this value, so a hold consumes the release and the tap zone's click
        // doesn't fire.
        return (resumeThresholdMillis < (now - pauseTimeMillis));
    }

    /**
     * Press pauses the story, release resumes it and decides through resumeStory whether the tap
     * still counts as a click; other actions pass through.
     */
    private boolean onTouchStory(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // With a sheet expanded the press doesn't pause, since the sheet callbacks already own
            // pause and resume.
            if (!isViewersSheetExpanded() && !isReplySheetExpanded()) {
                pauseStory();
            }
            return false;
        } else if (action == MotionEvent.ACTION_UP) {
            // The release always resumes, whatever the sheet state.
            return resumeStory();
        }
        return false;
    }

    /**
     * Creates the prepared and error listeners once, so playVideo can reattach the same instances
     * for every clip.
     */
    private void setupMediaPlayer() {
        onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ready playback only takes over when currentIndex is still valid: it hides the
                // image and spinner, starts the progress view's segment and the video.
                if (ViewStatusActivity.isValidPositionFor(
                        ViewStatusActivity.this, currentIndex)) {
                    getStatusImage(ViewStatusActivity.this).setVisibility(View.GONE);
                    getProgressBar(ViewStatusActivity.this).setVisibility(View.GONE);
                    storiesProgress.startStory(currentIndex);
                    getVideoView(ViewStatusActivity.this).start();
                }
            }
        };

        onErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(ViewStatusActivity.this,
                        R.string.error_in_playing,
                        Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so the player doesn't go on to its
                // completion callback.
                return true;
            }
        };
    }

    private static void onSeenCountSent() {
        // Ignore
    }

    private static void ignoreViewersError(Throwable error) {
        // Ignore
    }

    private static void ignoreSeenCountError(Throwable error) {
        // Ignore
    }

    @Override
    public boolean isOnlineStatusEnabled() {
        return false;
    }

    @Override
    public void onComplete() {
        // Ignore
    }

    /**
     * Follows the pull-back drag: below 0.20 the content fades and slides with the finger, at 0.20
     * or more it animates out and the activity finishes 200 ms later.
     */
    @Override
    public void onPull(float progress) {
        swipeProgress = progress;

        // The progress is stored before the early return so onPullCancel() always sees the latest value, even
        // while a sheet is open or the exit has started.
        if (finishing || isViewersSheetExpanded() || isReplySheetExpanded()) {
            return;
        }

        int height = contentLayout.getHeight();
        // On a 2000 px tall layout, progress 0.1 gives alpha 0.9 and a 200 px downward offset.
        float scale = 1 - progress;
        float offset = height * progress;

        // At 0.20 or beyond the content slides a full height down and fades to 0 over 200 ms.
        if (progress >= 0.20) {
            contentLayout.animate()
                    .translationY(height)
                    .setDuration(200)
                    .start();
            contentLayout.animate()
                    .alpha(0)
                    .setDuration(200)
                    .start();
            // Set before the delayed finish so further drag events return early instead of
            // starting another exit.
            finishing = true;
            // The 200 ms delay matches the exit animations, so finish runs when they end.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            // Zero duration makes the content track the finger directly.
            contentLayout.animate()
                    .alpha(scale)
                    .setDuration(0)
                    .start();
            contentLayout.animate()
                    .translationY(offset)
                    .setDuration(0)
                    .start();
        }
    }

    @Override
    public void onPullComplete() {
        finish();
    }

    /**
     * On release, a drag that stayed at or below 0.20 animates back to full opacity and position
     * over 200 ms; playback resumes in every case.
     */
    @Override
    public void onPullCancel() {
        if (swipeProgress <= 0.20) {
            contentLayout.animate().translationY(0).setDuration(200).start();
            contentLayout.animate().alpha(1).setDuration(200).start();
        }

        // resumeStory's return value is not used here.
        resumeStory();
    }

    /**
     * Clears the exit flag set by onPull().
     */
    @Override
    public void onPullStart() {
        finishing = false;
    }

    /**
     * Moves to the next status if there is one; the old video is stopped and its listeners cleared
     * first, so a late prepare or error from the old clip can't act on the new one.
     */
    @Override
    public void onNext() {
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        // With 3 statuses and currentIndex 2 the next index 3 fails the check and nothing changes.
        if (currentIndex + 1 >= 0 && currentIndex + 1 < statuses.size()) {
            currentIndex++;
            try {
                showStatus((Status) statuses.get(currentIndex));
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Moves back one status with the same video cleanup as onNext(); at index 0 the check on -1 fails
     * and it stays.
     */
    @Override
    public void onPrev() {
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        // Unlike onNext(), exceptions from showStatus are not caught here.
        if (currentIndex - 1 >= 0 && currentIndex - 1 < statuses.size()) {
            currentIndex--;
            showStatus((Status) statuses.get(currentIndex));
        }
    }

    /**
     * Lifts the reply sheet above the keyboard and the input row while the keyboard shows, and
     * hides the viewers divider meanwhile.
     */
    @Override
    public void onKeyboardHeightChanged(int height,
                                        int insetsConsumed) {
        if (height > 0) {
            viewersDivider.setVisibility(View.GONE);
            // With an 800 px keyboard, a measured input row of 150 and 20dp converting to 55 px,
            // the sheet moves to -1005.
            float margin = DimensionUtils.dpToPx(
                    20f, this);
            replySheet.animate()
                    .translationY(-height - measuredHeight - margin)
                    .start();
        } else {
            // A height of 0 or less means the keyboard closed, so the sheet goes back to its
            // resting place.
            viewersDivider.setVisibility(View.VISIBLE);
            replySheet.animate().translationY(0f).start();
        }
    }

    /**
     * Stops playback and clears the listeners, destroys the progress view and closes the
     * keyboard tracker.
     */
    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
            storiesProgress.destroy();
            keyboardHeightProvider.close();
        }
        super.onDestroy();
    }

    /**
     * Visibility tracking is registered here and removed in onStop, so it only runs while the
     * screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        KeyboardVisibilityEvent.register(this,
                isOpen -> onKeyboardVisibilityChanged(isOpen));
    }

    /**
     * The open state is not used; every change just reapplies the system bar setup.
     */
    private void onKeyboardVisibilityChanged(boolean isOpen) {
        lifecycleHelper.apply();
    }

    /**
     * Pairs with the register call in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        KeyboardVisibilityEvent.unregister();
    }

    /**
     * The tracker reports heights to this activity only while it is resumed; onPause detaches it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        keyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    /**
     * Detaching prevents height callbacks from moving views while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        keyboardHeightProvider.setKeyboardHeightObserver(null);
    }

    /**
     * Back closes the attachment panel first; only a second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (attachmentView.isOpen()) {
            attachmentView.hide(emojiButton);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the media picker limited to the listed video and image formats; request code 4815
     * routes its result to the first branch of onActivityResult.
     */
    private void openMediaPicker() {
        Matisse.from(this)
                .choose(MimeType.of(
                        MimeType.MP4,
                        MimeType.THREEGPP,
                        MimeType.THREEGPP2,
                        MimeType.JPEG,
                        MimeType.BMP,
                        MimeType.PNG,
                        MimeType.GIF))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(4815);
    }

    /**
     * Request code 4659 leads to the branch that sends the captured video or media.
     */
    private void openCamera() {
        startActivityForResult(new Intent(this,
                CameraActivity.class), 4659);
    }

    /**
     * System audio picker; request code 159 leads to the audio branch of onActivityResult.
     */
    private void openAudioPicker() {
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
                159);
    }

    /**
     * Opens the file picker and vets the chosen file before sending it as a local file.
     */
    private void openFilePicker() {
        StorageChooser filePicker = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .setType(StorageChooser.FILE_PICKER)
                .disableMultiSelect()
                .build();

        filePicker.show();
        filePicker.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String filePath) {
                File file = new File(filePath);
                // Size in whole kilobytes, rounded down: 2,500,000 bytes gives 2441.
                String sizeStr = String.valueOf(file.length() / 1024);
                int sizeKb = Integer.parseInt(sizeStr);

                String extension = FileUtils2.getFileExtension(filePath);

                // Size is checked before type, so an oversized file gets the size toast even if
                // its extension is not supported.
                if (sizeKb > ChatActivity.MAX_FILE_SIZE) {
                    Toast.makeText(ViewStatusActivity.this,
                            R.string.file_size_bigger_than_allowed,
                            Toast.LENGTH_SHORT).show();
                } else if (!SupportedFiles.isSupported(extension)) {
                    Toast.makeText(ViewStatusActivity.this,
                            R.string.this_file_is_not_supported,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The builder reads a Uri on scoped storage, as the other pickers' branches pass.
                    sendLocalFileFor(ViewStatusActivity.this, DeviceUtils.isScopedStorage()
                            ? Uri.fromFile(file).toString() : filePath);
                }
            }
        });
    }

    /**
     * Request code 7125 leads to the branch that sends the picked place.
     */
    private void openPlacePicker() {
        startActivityForResult(new Intent(this,
                PlacesPickerActivity.class), 7125);
    }

    /**
     * Contact picker themed with the primary colour; request code 5491 starts the two-step contact
     * flow.
     */
    private void openContactPicker() {
        MultiContactPicker.Builder contactPicker =
                new MultiContactPicker.Builder(this);
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        contactPicker.bubbleColor(color).handleColor(color).showPickerForResult(5491);
    }

    /**
     * Sends whatever each picker returned as a reply to the current status; -1 is
     * Activity.RESULT_OK, and the camera branch instead looks at its own result codes.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Media picker results arrive as Uris on scoped storage and as file paths otherwise.
        if (requestCode == 4815 && resultCode == -1) {
            // Scoped storage: an empty selection does nothing, and the Uris are converted to
            // strings before sending.
            if (DeviceUtils.isScopedStorage()) {
                List uriList = Matisse.obtainResult(data);
                if (uriList.isEmpty()) {
                    return;
                }

                List imagePaths =
                        UriUtils.toStringList(uriList);

                // The first item alone decides the message type, so a mix of image first, then
                // video is all sent through sendImagesMessage.
                boolean isImage = MediaTypeHelper.INSTANCE.isImage(this, (Uri) uriList.get(0));

                if (isImage) {
                    sendImagesMessage(imagePaths);
                } else {
                    sendMultipleFiles(imagePaths);
                }
            } else {
                List imagePaths = Matisse.obtainPathResult(data);
                boolean hasInvalid = false;

                // Legacy storage: one missing path aborts the whole batch with an error toast, so
                // nothing is sent.
                for (int i = 0; i < imagePaths.size(); i++) {
                    String path = (String) imagePaths.get(i);
                    if (!FileUtils.fileExists(path)) {
                        hasInvalid = true;
                        break;
                    }
                }

                if (hasInvalid) {
                    Toast.makeText(this,
                            R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Again the first path decides whether the batch goes out as files or as images.
                if (FileUtils.isVideo(
                        (String) imagePaths.get(0))) {
                    sendMultipleFiles(imagePaths);
                } else {
                    sendImagesMessage(imagePaths);
                }
            }
        } else if (requestCode == 159 && resultCode == -1) {
            // A Uri that MediaPathUtils can't resolve gets the unsupported-audio toast and nothing
            // is sent.
            Uri uri = data.getData();
            String[] pathAndName = MediaPathUtils.getPathAndName(this, uri);

            if (pathAndName == null) {
                Toast.makeText(this,
                        R.string.this_audio_file_is_not_supported,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Scoped storage sends the Uri string and otherwise the resolved path; the second
            // element of pathAndName is passed on in both cases.
            if (DeviceUtils.isScopedStorage()) {
                sendAudioMessage(uri.toString(), pathAndName[1]);
            } else {
                sendAudioMessage(pathAndName[0], pathAndName[1]);
            }
        } else if (requestCode == 4659 && resultCode != 103) {
            if (resultCode == 101) {
                sendVideoMessage(data.getStringExtra("path_result"), true);
            } else if (resultCode == 102) {
                sendMediaMessage(data.getStringExtra("path_result"), true);
            }
        } else if (requestCode == 5491 && resultCode == -1) {
            // Picked contacts are mapped and passed to SelectContactNumbersActivity, whose result
            // (5517) is the list that is finally sent.
            List contacts = ContactsHelper.mapContactResults(
                    MultiContactPicker.obtainResult(data));
            Intent intent = new Intent(this, SelectContactNumbersActivity.class);
            intent.putParcelableArrayListExtra("contactList", (ArrayList) contacts);
            // The numbers screen returns under 5517, handled by the next branch.
            startActivityForResult(intent, 5517);
        } else if (requestCode == 5517 && resultCode == -1) {
            // The list comes back under the same "contactList" key it was sent with.
            ArrayList selectedContacts = (ArrayList) data.getParcelableArrayListExtra("contactList");
            sendContactsMessage(selectedContacts);
        } else if (requestCode == 7125 && resultCode == -1) {
            Place place = data.getParcelableExtra("place");
            sendLocation(place);
        }
    }

    /**
     * Sends every path as its own message quoting the current status; the sent toast and sheet
     * reset run once after the loop, even when no message was built.
     */
    private void sendImagesMessage(List imagePaths) {
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = (String) imagePaths.get(i);
            Message message = new MessageBuilder.OutgoingMessageBuilder(owner,
                    2)
                    .setQuotedMessage(buildCurrentMessage())
                    .setPath(path)
                    .setCompressed(false)
                    .buildMessage();

            if (message != null) {
                ServiceLauncher.sendNetworkRequest(
                        this,
                        message.getMessageId(),
                        message.getChatId());
            }
        }
        // Runs once for the whole batch, unlike sendMultipleFiles.
        onMessageSent();
    }

    /**
     * Sends a video, compressed when asked; nothing happens and no toast appears if the builder
     * returns null.
     */
    private void sendVideoMessage(String path, boolean compress) {
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner, 2)
                .setQuotedMessage(buildCurrentMessage())
                .setPath(path)
                .setCompressed(compress)
                .buildMessage();

        if (message != null) {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            onMessageSent();
        }
    }

    /**
     * One message per path, each quoting the current status and built with this activity as
     * context.
     */
    private void sendMultipleFiles(List paths) {
        for (int i = 0; i < paths.size(); i++) {
            String path = (String) paths.get(i);
            Message message = new MessageBuilder.OutgoingMessageBuilder(owner,
                    5)
                    .setQuotedMessage(buildCurrentMessage())
                    .setPath(path)
                    .setContext(this)
                    .buildMessage();

            if (message != null) {
                ServiceLauncher.sendNetworkRequest(
                        this,
                        message.getMessageId(),
                        message.getChatId());
                // Inside the loop, so a batch of three shows three sent toasts.
                onMessageSent();
            }
        }
    }

    /**
     * Sends a file chosen in the file picker after its size and extension checks.
     */
    private void sendLocalFile(String path) {
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner,
                13)
                .setQuotedMessage(buildCurrentMessage())
                .setPath(path)
                .buildMessage();

        if (message != null) {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            onMessageSent();
        }
    }

    /**
     * Audio picked from storage; the second argument goes into setFileName.
     */
    private void sendAudioMessage(String path, String duration) {
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner, 9)
                .setQuotedMessage(buildCurrentMessage())
                .setPath(path)
                .setFileName(duration)
                .buildMessage();

        // The only send path that tells the user when building the message failed.
        if (message == null) {
            Toast.makeText(this,
                    R.string.send_failed,
                    Toast.LENGTH_SHORT).show();
        } else {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            onMessageSent();
        }
    }

    /**
     * Sends the recorded voice note with its formatted duration as file name.
     */
    private void sendVoiceMessage(String path, String duration) {
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner, 11)
                .setQuotedMessage(buildCurrentMessage())
                .setPath(path)
                .setFileName(duration)
                .buildMessage();

        if (message != null) {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            onMessageSent();
        }
    }

    /**
     * The builder returns a list of messages for the selected contacts, and each non-null one is
     * sent and confirmed separately.
     */
    private void sendContactsMessage(List contacts) {
        List messages = new MessageBuilder
                .OutgoingMessageBuilder(owner, 16)
                .setQuotedMessage(buildCurrentMessage())
                .setRecipients(contacts)
                .buildForwardMessages();

        // A null list sends nothing and shows no toast.
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                Message message = (Message) messages.get(i);
                if (message != null) {
                    ServiceLauncher.sendNetworkRequest(
                            this,
                            message.getMessageId(),
                            message.getChatId());
                    onMessageSent();
                }
            }
        }
    }

    /**
     * Handles the camera's 102 result; same flow as sendMultipleFiles for one path, with an added
     * compression flag.
     */
    private void sendMediaMessage(String path, boolean compress) {
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner, 5)
                .setQuotedMessage(buildCurrentMessage())
                .setCompressed(compress)
                .setPath(path)
                .setContext(this)
                .buildMessage();

        if (message != null) {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            onMessageSent();
        }
    }

    /**
     * Sends the place returned by the place picker.
     */
    private void sendLocation(Place place) {
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner, 18)
                .setQuotedMessage(buildCurrentMessage())
                .setPlace(place)
                .buildMessage();

        if (message != null) {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            onMessageSent();
        }
    }

    /**
     * Sends the typed reply: blank text is ignored, too many bytes are rejected with a toast, and
     * a successful send clears the field.
     */
    private void sendTextMessage(String text) {
        if (text.trim().isEmpty()) {
            return;
        }

        // The limit counts encoded bytes, not characters, so text with emoji reaches it sooner; an
        // emoji of 4 bytes counts 4 towards ContentLimits.MAX_TEXT_BYTES.
        if (text.getBytes().length > ContentLimits.MAX_TEXT_BYTES) {
            Toast.makeText(this,
                    R.string.cant_send_more_than_max_characters,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Dismisses the emoji popup before the message is built.
        emojiPopup.dismiss();
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner, 1)
                .setQuotedMessage(buildCurrentMessage())
                .setCaption(text)
                .buildMessage();

        if (message != null) {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            // Clearing the field fires the text watcher, which puts the record button back into
            // record mode.
            messageInput.setText("");
            onMessageSent();
        }
    }

    private void sendStickerMessage(String path) {
        Message message = new MessageBuilder.OutgoingMessageBuilder(owner, 33)
                .setQuotedMessage(buildCurrentMessage())
                .setPath(path)
                .buildMessage();

        if (message != null) {
            ServiceLauncher.sendNetworkRequest(
                    this,
                    message.getMessageId(),
                    message.getChatId());
            onMessageSent();
        }
    }

    /**
     * Common ending of every successful send: a sent toast, the keyboard hidden, then the reply sheet
     * collapsed (state 4) and the emoji popup dismissed.
     */
    private void onMessageSent() {
        Toast.makeText(this,
                R.string.sent,
                Toast.LENGTH_SHORT).show();
        KeyboardUtils.hideKeyboard(this, messageInput);
        replyBehavior.setState(4);
        emojiPopup.dismiss();
    }

    /**
     * Turns the status on screen into the message quoted by every reply.
     */
    private Message buildCurrentMessage() {
        // With no valid status the replies are built with a null quote.
        if (!isValidPosition(currentIndex)) {
            return null;
        }

        Status status = (Status) statuses.get(currentIndex);
        // Status.statusToMessage also receives the author's uid.
        return Status.statusToMessage(status, uid);
    }

    /**
     * Creates a new file for the voice note and builds the recorder from the configured audio
     * source.
     */
    private void startRecording() {
        tempFile = MediaFiles.createFile(11);

        // The recorder is stored in the field, so stopRecording can reach it later even if the
        // delayed start has not run yet.
        recorder = OmRecorder.wav(
                new PullTransport.Default(RecordingSettings.audioSource(), new PullTransport.OnAudioChunkPulledListener() {
                    @Override
                    public void onAudioChunkPulled(AudioChunk total) {
                    }
                }),
                tempFile);

        // Start shortly after the record button animation begins
        final Recorder started = recorder;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recorder == started) {
                    started.startRecording();
                }
            }
        }, 575);
    }

    /**
     * Focus is requested 100 ms later, after the input row's visibility change from the record
     * callbacks.
     */
    private void focusMessageInputDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMessageInput(ViewStatusActivity.this).requestFocus();
            }
        }, 100);
    }

    /**
     * Swaps between the recording strip and the text row; the text row is made INVISIBLE rather
     * than GONE, so it keeps its space in the layout.
     */
    private void setInputVisible(boolean visible) {
        if (visible) {
            recordView.setVisibility(View.GONE);
            inputContainer.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.VISIBLE);
            // Keeping the row's space also keeps the measured height that onKeyboardHeightChanged
            // relies on.
            inputContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With text the button goes to state 2 and stops listening for record gestures, so a tap sends
     * text; without text it returns to state 1 and records again.
     */
    private void setRecordMode(boolean hasText) {
        if (hasText) {
            recordButton.goToState(2);
            recordButton.setListenForRecord(false);
        } else {
            recordButton.goToState(1);
            recordButton.setListenForRecord(true);
        }
    }

    // Accessors used by the anonymous listeners

    static ImageView getExpandArrow(ViewStatusActivity a) {
        return a.expandArrow;
    }

    static LinearLayout getReplySheet(ViewStatusActivity a) {
        return a.replySheet;
    }

    static AXEmojiPopup getEmojiPopup(ViewStatusActivity a) {
        return a.emojiPopup;
    }

    static AXEmojiEditText getMessageInput(ViewStatusActivity a) {
        return a.messageInput;
    }

    static Button getAdButton(ViewStatusActivity a) {
        return a.adButton;
    }

    static ImageView getStatusImage(ViewStatusActivity a) {
        return a.statusImage;
    }

    static ImageView getAttachButton(ViewStatusActivity a) {
        return a.attachButton;
    }

    static ProgressBar getProgressBar(ViewStatusActivity a) {
        return a.progressBar;
    }

    static ImageView getCollapseArrow(ViewStatusActivity a) {
        return a.collapseArrow;
    }

    static View getReplyHeaderDivider(ViewStatusActivity a) {
        return a.replyHeaderDivider;
    }

    static RecyclerView getViewersRecycler(ViewStatusActivity a) {
        return a.viewersRecycler;
    }

    static LinearLayout getInputContainer(ViewStatusActivity a) {
        return a.inputContainer;
    }

    static VideoView getVideoView(ViewStatusActivity a) {
        return a.videoView;
    }

    /**
     * Read when the reply sheet expands, so it uses the latest value stored by applyTopInsets.
     */
    static int getBottomInset(ViewStatusActivity a) {
        return a.bottomInset;
    }

    static View getViewersDivider(ViewStatusActivity a) {
        return a.viewersDivider;
    }

    static void focusMessageInputFor(ViewStatusActivity a) {
        a.focusMessageInputDelayed();
    }

    static void handleRecordingFor(ViewStatusActivity a, boolean canceled, long duration) {
        a.stopRecording(canceled, duration);
    }

    static void startRecordingFor(ViewStatusActivity a) {
        a.startRecording();
    }

    static void sendTextMessageFor(ViewStatusActivity a, String text) {
        a.sendTextMessage(text);
    }

    static void sendLocalFileFor(ViewStatusActivity a, String path) {
        a.sendLocalFile(path);
    }

    /**
     * The sheet callbacks ignore this result; only onTouchStory uses it to consume a long press.
     */
    static boolean resumeStoryFor(ViewStatusActivity a) {
        return a.resumeStory();
    }

    static void pauseStoryFor(ViewStatusActivity a) {
        a.pauseStory();
    }

    static void setInputVisibleFor(ViewStatusActivity a, boolean visible) {
        a.setInputVisible(visible);
    }

    /**
     * Lets the media player callback check the index from its own anonymous class.
     */
    static boolean isValidPositionFor(ViewStatusActivity a, int index) {
        return a.isValidPosition(index);
    }

    static View getSheetHeader(ViewStatusActivity a) {
        return a.sheetHeader;
    }
}
