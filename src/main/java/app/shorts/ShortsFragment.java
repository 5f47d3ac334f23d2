/*
 * Plays a vertically paged feed of short videos in a ViewPager2, using one shared ExoPlayer and
 * StyledPlayerView that is moved into whichever page becomes current. onCreateView wires
 * everything up: it reads remote ad settings, deep-link extras and the profile, builds the player,
 * and registers a page callback. That callback records watch time for the page being left, calls
 * playVideoAt for the new page, and appends items from the getRecommendations cloud function at
 * the end of the list. playVideoAt loads the URL, runs a 100 ms ticker that updates progress and
 * steers quiz videos by seeking, and listens for state, error and play changes. Interstitial ads
 * follow a chain of CountDownTimers whose remaining time survives pause and resume, and the quiz
 * option listeners share quizTimeMin, quizTimeMax and the two done flags with the ticker.
 */
package app.shorts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.comments.AmazonLinkHelper;
import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.CommentSheet;
import com.devlomi.fireapp.comments.LogInActivity;
import com.devlomi.fireapp.comments.MediaItem2;
import com.devlomi.fireapp.comments.MyReceiver;
import app.media.NetworkUtils;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.devlomi.fireapp.cck.activity.UserActivity;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.cards.CardsFragment;
import app.video2.UserProfileReferences;
import app.video2.VideoInfo;
import video.download.DownloadManager;
import video.download.VideoCacheManager;
import tracking.ShortsTracker;

/**
 * Serves as the PostListener for page holders, and is handed to the hosting MainActivity through
 * setShortsFragment or to UserActivity as its session in onCreateView.
 */
public class ShortsFragment extends Fragment implements PostViewHolder.PostListener {

    /**
     * Database node whose three values onCreateView copies into AppUtils static fields, as they
     * stand, each time it reports data.
     */
    DatabaseReference awsCookieRef;
    public ViewPager2 viewPager;
    String logTag = "secondFragment";

    String viewPagerTag = "shorts_pos_viewpager";
    /**
     * Maps a page index to the FrameLayout that receives playerView. It is created in onCreateView
     * before any early return, so onDestroy can always clear it.
     */
    SparseArray frameLayouts;

    /**
     * Maps a page index to the thumbnail ImageView. playVideoAt raises it above the player on each
     * page switch, and STATE_READY later brings playerView forward again.
     */
    SparseArray imageViews;
    /**
     * Feed list shared with the adapter. fetchRecommendations appends to it in place, so the list
     * passed in must accept additions.
     */
    public List<MediaItem2> videos;
    List<MediaItem2> videoItems;
    public RecyclerView.Adapter pagerAdapter;
    int startPosition;
    /**
     * Page whose video is loaded in player. The page callback compares it with getCurrentItem to
     * ignore repeated calls for the same page and to charge watch time to the page being left.
     */
    int playingPosition = 0;
    public ExoPlayer player;
    StyledPlayerView playerView;
    ImageView closeButton;
    ProgressBar progressBar;

    /**
     * Ticker built in playVideoAt for the progress bar and for quiz seeking. It is cancelled at
     * every page switch and in onPause; onResume and onReopen start it again.
     */
    CountDownTimer progressTimer;
    /** Listener playVideoAt put on player; the next call removes it before adding its own. */
    Player.Listener playerListener;
    Handler enableHandler;
    /**
     * Together with a nonzero startPosition, this makes onCreateView scroll to that page once the
     * adapter is set.
     */
    boolean hasStartPosition;

    long videoDuration;
    boolean isPlayerAttached = false;
    boolean reachedEnd = false;

    UserProfileReferences videoStats;
    MainActivity mainActivity;
    /** Set once the first video this fragment plays has started and MainActivity was told. */
    boolean firstShortPlayed;
    DatabaseReference videosRef;
    DatabaseReference viewsRef;
    /**
     * Created and shown by callers before createShareLink runs; that method only changes its
     * message and cancels it.
     */
    ProgressDialog shareDialog;
    Snackbar snackbar;
    View profileDialogView;
    AlertDialog logoutDialog;
    CommentSheet commentsDialog = new CommentSheet();

    ProgressDialog loadingDialog;

    /**
     * Static, so these outlive this instance. onCreateView fills them from the intent extras and
     * sets them to null when an extra is absent or empty.
     */
    public static String pendingCommentId;
    public static String pendingParentCommentId;

    public static String pendingVideoId;
    public static String pendingVideoType;
    /**
     * Comes from AppUtils.currentVideoId or the videoId extra, and is normalized to an empty
     * string before the player is built.
     */
    String pinnedVideoId = "";
    boolean isSingleVideo, fromUserProfile;
    boolean finishOnClose;

    /**
     * Milliseconds left on the current ad countdown, updated once per second by each timer's
     * onTick. onPause drops the timer but keeps this value, so startAdTimer and onResume continue
     * from it. For example, a 60000 countdown paused after about 25 s resumes at about 35000.
     */
    private long remainingTime;
    private CountDownTimer adTimer = null;

    AdManagerInterstitialAd interstitialAd = null;
    String adUnitId;
    /**
     * Remote ad delays read through parseDurationMillis. The first applies to the first countdown
     * after the settings arrive; the second applies after each ad is dismissed or fails.
     */
    long firstLoadTime, secondaryLoadTime;

    /**
     * Start time of the playing interval that is currently open, or 0 when none is open.
     */
    long pauseStartTime;

    /**
     * Milliseconds actually played on the current page, summed from play and stop intervals and
     * handed to viewsRef when the page changes.
     */
    long accumulatedWatchTime = 0;

    /**
     * Read from preferences in onCreateView. When the stored value is 0, only the preference is
     * set to the current time; this field stays 0 for the rest of the run.
     */
    long userJoinedAt;

    /**
     * Receives the next pages' media in preloadNextVideos and is cleared in onDestroy.
     */
    DownloadManager preloader = new DownloadManager();

    CardsFragment shortsListener;

    /**
     * Created on the first "Source error" and never reset here, so it also acts as the marker for
     * that retry.
     */
    Handler retryHandler = null;

    ShortsTracker shortsTracker = new ShortsTracker();

    /** Used by the top-level quiz option listeners against double taps. */
    ClickGuard clickGuard = new ClickGuard();


    /**
     * Seek times parsed from the two quiz options, ordered so that Min holds the smaller one.
     */
    long quizTimeMin,quizTimeMax;
    /**
     * quizLowDone becomes true once option A is answered and is reset by setupQuizOverlay.
     * quizHighDone becomes true once option B is answered. The ticker in playVideoAt reads both.
     * setupQuizOverlay resets quizHighDone too, so each quiz video starts with neither answered.
     */
    boolean quizHighDone;
    boolean quizLowDone;

    /**
     * Text after the last dot of each option string, later parsed as a long seek time.
     */
    String optionAKey,optionBKey;

    /**
     * Blocks overlapping fetchRecommendations calls; it is cleared on both success and failure.
     */
    boolean loadingRecommendations;

    /**
     * Set by a delayed post in playVideoAt. STATE_BUFFERING reveals the page ProgressBar only when
     * this is true.
     */
    boolean isPlaybackReady;

    CircleImageView profileImage;
    /**
     * Profile node and live listener of the last updateProfileHeader call; the next call and
     * onDestroy remove the listener.
     */
    DatabaseReference profileListenerRef;
    ValueEventListener profileListener;

    /**
     * True while a playing interval is open and still to be added to accumulatedWatchTime.
     */
    boolean isWatchTimeRunning;

    String label;




    /**
     * Shows a default icon when FirebaseAuth's d() is null. Otherwise it listens on the
     * userprofile node, narrowed by H with the uid from h(), and fills both the header image and a
     * freshly inflated profileDialogView, which showLogoutDialog later displays. The click
     * listener is reattached on every call and checks d() again at click time.
     */
    public void updateProfileHeader() {

        // The header follows one profile at a time: the listener of the previous call goes first.
        if (profileListener != null) {
            profileListenerRef.removeEventListener(profileListener);
        }
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {

            profileImage.setImageResource(R.drawable.ic_person_black_24dp);

        } else {

            DatabaseReference profileRef = FirebaseDatabase.getInstance().getReference().child("userprofile");
            String uid = FirebaseAuth.getInstance().getUid();
            // Throws at once if h() gives null even though d() was not null, so a null uid is
            // never passed into the path.
            Objects.requireNonNull(uid);
            profileListenerRef = profileRef.child(uid);
            profileListener = profileListenerRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot snapshot) {

                    Context context = getContext();
                    // The answer arrives asynchronously and the fragment may be detached by then;
                    // getLayoutInflater and Glide both need a context.
                    if (context == null) return;

                    if (snapshot.exists()) {

                        // Inflated anew on every data callback. A logoutDialog already built keeps
                        // the view it was built with.
                        profileDialogView = getLayoutInflater().inflate(R.layout.activity_main_dialog, null);

                        if (snapshot.child("uimage").exists()) {

                            String loadUrl = snapshot.child("uimage").getValue().toString();
                            Glide.with(context)
                                    .load(Uri.parse(loadUrl))
                                    .into(profileImage);

                            ImageView imageView = profileDialogView.findViewById(R.id.imgview);
                            Glide.with(context)
                                    .load(Uri.parse(loadUrl))
                                    .into(imageView);
                        }

                        // The name is applied only when the child exists and its value is
                        // non-null.
                        if (snapshot.child("uname").exists() && snapshot.child("uname").getValue() != null) {
                            String name = snapshot.child("uname").getValue().toString();

                            TextView nameTextView = profileDialogView.findViewById(R.id.txtname);
                            nameTextView.setText(name);
                        }

                        ImageView checkIcon = profileDialogView.findViewById(R.id.checkmark);
                        // The vip value must read exactly "true" as text. Anything else, or a
                        // missing child, leaves the checkmark as the layout defines it.
                        if (snapshot.child("vip").exists() && snapshot.child("vip").getValue().toString().equals("true")) {
                            checkIcon.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {}
            });
        }

        profileImage.setOnClickListener(v -> {

            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                showLoginPrompt(getContext());
            } else {
                showLogoutDialog();
            }
        });
    }

    /**
     * Returns at once until updateProfileHeader has produced profileDialogView. The first call
     * builds logoutDialog around that view and caches it; later calls only show it again.
     */
    private void showLogoutDialog(){

        if (profileDialogView == null) return;

        if (logoutDialog != null) {
            logoutDialog.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AccountDialogTheme);

        builder.setView(profileDialogView);

        Button logout = profileDialogView.findViewById(R.id.btnlogout);

        builder.setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss());

        logoutDialog = builder.create();
        logoutDialog.setCanceledOnTouchOutside(true);
        logoutDialog.show();

        logout.setOnClickListener(v -> {

            // Confirmation step. "No" is the positive button and "Log Out" the negative one, which
            // is tinted red once the dialog shows.
            AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);

            logoutBuilder.setTitle("Are you sure to Log Out?");

            // Inside these two lambdas, logoutDialog is the field, because the local declared
            // below is not yet in scope. Both choices therefore also close the profile dialog.
            logoutBuilder.setPositiveButton("No", (dialog, which) -> {
                dialog.dismiss();
                logoutDialog.dismiss();
            });

            logoutBuilder.setNegativeButton("Log Out", (dialog, which) -> {
                // Calling updateProfileHeader after l() rebuilds the header from whatever d()
                // returns now.
                FirebaseAuth.getInstance().signOut();
                dialog.dismiss();
                logoutDialog.dismiss();
                updateProfileHeader(); // refresh UI
            });

            // From here on this local shadows the field, so the show listener below tints the
            // confirmation dialog's button.
            AlertDialog logoutDialog = logoutBuilder.create();

            logoutDialog.setOnShowListener(d -> logoutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED));

            logoutDialog.setCanceledOnTouchOutside(true);
            logoutDialog.show();
        });
    }

    /**
     * Runs Glide's d(context).b() on a new thread, and skips the work if the fragment has no
     * context by the time the thread runs. onStop and onDestroy call it only when isSingleVideo is
     * false.
     */
    public void clearGlideDiskCache(){

        new Thread(() -> {
            Context context = getContext();
            if (context == null) return;
            Glide.get(context).clearDiskCache();
        }).start();
    }

    /**
     * Static, so callers need only a context. Back presses cannot cancel the dialog; it closes
     * only through its buttons, and LogIn starts LogInActivity from the given context.
     */
    static void showLoginPrompt(Context context)
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.QuizAlertDialog);

        String msg = "If you want to use this feature then kindly Login." ;
        String title = "Please Login";

        builder.setMessage(msg).setTitle("Please Login")
                .setCancelable(false)
                .setPositiveButton("LogIn",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intent = new Intent(context, LogInActivity.class);
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton("No Thanks",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);
        alertDialog.show();
    }

    /**
     * Does nothing while an ad is already held or the fragment is detached. Any outcome other than
     * a successful show clears interstitialAd and starts a fresh secondaryLoadTime countdown whose
     * onFinish calls this method again. That outcome can be a dismissal, a failure to show or a
     * failure to load. Loading therefore repeats in a loop until a pause cancels the timer. The
     * page callback shows the held ad at the next page switch.
     */
    public void loadInterstitialAd() {

        if (interstitialAd != null || getActivity() == null) return;
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(
                getActivity(),
                adUnitId,
                adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                        // Held until the page callback shows it; while it is set, further load
                        // requests return early.
                        interstitialAd = ad;
                        Log.d(logTag, "The interstitial ad wasn't ready yet.");
                        Log.i(logTag, "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                interstitialAd = null;

                                // Any countdown still running is cancelled before it is replaced,
                                // so only one timer ever drives the next load.
                                if (adTimer != null) {
                                    adTimer.cancel();
                                }
                                adTimer = null;

                                adTimer = new CountDownTimer(secondaryLoadTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        remainingTime = millisUntilFinished;
                                    }

                                    @Override
                                    public void onFinish() {
                                        loadInterstitialAd();
                                    }
                                };
                                adTimer.start();
                                Log.d(logTag, "if called lol...");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                if (adTimer != null) {
                                    adTimer.cancel();
                                }

                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                // The page callback paused the player before attempting to show
                                // the ad. This failure path calls g on the player, as the page
                                // callback does when no ad is available.
                                player.play();
                                interstitialAd = null;
                                adTimer = null;
                                adTimer = new CountDownTimer(secondaryLoadTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        remainingTime = millisUntilFinished;

                                    }

                                    @Override
                                    public void onFinish() {
                                        loadInterstitialAd();
                                    }
                                };
                                adTimer.start();
                                Log.d(logTag, "if called lol...");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load is retried after secondaryLoadTime, the same delay used
                        // after a dismissal, and remainingTime follows this new countdown.
                        if (adTimer != null) {
                            adTimer.cancel();
                        }

                        Log.d(logTag, loadAdError.toString());
                        interstitialAd = null;
                        adTimer = null;
                        adTimer = new CountDownTimer(secondaryLoadTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                remainingTime = millisUntilFinished;

                            }

                            @Override
                            public void onFinish() {
                                loadInterstitialAd();
                            }
                        };
                        adTimer.start();
                        Log.d(logTag, "if called lol...");
                    }
                });
    }


    /**
     * Callers must detach playerView first, because Android throws IllegalStateException when
     * adding a view that still has a parent. isPlayerAttached records the result.
     */
    private void attachPlayer(FrameLayout frameLayout)
    {
        frameLayout.addView(playerView);
        playerView.requestFocus();
        playerView.setVisibility(View.VISIBLE);
        isPlayerAttached = true;
    }

    /**
     * Shows the footer only for items whose VideoInfo reports isAffiliate; items with no VideoInfo
     * or a non-affiliate one hide it. The else branches matter because RecyclerView reuses holders
     * across positions. When no affiliate image is stored, the getAffiliateImage cloud function is
     * called with the item's thumbnail, and its imageUrl is later loaded into avatarImage.
     */
    public void bindAffiliateView(int position, PostViewHolder holder ){

        VideoInfo info = videos.get(position).getReference();
        if (info == null) {
            holder.footerLayout.setVisibility(View.GONE);
            return;
        }

        if (info.isAffiliate()) {

            holder.footerLayout.setVisibility(View.VISIBLE);

            holder.footerLayout.setOnClickListener(
                    v -> openAffiliateLink(info, v)
            );


            // A null or empty affiliate image both count as missing and go through the cloud
            // function.
            if (info.getAffiliateImage() == null || info.getAffiliateImage().isEmpty()) {
                Map<String, String> requestData = new HashMap<>();

                requestData.put("url" , info.getThumbnail());
                requestData.put("Api" , "YOUR_API_KEY");

                FirebaseFunctions.getInstance()
                        .getHttpsCallable("getAffiliateImage")
                        .call(requestData)
                        .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                            @Override
                            public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                                if (task.isSuccessful()) {
                                    HttpsCallableResult result = task.getResult();
                                    if (result != null) {
                                        Log.e("affiliate", "Function result: " + result.getData());

                                        // The function result is cast to a map of strings; only
                                        // its imageUrl entry is used below.
                                        Map<String, String> data = (Map<String, String>) result.getData();

                                        if (data != null) {
                                            String image = data.get("imageUrl");
                                            String link = data.get("sourceUrl");

                                            Glide.with(holder.avatarImage)
                                                    .load(image)
                                                    .placeholder(R.drawable.guddy_logo)
                                                    .into(holder.avatarImage);
                                        }

                                    } else {
                                        Log.e("affiliate", "Function result was null, even though task was successful.");
                                    }
                                } else {
                                    Log.e("affiliate", "Function call failed", task.getException());
                                }
                            }
                        });
            } else {
                Glide.with(holder.avatarImage)
                        .load(info.getAffiliateImage())
                        .placeholder(R.drawable.guddy_logo)
                        .into(holder.avatarImage);
            }

        } else {
            holder.footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes info.getThumbnail() and the current context to the link helper's static open method.
     */
    private void openAffiliateLink(VideoInfo info, View v) {
        AmazonLinkHelper.openAmazonLink(getContext() , info.getThumbnail());
    }

    /**
     * Removes playerView from its parent, if it has one, and clears isPlayerAttached only when a
     * view was actually removed. A null parent returns at once, so calling this on a detached view
     * changes nothing.
     */
    private void detachPlayer(StyledPlayerView playerView) {
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent == null) {
            return;
        }

        int index = parent.indexOfChild(playerView);
        if (index >= 0) {
            parent.removeViewAt(index);
            isPlayerAttached = false;
        }
    }

    /**
     * Accepts the shapes a database value can take. A Long is returned as is; a String goes
     * through Long.parseLong, which throws NumberFormatException on non-numeric text. Any other
     * Number is truncated, so 1500.7 gives 1500. Null or any other type gives 300000.
     */
    private long parseDurationMillis(Object rawValue) {
        if (rawValue instanceof Long) return (Long) rawValue;
        if (rawValue instanceof String) return Long.parseLong((String) rawValue);
        if (rawValue instanceof Number) return ((Number) rawValue).longValue();
        return 300000;
    }

    /**
     * Decides by the URL path alone, lowercased, so a query string or an upper-case extension does
     * not matter: a path ending in .M3U8 followed by ?t=1 still counts. Null, blank or malformed
     * input returns false, and playVideoAt then hands the URL to the player directly.
     */
    private boolean isHlsUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        try {
            String path = new URL(url).getPath().toLowerCase();
            return path.endsWith(".m3u8");
        } catch (Exception ignored) {
            return false;
        }
    }

    void seekTo(long newPosition){
        player.seekTo(newPosition);
    }

    /**
     * Also nulls the field, so that startAdTimer will build a new countdown; remainingTime keeps
     * the last tick value.
     */
    public void cancelAdTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    /**
     * Resumes the ad countdown from remainingTime. It runs only when no timer exists and adUnitId
     * is set, which happens only after the ad settings enabled shorts interstitials. A
     * remainingTime of 0 makes CountDownTimer finish immediately and load an ad.
     */
    public void startAdTimer() {
        if (adTimer == null && adUnitId != null) {
            adTimer = new CountDownTimer(remainingTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    remainingTime = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    loadInterstitialAd();
                }

            };
            adTimer.start();
        }
    }

    /**
     * Called by MainActivity once the card overlay has closed: playback, the ad countdown (its
     * remaining time kept) and the progress ticker stop.
     */
    public void onClosed() {
        if (player != null) {
            player.pause();
        }
        cancelAdTimer();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Called by MainActivity when a card reopens the overlay: playback and the ad countdown resume.
     * The progress ticker starts again too.
     */
    public void onReopen() {
        if (player != null) {
            player.play();
        }
        startAdTimer();
        // Cancelled first, as a page switch on reopening may have started it already.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.start();
        }
    }

    /**
     * Fragments recreated by the system go through this constructor. In that case videos stays
     * null, and onCreateView loads the feed from getRecommendations.
     */
    public ShortsFragment() {
    }

    /**
     * Main-feed entry. The CardsFragment is kept as shortsListener, and a nonzero pos is honoured
     * only when hasStartPosition is true.
     */
    public ShortsFragment(List<MediaItem2> videos, boolean hasStartPosition, int pos, CardsFragment shortsListener) {
        this.videos = videos;
        this.startPosition = pos;
        this.hasStartPosition = hasStartPosition;
        this.shortsListener = shortsListener;
    }
    /**
     * Single-video and profile entry. hasStartPosition is set only when pos is nonzero, so page 0
     * needs no scroll.
     */
    public ShortsFragment(ArrayList<MediaItem2> videos, int pos, boolean isSingleVideo, boolean isFinish) {
        this.videos = videos;
        this.startPosition = pos;
        this.isSingleVideo = videos != null;
        this.fromUserProfile = isSingleVideo;
        this.finishOnClose = isFinish;

        if (pos != 0) hasStartPosition = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created before the null-videos return so that onDestroy can clear them in every case.
        frameLayouts = new SparseArray<FrameLayout>();
        imageViews = new SparseArray<ImageView>();

        // Without a list the feed is loaded from getRecommendations further down.
        View view = inflater.inflate(R.layout.second_fragment, container, false);

        Log.e(logTag, "shortsFragment onCreateView called by Activity: " + getActivity() + " class name: " + getActivity().getLocalClassName() + " package: " + getActivity().getPackageCodePath());

        //Grab active activity
        if (!fromUserProfile) {
            // Only the main feed registers with MainActivity. An instance meant to finish its
            // activity on close leaves mainActivity null, so every mainActivity branch below is
            // skipped; profile playback registers with UserActivity instead.
            if (!finishOnClose) {
                // The profile grid also opens the feed inside comments.MainActivity, which is no
                // home screen: there mainActivity stays null.
                mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
                if (mainActivity != null) {
                    mainActivity.setCardFragment(this);
                }
            }
        } else {
            UserActivity mActivity = (UserActivity) getActivity();
            if (mActivity != null) {
                mActivity.session = this;
            }
        }

        userJoinedAt = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("user_joined_at", 0);
        if (userJoinedAt == 0) {
            // If unset, set it to now
            long now = System.currentTimeMillis();
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong("user_joined_at", now).apply();

        }

        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //initialize ProgressDialog
        loadingDialog = new ProgressDialog(getContext(), R.style.QuizAlertDialog);
        loadingDialog.setMessage("Loading");

        FirebaseMessaging.getInstance().subscribeToTopic("allUsers");

        // Offline path: shows a dialog that outside touches cannot dismiss, and returns before any
        // player, adapter or listener exists. viewPager stays null, which onResume checks. The
        // button restarts the activity with its own intent once a network is available, and only
        // shows a toast before then.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(getContext(), R.style.QuizAlertDialog);
            View view2 = LayoutInflater.from(getContext()).inflate(R.layout.connection_error, null);
            builder.setView(view2);

            final AlertDialog dialog = builder.create();

            View button = view2.findViewById(R.id.entered_otp);

            button.setOnClickListener(view1 -> {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "Please turn on your data", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                        if (getActivity().getIntent() != null) {
                            startActivity(getActivity().getIntent());
                        }
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return view;
        }

        videoStats = new UserProfileReferences();

        // Read on each view creation; its three children land in AppUtils static fields as they
        // stand.
        awsCookieRef = FirebaseDatabase.getInstance().getReference().child("AwsCookie");

        awsCookieRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    AppUtils.userId = (String) snapshot.child("KEY_PAIR_ID").getValue();
                    AppUtils.userName = (String) snapshot.child("POLICY").getValue();
                    AppUtils.userPhoto = (String) snapshot.child("SIGNATURE").getValue();
                    Log.e("Cookie", "Fetched and update");
                }
            }

            @Override
            public void onCancelled( DatabaseError error) {

            }
        });

        viewsRef = FirebaseDatabase.getInstance().getReference().child("views");
        viewPager = view.findViewById(R.id.view_shorts);
        closeButton = view.findViewById(R.id.shorts_close);
        profileImage = view.findViewById(R.id.profile_image);
        progressBar = view.findViewById(R.id.exoProgress);
        videosRef = FirebaseDatabase.getInstance().getReference().child("videos");


        // After 3 s, shows MyReceiver's snackbar anchored to viewPager and the main fab. This
        // happens only in the main feed and only when MyReceiver holds no snackbar yet; any
        // exception is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainActivity != null && MyReceiver.snackbar == null) {
                    try {
                        MyReceiver.showSnackbar(viewPager, mainActivity.fab);
                    }
                    catch (Exception e){

                    }
                }
            }
        }, 3000);


        // Ad settings. The three ids and onBoardingDecay always go into AppUtils. The interstitial
        // countdown starts only when the decay window has passed, "all" is true,
        // "shortsInterstitial" is true and firstLoadTimeShorts is nonzero.
        FirebaseDatabase.getInstance().getReference().child("AdsSettings").child("AdsMob").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange( DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    Log.e(logTag,  "AdsMob snapshot: "+ snapshot.getValue() );

                    boolean all = snapshot.child("all").getValue(Boolean.class);

                    AppUtils.locale = snapshot.child("commentBannerId").getValue()+"";
                    AppUtils.appVersion = snapshot.child("followersBannerId").getValue()+"";
                    AppUtils.fcmToken = snapshot.child("editVideoInterstitialId").getValue()+"";
                    long takeDecay= parseDurationMillis(snapshot.child("onBoardingDecay").getValue());
                    AppUtils.lastPollTime = takeDecay;

                    // Inside the decay window, no ads are scheduled. With onBoardingDecay 300000
                    // and AppUtils.lastSyncTime two minutes ago, 120000 < 300000, so this returns.
                    // A decay of 0 skips the check.
                    if (takeDecay != 0 && (System.currentTimeMillis() - AppUtils.lastSyncTime < takeDecay)) {
                        return;
                    }

                    if (all) {

                        boolean isActive = snapshot.child("shortsInterstitial").getValue(Boolean.class);
                        if (!isActive) return;

                        firstLoadTime =  parseDurationMillis(snapshot.child("firstLoadTimeShorts").getValue());
                        secondaryLoadTime = parseDurationMillis(snapshot.child("secondaryLoadTime").getValue());

                        // Setting adUnitId is what later lets startAdTimer and onResume restart
                        // the countdown.
                        adUnitId = (String) snapshot.child("InterstitialUnitIdShorts").getValue();

                        if (firstLoadTime != 0) {
                            Log.e(logTag , "ads counter started");
                            adTimer = new CountDownTimer(firstLoadTime, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    remainingTime = millisUntilFinished;
                                }

                                @Override
                                public void onFinish() {
                                    Log.e(logTag , "ads init");
                                    loadInterstitialAd();
                                }

                            };
                            adTimer.start();
                        }
                    }
                }
            }

            @Override
            public void onCancelled( DatabaseError error) {

            }
        });

        // Deep-link handling. Any exception here, for example from a null activity, is swallowed
        // so that view setup continues.
        try {

            if (!(AppUtils.currentVideoId == null) && !AppUtils.currentVideoId.isEmpty()){
                pinnedVideoId = AppUtils.currentVideoId;

            }else pinnedVideoId = null;

            Log.e("second", "1st " + pinnedVideoId);

            // When an intent exists, its videoId extra overrides AppUtils.currentVideoId, and an
            // absent or empty extra resets pinnedVideoId to null.
            Intent intent = getActivity().getIntent();

            if (intent != null) {
                if (!(intent.getStringExtra("videoId") == null) && !intent.getStringExtra("videoId").isEmpty()){
                    pinnedVideoId = intent.getStringExtra("videoId");

                }else pinnedVideoId = null;

                if (!(intent.getStringExtra("commentId") == null) && !intent.getStringExtra("commentId").isEmpty()){
                    pendingCommentId = intent.getStringExtra("commentId");

                } else pendingCommentId = null;

                if (!(intent.getStringExtra("commentParent") == null) && !intent.getStringExtra("commentParent").isEmpty()){
                    pendingParentCommentId = intent.getStringExtra("commentParent");

                }else pendingParentCommentId = null;
            }

            // A pending comment ties to the first item: its path and the "videos" type go into the
            // static fields, then a new CommentSheet is passed to W with the parent fragment
            // manager.
            if (!(pendingCommentId == null ) && !pendingCommentId.isEmpty()){
                pendingVideoId = videos.get(0).getPath();
                pendingVideoType = "videos";

                CommentSheet fragment = new CommentSheet();
                fragment.targetUserId = videos.get(0).getName(); // the video owner, as the comment button sets it
                fragment.show(getParentFragmentManager(), "TAG");
            }
            Log.e("second", "2nd " + pinnedVideoId);

        }catch (Exception e){

        }

        updateProfileHeader();

        // The main feed asks MainActivity to close the shorts. Single-video mode stops and
        // releases the player itself, then either finishes the activity when finishOnClose is set
        // or hides the profile's shorts layout.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSingleVideo) {
                    if (mainActivity != null){
                        mainActivity.closeCardView();
                    }
                } else {

                    player.stop();
                    player.release();
                    playerView = null;
                    if (!fromUserProfile) {
                        if (finishOnClose) {
                            getActivity().finish();
                        }
                    } else {
                        UserActivity activity = (UserActivity) getActivity();
                        if (activity != null) {
                            activity.binding.shortsContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });


        if (pinnedVideoId == null) {
            pinnedVideoId = "";
        }

        playerView = new StyledPlayerView(getContext());
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        playerView.setVisibility(View.GONE);

        // The feed player gets a custom track selector and load control, while an instance that
        // finishes on close uses a plain builder.
        if (!finishOnClose) {

            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(getContext());

            // The boolean setter's name is lost to obfuscation; forcing the highest supported
            // bitrate is assumed.
            trackSelector.setParameters(
                    trackSelector.buildUponParameters()
                            .setForceHighestSupportedBitrate(true)
                            .build()
            );

            // Arguments follow ExoPlayer's order: keep at least 15 s and at most 30 s buffered,
            // start playback after 2 s, and resume after a rebuffer once 5 s is buffered.
            DefaultLoadControl loadControl =
                    new DefaultLoadControl.Builder()
                            .setBufferDurationsMs(
                                    15_000,
                                    30_000,
                                    2_000,
                                    5_000
                            )
                            .build();

            player = new ExoPlayer.Builder(getContext())
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();
        } else {
            Log.e("exoPlayer", "exoPlayer is initialized");
            player = new ExoPlayer.Builder(getContext()).build();
        }
        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        playerView.setKeepScreenOn(true);

        videoItems = new ArrayList<>();

        if (videos == null) {

            //Add data into arraylist
            List<MediaItem2> items = videos = new ArrayList<>();

            Map<String, Object> data = new HashMap<>();
            data.put("userId",  FirebaseAuth.getInstance().getUid());

            if (pinnedVideoId != null && !pinnedVideoId.isEmpty()) {
                data.put( "pinVideoId", pinnedVideoId);
            }

            FirebaseFunctions.getInstance()
                    .getHttpsCallable("getRecommendations")
                    .call(data)
                    .addOnSuccessListener(new OnSuccessListener<HttpsCallableResult>() {
                        @Override
                        public void onSuccess(HttpsCallableResult result) {
                            Log.e(logTag, "Recommendations data: " + result.getData());

                            Object resultObj = result.getData();

                            if (resultObj instanceof List) {
                                List<Object> resultList = (List<Object>) resultObj;

                                for (Object item : resultList) {
                                    if (item instanceof Map) {

                                        Map<String, Object> map = (Map<String, Object>) item;


                                        String id = "" + map.get("id");
                                        String title = "" + map.get("tittle");
                                        String description = "" + map.get("desc");
                                        String creatorId = "" + map.get("creatorId");
                                        String url = (String) map.get("url");
                                        String thumbnail =  (String) map.get("thumbnail");
                                        String type = "" + map.get("type");

                                        Object likesObj = map.get("likes");
                                        int likes = likesObj == null ? 0 : ((Integer) likesObj);


                                        VideoInfo info = null;

                                        if (type.equals("quiz") && map.get("quiz") instanceof Map) {
                                            Map<String, Object> quiz = (Map<String, Object>) map.get("quiz");

                                            if (quiz != null) {
                                                info = new VideoInfo(
                                                        true,
                                                        (String) quiz.get("answer"),
                                                        (String) quiz.get("question"),
                                                        (String) quiz.get("optionA"),
                                                        (String) quiz.get("optionB")
                                                );
                                            }
                                        }

                                        else if (map.get("affiliation") instanceof Map) {
                                            Map<String, Object> affiliate = (Map<String, Object>) map.get("affiliation");

                                            if (affiliate != null && !((String) affiliate.get("affiliateLink")).isEmpty()) {
                                                info = new VideoInfo(
                                                        true,
                                                        (String) affiliate.get("affiliateImg"),
                                                        (String) affiliate.get("affiliateLink")
                                                );
                                            }
                                        }


                                        items.add(new MediaItem2(
                                                description,
                                                title,
                                                thumbnail,
                                                url,
                                                type,
                                                id,
                                                creatorId,
                                                likes,
                                                info
                                        ));
                                    } else {
                                        Log.e(logTag, "Unexpected item type: " + item.getClass());
                                    }
                                }
                            } else {
                                Log.e(logTag, "Result data is not a list: " + resultObj.getClass());
                            }

                            // Null once the feed was left (onDestroy) before the answer came.
                            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure( Exception e) {
                            Log.e(logTag, "Recommendations error: " + e.getLocalizedMessage());
                        }
                    });
        }

        // The adapter receives this fragment; the page callback below is registered before
        // setAdapter.
        pagerAdapter = new ShortsAdapter(this);

        // All page-switch work lives in onPageScrollStateChanged.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageScrollStateChanged(int position) {
                            super.onPageScrollStateChanged(position);

                            int go = viewPager.getCurrentItem();

                            // The body runs only when the scroll state is 0 (idle). The page itself is read from
                            // getCurrentItem, so go and position carry different values.
                            if (position == 0) {
                                //the code here in this scope will run only one time at a scroll
                                int i = videos.size()-1;

                                // On the last page more items are requested. fetchRecommendations
                                // itself ignores the call while a request is in flight, and in
                                // single-video or profile mode.
                                if (i == viewPager.getCurrentItem()) {
                                    //load Videos here
                                    if (!reachedEnd) {
                                        fetchRecommendations();
                                        Log.d("positions", "add old model: " );
                                    }
                                }
                                Log.d(viewPagerTag, "position is: " + go + " Play position is: " + playingPosition);
                                // Already playing this page, so there is nothing to switch.
                                if (playingPosition == go) return;




                                // Stop watching previous page
                                if (isWatchTimeRunning) {
                                    // Closes the interval still open on the page being left, so
                                    // its time is counted before the value is handed on.
                                    accumulatedWatchTime += System.currentTimeMillis() - pauseStartTime;
                                    isWatchTimeRunning = false;
                                    pauseStartTime = 0;
                                }

                                // The value is set under views/<playingPosition's path>/<device
                                // id>/watchTime. The write is skipped when nothing was watched,
                                // the path is empty, or the page left is PENDING or REJECTED.
                                if (accumulatedWatchTime > 0 && !videos.get(playingPosition).getType().equals("PENDING")
                                        && !videos.get(playingPosition).getType().equals("REJECTED") ){
                                    if (videos.get(playingPosition).getPath() != null && !videos.get(playingPosition).getPath().isEmpty()) {
                                        viewsRef
                                                .child(videos.get(playingPosition).getPath())
                                                .child(AppUtils.getDeviceId(getContext()))
                                                .child("watchTime").setValue(accumulatedWatchTime);
                                    }
                                }

                                Log.d(viewPagerTag, "Exo WatchTime of the video" + accumulatedWatchTime);

                                // Reset before playingPosition moves, so the new page starts
                                // counting from zero.
                                accumulatedWatchTime = 0;
                                playingPosition = go;

                                // The page ProgressBar is looked up in the first child of
                                // viewPager. Without that child, the switch stops here and no
                                // playback starts.
                                View parent = viewPager.getChildAt(0);
                                if (parent == null) {
                                    Log.d(logTag, "parent is null at: " + go);
                                    return;
                                }

                                // Quiz pages get their overlay bound through a PostViewHolder
                                // built on the root view.
                                if (videos.get(go).getType() != null && !videos.get(go).getType().isEmpty() && videos.get(go).getType().equals("quiz")){

                                    PostViewHolder postViewHolder = new PostViewHolder(viewPager.getRootView(), ShortsFragment.this);
                                    setupQuizOverlay(viewPager.getCurrentItem(), postViewHolder);
                                }



                                // Requests the next thumbnail through Glide ahead of the swipe. On
                                // the last page get(go + 1) throws IndexOutOfBoundsException, and
                                // the catch swallows it.
                                try {
                                    if ((videos.get(go+1)) != null) {
                                        if (!videos.get(go + 1).getUrl().isEmpty()) {
                                            if (getContext() != null) {
                                                Glide.with(getContext()).load(videos.get(go + 1).getUrl()).thumbnail(0.5f).preload();
                                            }
                                        }
                                    }
                                }
                                catch (Exception e){

                                }

                                // Hidden before playVideoAt, so the spinner reappears only through
                                // STATE_BUFFERING once isPlaybackReady is set.
                                ProgressBar progressBar = parent.findViewById(R.id.progress_bar);
                                progressBar.setVisibility(View.GONE);

                                playVideoAt(go, progressBar);

                                // A held interstitial is shown between pages. The player pauses
                                // and a non-cancellable loading dialog shows for 2 s. Then the ad
                                // is shown if it is still held and the fragment is attached;
                                // otherwise g is called on the player.
                                if (interstitialAd != null) {

                                    ProgressDialog progressDialog = new ProgressDialog(getContext());
                                    progressDialog.setMessage("Loading a Ad...");
                                    progressDialog.setCancelable(false);
                                    player.pause();
                                    progressDialog.show();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setCancelable(true);
                                            progressDialog.cancel();

                                            if (interstitialAd != null && getActivity() != null) {

                                                interstitialAd.show(getActivity());
                                            } else {

                                                player.play();
                                            }
                                        }
                                    }, 2000);
                                } else {
                                    player.play();
                                }
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                        }
                    });


        viewPager.setAdapter(pagerAdapter);

        // Scrolls only when a start page was given and it is not the first page.
        if (hasStartPosition && startPosition != 0) {
            scrollToPosition(startPosition);
        }

        return view;
    }


    /**
     * Posts a smooth setCurrentItem 30 ms later, so when called from onCreateView it runs after
     * that method has returned and the adapter is in place.
     */
    public void scrollToPosition(int position){

        new Handler().postDelayed(new Runnable() {
            public void run() {

                viewPager.setCurrentItem(position , true);
            }
        }, 30);
    }



    /**
     * Tears down in this order: preloaded data, adapter, snackbar, page maps, the profile header's
     * listener, the Glide cache (feed only) and finally the player. playerView is nulled so that
     * delayed runnables checking it skip bringToFront.
     */
    @Override
    public void onDestroy() {

        Log.e(logTag, "Shorts Fragment onDestroy called");

        preloader.clearAll();

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        pagerAdapter = null;

        if (snackbar != null) {
            snackbar.dismiss();
        }

        frameLayouts.clear();
        imageViews.clear();

        if (profileListener != null) {
            profileListenerRef.removeEventListener(profileListener);
        }

        if (!isSingleVideo) {

            clearGlideDiskCache();
        }

        if (player != null) {
            player.stop();
            player.release();
            playerView = null;
        }

        super.onDestroy();
    }

    /**
     * Hands the URLs of the next three positions to preloader and stops at the end of the list. On
     * page 5 of 7 items, only position 6 is preloaded.
     */
    public void preloadNextVideos() {
        int currentPosition = viewPager.getCurrentItem();
        int maxPosition = currentPosition + 3;
        // Preload the next 3 videos ahead
        for (int i = currentPosition + 1; i <= maxPosition; i++) {
            if (videos.size() > i) {

                // The feed's items keep the video URL as thumbUrl and the thumbnail as url.
                MediaItem mediaItem = MediaItem.fromUri(videos.get(i).getThumbUrl());

                if (getContext() != null){
                    preloader.startDownload(mediaItem , getContext());
                }
            }
        }
    }


    /**
     * Sends every current item's path as recommendedVideos with a limit of 10, appends each
     * returned map to videos, then refreshes the adapter. Nothing is requested in single-video or
     * profile mode, or while a request is pending.
     */
    private void fetchRecommendations() {
        if (isSingleVideo || fromUserProfile || loadingRecommendations) return;


        List<String> previousIds = new ArrayList<>();
        for (MediaItem2 vid : videos) {
            previousIds.add(vid.getPath());
        }

        Log.e("positions", "add More videos");

        Map<String, Object> data = new HashMap<>();
        data.put("userId",  FirebaseAuth.getInstance().getUid());

        data.put("recommendationLimit", 10);

        data.put( "recommendedVideos", previousIds);

        // Set just before the call, so page callbacks during the request return early at the guard
        // above.
        loadingRecommendations = true;

        FirebaseFunctions.getInstance()
                .getHttpsCallable("getRecommendations")
                .call(data)
                .addOnSuccessListener(new OnSuccessListener<HttpsCallableResult>() {
                    @Override
                    public void onSuccess(HttpsCallableResult result) {
                        loadingRecommendations = false;

                        Log.e(logTag, "Recommendations data: " + result.getData());
                        Object resultObj = result.getData();

                        if (resultObj instanceof List) {
                            List<Object> resultList = (List<Object>) resultObj;

                            for (Object item : resultList) {
                                if (item instanceof Map) {

                                    Map<String, Object> map = (Map<String, Object>) item;

                                    // Missing values become the text "null" through string
                                    // concatenation, while url and thumbnail are cast and stay
                                    // null. The title comes from the "tittle" key.
                                    String id = "" + map.get("id");
                                    String title = "" + map.get("tittle");
                                    String description = "" + map.get("desc");
                                    String creatorId = "" + map.get("creatorId");
                                    String url = (String) map.get("url");
                                    String thumbnail =  (String) map.get("thumbnail");
                                    String type = "" + map.get("type");

                                    Object likesObj = map.get("likes");
                                    // Likes must arrive as an Integer; absent likes count as 0.
                                    int likes = likesObj == null ? 0 : ((Integer) likesObj);


                                    VideoInfo info = null;

                                    // A quiz item needs type "quiz" and a quiz map. Otherwise, an
                                    // affiliation map with a non-empty affiliateLink yields
                                    // affiliate info. Items with neither carry null info, which
                                    // bindAffiliateView treats as having no footer.
                                    if (type.equals("quiz") && map.get("quiz") instanceof Map) {
                                        Map<String, Object> quiz = (Map<String, Object>) map.get("quiz");

                                        if (quiz != null) {
                                            info = new VideoInfo(
                                                    true,
                                                    (String) quiz.get("answer"),
                                                    (String) quiz.get("question"),
                                                    (String) quiz.get("optionA"),
                                                    (String) quiz.get("optionB")
                                            );
                                        }
                                    }

                                    else if (map.get("affiliation") instanceof Map) {
                                        Map<String, Object> affiliate = (Map<String, Object>) map.get("affiliation");

                                        if (affiliate != null && !((String) affiliate.get("affiliateLink")).isEmpty()) {
                                            info = new VideoInfo(
                                                    true,
                                                    (String) affiliate.get("affiliateImg"),
                                                    (String) affiliate.get("affiliateLink")
                                            );
                                        }
                                    }

                                    MediaItem2 mediaItem = new MediaItem2(
                                            description,
                                            title,
                                            thumbnail,
                                            url,
                                            type,
                                            id,
                                            creatorId,
                                            likes,
                                            info
                                    );

                                    // Appended in the order received, after the items already
                                    // shown, so current page indexes stay valid.
                                    videos.add(mediaItem);


                                } else {
                                    Log.e(logTag, "Unexpected item type: " + item.getClass());
                                }
                            }
                        } else {
                            Log.e(logTag, "Result data is not a list: " + resultObj.getClass());
                        }

                        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure( Exception e) {
                        loadingRecommendations = false;
                        Log.e(logTag, "Recommendations error: " + e.getLocalizedMessage());
                    }
                });
    }


    /**
     * Makes pos the playing page. It resets the ticker and readiness flag, preloads ahead, loads
     * the URL into player, moves playerView into the current page's frame, starts the progress and
     * quiz ticker, and registers a listener on the player. A null URL skips loading but still
     * moves the view.
     */
    public void playVideoAt(int pos, ProgressBar progbar) {

        if (progbar != null) {
            progbar.setVisibility(View.GONE);
        }

        if  (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = null;
        isPlaybackReady = false;

        if (getView() != null) {
            progressBar = getView().findViewById(R.id.exoProgress);
        }



        Log.e(logTag , "all items count " +videos.size());
        // Preloads only when at least one item follows the current one; failures are logged and do
        // not stop playback.
        if (videos.size() > viewPager.getCurrentItem()+1){
            try {
                preloadNextVideos();
            }catch (Exception e){
                Log.e(logTag , "exception at preLoad url " + e.getLocalizedMessage());
            }
        }

        // Set here as well as in the page callback, so direct callers such as onResume keep watch
        // time tied to the right page.
        playingPosition = pos;



        // Buffering indicator is only shown once the page has settled
        enableHandler = new Handler();
        enableHandler.postDelayed(() -> {
            isPlaybackReady = true;
        }, 400);



        progressBar.setProgress(0);

        // The feed's items keep the video URL as thumbUrl (url holds the thumbnail).
        String url = videos.get(pos).getThumbUrl();

        if (url != null) {

            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
            // Non-HLS URLs go to C as a MediaItem. HLS URLs are wrapped in an HlsMediaSource built
            // on a CacheDataSource factory over VideoCacheManager's cache, with a
            // DefaultHttpDataSource factory and FLAG_IGNORE_CACHE_ON_ERROR passed to k and j, and
            // then handed to c. Without a context, an HLS URL sets no new source.
            if (!isHlsUrl(url)) {
                player.setMediaItem(mediaItem);
            } else if (getContext() != null) {
                    DataSource.Factory cacheFactory = new CacheDataSource.Factory()
                                .setCache(VideoCacheManager.INSTANCE.getCache(getContext()))
                                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory())
                                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

                        HlsMediaSource hlsSource =
                                new HlsMediaSource.Factory(cacheFactory)
                                        .setAllowChunklessPreparation(true)
                                        .createMediaSource(MediaItem.fromUri(url));

                        player.setMediaSource(hlsSource);
                    }

            player.prepare();
            player.play();
        }

        playerView.setVisibility(View.VISIBLE);

        // The player moves only when both maps hold an entry for the current page. Detaching first
        // avoids adding a view that still has a parent, and the thumbnail is then raised above it.
        if (imageViews.get(viewPager.getCurrentItem()) != null && frameLayouts.get(viewPager.getCurrentItem()) != null) {

            Log.e(viewPagerTag, "current Items: " + viewPager.getCurrentItem() + " frameLayout at this: " + frameLayouts.get(viewPager.getCurrentItem()));

            detachPlayer(playerView);

            attachPlayer((FrameLayout) frameLayouts.get(viewPager.getCurrentItem()));

            ((ImageView) imageViews.get(viewPager.getCurrentItem())).bringToFront();
        }

        videoDuration = player.getDuration();


        // Always null here because it was cleared above; the very large total makes it tick every
        // 100 ms until cancelled.
        if (progressTimer == null) {
            progressTimer = new CountDownTimer(999999999, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Ticks only while the current index is inside the list.
                    if (videos == null || videos.size() > viewPager.getCurrentItem()){

                        if (player.isPlaying()) {
                            progressBar.setProgress((int) player.getCurrentPosition());
                        }

                        // Quiz looping, shown with quizTimeMin 8000: the window runs from 7890 to
                        // 7999, slightly wider than one tick so that some tick lands in it. Before
                        // option A is answered, playback jumps back to 0 there and replays the
                        // question. Once both options are done, it jumps ahead to quizTimeMax.
                        if (videos.get(viewPager.getCurrentItem()).getType() != null && videos.get(viewPager.getCurrentItem()).getType().equals("quiz")){

                            long pos = player.getCurrentPosition();

                            if (pos >= quizTimeMin - 110 && pos < quizTimeMin ) {

                                if (!quizLowDone){
                                    player.seekTo(0);

                                }
                                if (quizLowDone && quizHighDone){
                                    player.seekTo(quizTimeMax);

                                }
                            }




                        }

                        // With A answered but not B, reaching the 110 ms just below quizTimeMax
                        // sends playback back to 0.
                        if (quizLowDone && !quizHighDone && videos.get(viewPager.getCurrentItem()).getType() != null && videos.get(viewPager.getCurrentItem()).getType().equals("quiz")) {
                            long pos = player.getCurrentPosition();

                            if (pos >= quizTimeMax - 110 && pos < quizTimeMax) {
                                player.seekTo(0);

                            }
                        }

                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }
        progressTimer.start();


        // Listen for player state, errors and playing changes
        // One listener at a time: the one of the previous call goes first.
        if (playerListener != null) {
            player.removeListener(playerListener);
        }
        player.addListener(playerListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        if (isPlaybackReady && progbar != null) {
                            progbar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Player.STATE_READY:

                        // The duration is cast to int for the bar's maximum, matching the int cast
                        // of the position in the ticker.
                        progressBar.setMax((int) player.getDuration());
                        if (snackbar != null && snackbar.isShown()) {
                            snackbar.dismiss();
                        }

                        videos.get(viewPager.getCurrentItem()).getPath();
                        Log.e(logTag, "key is : " + videos.get(viewPager.getCurrentItem()).getPath() + " Type is is: " + videos.get(viewPager.getCurrentItem()).getType());

                        videos.get(viewPager.getCurrentItem()).setPlayed(true);


                                // The timestamp goes to N at the end of H calls on viewsRef with
                                // the item's path, the device id and "timestamp". PENDING and
                                // REJECTED items and empty paths are skipped.
                                if (!videos.get(viewPager.getCurrentItem()).getType().equals("PENDING")  && !videos.get(viewPager.getCurrentItem()).getType().equals("REJECTED"))
                                {
                                    if (videos.get(viewPager.getCurrentItem()).getPath() != null && !videos.get(viewPager.getCurrentItem()).getPath().isEmpty()) {
                                        viewsRef
                                                .child(videos.get(viewPager.getCurrentItem()).getPath())
                                                .child(AppUtils.getDeviceId(getContext()))
                                                .child("timestamp").setValue(System.currentTimeMillis());
                                    }
                                }


                        if (progbar != null) {
                            progbar.setVisibility(View.GONE);
                        }


                        // Raised 100 ms later, so the thumbnail stays on top a little longer. The
                        // null check covers a player view released in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (playerView != null) {

                                    playerView.bringToFront();
                                }
                            }
                        }, 100);

                        break;
                    case Player.STATE_ENDED:

                        player.seekTo(0);


                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                try {
                    showErrorSnackbar(error.getLocalizedMessage(), error.getErrorCodeName());

                    if (error.getLocalizedMessage().equals("Source error")) {

                        Log.e("viewPager2", "Source error");

                        if (retryHandler == null) {
                            retryHandler = new Handler();
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videos.size() > viewPager.getCurrentItem() + 1) {

                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                        Log.e("viewPager2", "scroll called");
                                    }
                                }
                            }, 400);
                        }
                    }
                }catch (Exception e){}
                Log.e(logTag,"e.gM "+error.getMessage()+" e.gLM "+ error.getLocalizedMessage()+" e.gECN "+error.getErrorCodeName());
            }
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);

                if (isPlaying) {
                    if (!isWatchTimeRunning) {
                        isWatchTimeRunning = true;
                        pauseStartTime = System.currentTimeMillis();
                    }
                } else {
                    if (isWatchTimeRunning) {
                        long watchedSinceLast = System.currentTimeMillis() - pauseStartTime;
                        accumulatedWatchTime += watchedSinceLast;
                        isWatchTimeRunning = false;
                        pauseStartTime = 0;
                    }
                }


                Log.d(logTag, "Exo isPlaying=" + isPlaying + "  accumulated=" + accumulatedWatchTime + "ms");
            }
        });



        // MainActivity is told once, when the first video this fragment plays starts, whatever
        // its page.
        if (!firstShortPlayed){
            firstShortPlayed = true;
            if (mainActivity != null) {
                mainActivity.onFirstShortPlayed();
            }
        }
    }


    /**
     * Builds a dynamic link around an invitation URL carrying id, with Android parameters for this
     * package and social preview tags from userName, des and img, then requests its short form. On
     * success it pauses the player, sends the link with a fixed line through ACTION_SEND, passes a
     * userId and timestamp map to N under H calls for "shares", "videos", id and the uid, and
     * cancels shareDialog a second later. On failure the dialog reads Failed! for a second.
     * shareDialog must already exist.
     */
    void createShareLink(String id, String userName, String des, String img) {


        // Requires an activity, since the package name and the listener's lifecycle owner both
        // come from it.
        if (getActivity() == null) return;

        String invitationLink = "https://shorts.example/myrefer.php?custid=" + id;
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(invitationLink))
                .setDomainUriPrefix("https://shorts.example");
        DynamicLink.AndroidParameters parameters =
                new DynamicLink.AndroidParameters.Builder(getActivity().getPackageName())
                        .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.shorts"))
                        .build();
        builder.setAndroidParameters(parameters);
        DynamicLink.SocialMetaTagParameters parameters1 = new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(userName)
                .setDescription(des)
                .setImageUrl(Uri.parse(img))
                .build();
        builder.setSocialMetaTagParameters(parameters1);
        final Uri invitelk = builder.buildDynamicLink().getUri();

        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(invitelk).buildShortDynamicLink().addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {

                if (task.isSuccessful()) {


                    player.pause();

                    Uri refLink = (task.getResult()).getShortLink();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, refLink.toString() + "\nWatch this Amazing Video Now!");
                    intent.setType("text/plain");

                    startActivity(intent);
                    String userId = FirebaseAuth.getInstance().getUid();
                    Map<String, Object> shareValues = new HashMap<>();
                    shareValues.put("userId", userId);
                    shareValues.put("timestamp", System.currentTimeMillis());
                    FirebaseDatabase.getInstance().getReference().child("shares").child("videos").child(id).child(userId).setValue(shareValues);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareDialog.cancel();
                        }
                    }, 1000);
                    Log.d("MainLink", "short link:" + refLink);

                } else {
                    shareDialog.setMessage("Failed!");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareDialog.cancel();
                        }
                    }, 1000);
                    Log.d("MainLink", "Error:" + task.getException());

                }
            }
        });

    }

    /**
     * Binds a quiz item's question and two option buttons and derives the seek times the ticker
     * uses. Each option has the form label, dot, milliseconds: "Yes.12000" shows Yes and keys
     * 12000. With no dot, lastIndexOf gives -1 and the key is the whole string.
     */
    public void setupQuizOverlay(int pos, PostViewHolder holder) {

        if (videos.get(pos).getType() != null && !videos.get(pos).getType().isEmpty()){

            if (videos.get(pos).getType().equals("quiz")){

                holder.footerCard.setVisibility(View.GONE);
                VideoInfo info = videos.get(pos).getReference();

                if (info != null && info.isQuiz()) {


                    // Both option flags are reset for this quiz video.
                    quizLowDone = false;
                    quizHighDone = false;
                    String ans = info.getAnswer();

                    String title = info.getQuestion();
                    holder.countText.setText(title);

                    holder.rejectButton.setClickable(true);
                    holder.acceptButton.setClickable(true);

                    // Option text is "<label>.<seek time>"
                    String optionA = info.getOptionA();
                    if (optionA != null) {
                        // Split at the LAST "."
                        int lastDot = optionA.lastIndexOf(".");
                        optionAKey =  optionA.substring(lastDot + 1);  // after last .
                        String optionAKey2 = optionA.replaceAll("\\..*", ""); // before first .

                        holder.acceptButton.setText(optionAKey2);
                    }


                    String optionB = info.getOptionB();
                    if (optionB != null) {
                        // Split at the LAST "."
                        int lastDot = optionB.lastIndexOf(".");
                        optionBKey =  optionB.substring(lastDot + 1);  // after last .
                        String optionBKey2 = optionB.replaceAll("\\..*", ""); // before first .

                        holder.rejectButton.setText(optionBKey2);
                    }


                    Log.e(logTag, "answer is: " + ans);


                    // Both keys must be numeric, since Long.parseLong throws otherwise. With A at
                    // 12000 and B at 8000, quizTimeMin is 8000 and quizTimeMax is 12000, whichever
                    // option holds which.
                    if (optionAKey != null && optionBKey != null) {
                        long time1 = Long.parseLong(optionAKey);
                        long time2 = Long.parseLong(optionBKey);

                        quizTimeMin = Math.min(time1, time2);
                        quizTimeMax = Math.max(time1, time2);

                    }

                    Button button1, button2;
                    {
                        // button2 is option A (acceptButton) and button1 is option B
                        // (rejectButton); each listener receives the clicked button first.
                        button2 = holder.acceptButton;
                        button1 = holder.rejectButton;
                        button2.setBackgroundResource(R.drawable.quiz_overlay_button);
                        button1.setBackgroundResource(R.drawable.quiz_overlay_button);

                        button1.setTextColor(Color.WHITE);
                        button2.setTextColor(Color.WHITE);

                        holder.footerCard.setVisibility(View.VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
                        holder.footerCard.startAnimation(animation);



                        // No answer means no listener is set here for either button.
                        if (ans != null) {
                            button2.setOnClickListener(new ShortsFragment.OptionAClickListener(button2, button1, ans));
                        }


                        if (ans != null) {

                            button1.setOnClickListener(new ShortsFragment.OptionBClickListener(button1, button2, ans));
                        }


                    }

                }
            }
        }
    }

    /**
     * Judges option A against ans. If correct, the clicked button turns green, the other fades,
     * both lock and playback jumps to quizTimeMin. If wrong, playback restarts at 0, the clicked
     * button turns red and fades, and both lock. Either way quizLowDone becomes true, which
     * changes how the ticker treats the quizTimeMin window.
     */
    public class OptionAClickListener implements View.OnClickListener {
        public OptionAClickListener(Button btn1, Button btn2, String correctAnswer) {
            this.button1 = btn1;
            this.button2 = btn2;
            this.ans = correctAnswer;
        }

        Button button1, button2;
        String ans;

        @Override
        public void onClick(View v) {
            // ans is compared against the exact text "A"; any other non-null value counts as
            // wrong.
            if (ans.equals("A")) {
                if (getContext() != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quiz_click_animation);
                    v.startAnimation(animation);
                }

                button1.setClickable(false);
                button2.setClickable(false);
                button1.setBackgroundResource(R.drawable.quiz_overlay_button_green);
                button1.setAlpha(1f);
                button2.setAlpha(0.5f);

                player.seekTo(quizTimeMin);
                quizLowDone = true;
                Log.e(logTag, "player position " + player.getCurrentPosition());
            } else if (ans != null) {
                if (getContext() != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quiz_click_animation);
                    v.startAnimation(animation);


                }
                player.seekTo(0);
                button1.setClickable(false);
                button2.setClickable(false);

                button1.setBackgroundResource(R.drawable.quiz_overlay_button_red);
                button1.setAlpha(0.5f);
                button2.setAlpha(1f);
                quizLowDone = true;
            }
        }
    }

    /**
     * Mirror of option A for the answer "B": a correct pick jumps to quizTimeMax, a wrong one
     * restarts at 0, and either way quizHighDone becomes true, which stops the ticker's jump back
     * from just below quizTimeMax.
     */
    public class OptionBClickListener implements View.OnClickListener {
        public OptionBClickListener(Button btn1, Button btn2, String correctAnswer) {
            this.button1 = btn1;
            this.button2 = btn2;
            this.ans = correctAnswer;
        }

        Button button1, button2;
        String ans;

        @Override
        public void onClick(View v) {
            if (ans.equals("B")) {
                if (getContext() != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quiz_click_animation);
                    v.startAnimation(animation);
                }

                button1.setClickable(false);
                button2.setClickable(false);
                button1.setBackgroundResource(R.drawable.quiz_overlay_button_green);
                button1.setAlpha(1f);
                button2.setAlpha(0.5f);

                player.seekTo(quizTimeMax);
                quizHighDone = true;
                Log.e(logTag, "player position max " + player.getCurrentPosition());
            } else if (ans != null) {
                if (getContext() != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quiz_click_animation);
                    v.startAnimation(animation);


                }
                player.seekTo(0);
                button1.setClickable(false);
                button2.setClickable(false);

                button1.setBackgroundResource(R.drawable.quiz_overlay_button_red);
                button1.setAlpha(0.5f);
                button2.setAlpha(1f);
                quizHighDone = true;
            }
        }
    }

    /**
     * Picks the message by the current item's type. PENDING and REJECTED get indefinite review
     * messages, and REJECTED adds a Why? action that opens the terms page. Items with a null or
     * empty type get the player error for the long duration. A network-connection failure code
     * first replaces the error text.
     */
    private void showErrorSnackbar(String error, String errorCode) {

        if (errorCode.equals("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED")) {
            error = "Not Connected to Internet";

        }

        // Nothing is shown without a view, or while M reports true for the current snackbar.
        if (getView() == null) {
            return;
        }

        if (snackbar != null && snackbar.isShown()) {
            return;
        }
        // PENDING and REJECTED get their notice; any other type gets the error itself.
            if (videos.get(viewPager.getCurrentItem()).getType().equals("PENDING")) {


                snackbar = Snackbar.make(getView().findViewById(R.id.view_shorts),
                        "We are reviewing this video",
                        Snackbar.LENGTH_INDEFINITE);
            } else if (videos.get(viewPager.getCurrentItem()).getType().equals("REJECTED")) {

                snackbar = Snackbar.make(getView().findViewById(R.id.view_shorts),
                        "This video is rejected",
                        Snackbar.LENGTH_INDEFINITE).setAction("Why?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://blog.example/2023/02/shorts-video-terms-and-conditions.html"));
                        startActivity(intent);


                    }
                });


            } else {

            snackbar = Snackbar.make(getView().findViewById(R.id.view_shorts),
                    error,
                    Snackbar.LENGTH_LONG);
        }


        // The text view inside I() is coloured red before a0 is called.
        TextView message = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        message.setTextColor(Color.RED);

        snackbar.show();
    }


    /**
     * Pauses playback and stops both timers. The ad timer is also nulled so onResume rebuilds it
     * from remainingTime; progressTimer is only cancelled and onResume starts it again.
     */
    @Override
    public void onPause() {
        if (player != null) {
            player.pause();
        }
        super.onPause();

        if  (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }

        if  (progressTimer != null) {
            progressTimer.cancel();
        }
    }


    /**
     * Request 101 needs both the first and second results granted; otherwise a toast asks for
     * storage access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101 && grantResults.length > 0) {
            boolean storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean voice = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (!storage || !voice) {
                Toast.makeText(getContext(), "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Skips everything when no view was built (viewPager is null). In the main feed with the
     * shorts container visible, it calls g on the existing player, or builds a bare player and
     * replays the current page when more than one item exists. It then resets the progress bar and
     * refreshes the profile header.
     * Unless the shorts container is hidden, the progress ticker starts again.
     */
    @Override
    public void onResume() {

        if (viewPager == null) {
            super.onResume();
            return;
        }
        if (mainActivity != null && mainActivity.getCardFrameLayout().getVisibility() == View.VISIBLE) {
            if ( !isSingleVideo) {

                if (player != null) {
                    player.play();
                } else {
                    player = new ExoPlayer.Builder(getContext()).build();
                    if (videos.size() > 1 && viewPager.getChildAt(0) != null && videos.get(viewPager.getCurrentItem()) != null
                            && player != null && playerView != null) {
                        ProgressBar bar = viewPager.getChildAt(0).findViewById(R.id.progress_bar);
                        playVideoAt(viewPager.getCurrentItem(), bar);
                    }
                }

                progressBar.setProgress(0);
                updateProfileHeader();


            }
        }
        super.onResume();
        // Cancelled first, as the replay above may have started it already; while the overlay is
        // closed, onReopen starts it instead.
        if (progressTimer != null && (mainActivity == null || mainActivity.getCardFrameLayout().getVisibility() == View.VISIBLE)) {
            progressTimer.cancel();
            progressTimer.start();
        }
        // The ad countdown restarts from remainingTime unless ads are not configured or the main
        // shorts container is hidden.
        if (adTimer == null && adUnitId != null) {

            if (mainActivity != null && mainActivity.getCardFrameLayout().getVisibility() != View.VISIBLE) return;
            adTimer = new CountDownTimer(remainingTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    remainingTime = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    loadInterstitialAd();
                }

            };
            adTimer.start();
        }

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        // Feed mode clears the Glide disk cache on every stop; single-video playback keeps it.
        if (!isSingleVideo) {
            clearGlideDiskCache();
        }
        super.onStop();
    }

    /**
     * Shortens counts with a suffix and one decimal. For 1234567, log10 gives 6.09, so digits is 6
     * and group is 2; 1.234567 formats as 1.2, giving 1.2M. 1500 gives 1.5k, while 999 has digits
     * 2 and stays 999.
     */
    public String formatCount(Number value) {

        char[] suffixes = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = value.longValue();
        double doubleValue = numValue;

        // Number of digits minus one, grouped by thousands
        int digits = (int) Math.floor(Math.log10(doubleValue));
        int group = digits / 3;

        // group must stay under 7 to index suffixes, so values from 10^21 upward fall to the
        // grouped whole number. Zero gives negative infinity from log10 and negative input gives
        // NaN; both casts fail the digits check, so those values also use the plain format.
        if (digits >= 3 && group < 7) {
            return new DecimalFormat("#0.0").format(doubleValue / Math.pow(10.0, 3 * group)) + suffixes[group];
        }

        return new DecimalFormat("#,##0").format(numValue);
    }

}
