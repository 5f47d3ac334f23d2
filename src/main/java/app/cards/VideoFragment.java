/*
 * Plays one message's local video inside a pager-style fragment, with a play/pause button, seek
 * bar and time labels over it. The play button chooses between starting, pausing and resuming by
 * comparing the message path with currentUri, the URI last handed to the VideoView. Two handlers
 * drive the UI: one posts a self-repeating progress task every 100 ms, the other hides the
 * controls 2 s after playback starts or after a tap. Visibility changes and lifecycle callbacks
 * stop the progress loop, save the position into a static field and bring the controls back. The
 * host activity is told each time the controls are shown or hidden.
 */
package app.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Message;

import s4.VideoHost;

import app.media.DimensionUtils;
import app.media.FileUtils2;
import app.media.MediaUtils;

public class VideoFragment extends Fragment {


    /**
     * True while the controls are hidden; taps on the video flip it through showControls and
     * hideControls.
     */
    private boolean controlsHidden = false;

    Handler hideHandler = new Handler();
    Handler progressHandler = new Handler();
    TextView currentTimeText;
    TextView durationText;

    VideoView videoView;
    ImageView thumbnail;
    ImageButton playButton;
    SeekBar seekBar;
    Message message;
    LinearLayout controls;
    /**
     * Empty until playVideo runs and again after releaseVideo, so the next button tap loads the
     * URI afresh.
     */
    String currentUri = "";
    /**
     * X of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    float touchDownX = 0;

    /**
     * This page's saved playback position; -1 means no position has been saved.
     */
    private int savedPosition = -1;

    VideoHost host;

    private static final String ARG_LOCAL_PATH = "local_path";
    private static final String ARG_DURATION = "duration";

    /**
     * The context is cast to VideoHost in attachHost, so passing one that does not implement it
     * throws ClassCastException.
     */
    public static VideoFragment newInstance(Context context, Message msg) {
        VideoFragment fragment = new VideoFragment();
        fragment.attachHost(context);

        fragment.setMessage(msg);
        Bundle args = new Bundle();
        args.putString(ARG_LOCAL_PATH, msg.getLocalPath());
        args.putString(ARG_DURATION, msg.getDurationText());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (host == null) attachHost(context);
    }

    /**
     * Reads the system navigation_bar_height dimension by name; getIdentifier returns 0 when it is
     * missing, and then 8dp is used instead. Needs an attached activity.
     */
    private int getNavigationBarHeight() {
        Resources resources = getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return (int) DimensionUtils.dpToPx(8, getActivity());
        }
    }

    /**
     * Hides only if the video is still playing and the controls are showing. Removing its own
     * callbacks also drops any other pending posts of this task, because scheduleAutoHide can
     * queue several.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying())
                if (!controlsHidden)
                    hideControls();
            hideHandler.removeCallbacks(this);
        }
    };

    private void hideControls() {

        playButton.animate().alpha(0).setDuration(300).start();
        seekBar.setVisibility(View.GONE);
        currentTimeText.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);


        host.onControlsHidden();

        controlsHidden = true;

    }

    private void pauseVideo() {

        videoView.pause();
        playButton.setImageResource(R.drawable.ic_play);

    }

    /**
     * The prepared listener sets the seek bar maximum to the duration in milliseconds, so
     * getCurrentPosition maps straight onto the bar; a 65000 ms clip gives max 65000.
     */
    private void playVideo(String uri) {
        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(uri));
        thumbnail.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int duration = videoView.getDuration();
                seekBar.setMax(duration);
                durationText.setText("" + FileUtils2.formatTime( duration));
            }
        });
        videoView.start();

        playButton.setImageResource(R.drawable.ic_pause);

        startProgressUpdates();
        scheduleAutoHide();

        // Stored last so the button's next tap pauses or resumes this clip instead of reloading
        // it.
        currentUri = uri;
    }

    private void resumeVideo() {
        videoView.start();
        progressHandler.removeCallbacks(progressUpdater);
        startProgressUpdates();
        playButton.setImageResource(R.drawable.ic_pause);
        thumbnail.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        scheduleAutoHide();
    }

    private void scheduleAutoHide() {
        hideHandler.postDelayed(hideControlsTask, 2000);
    }

    private void showControls() {
        playButton.animate().alpha(1).setDuration(300).start();
        seekBar.setVisibility(View.VISIBLE);
        currentTimeText.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);


        host.onControlsShown();

        controlsHidden = false;
    }

    private void releaseVideo() {

        playButton.setImageResource(R.drawable.ic_play);
        currentUri = "";
        if (videoView != null)
            videoView.suspend();

    }

    /**
     * Reposts itself every 100 ms until it is removed from progressHandler.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            currentTimeText.setText("" + FileUtils2.formatTime(videoView.getCurrentPosition()));
            progressHandler.postDelayed(this, 100); // Update every 100ms
        }
    };

    private void startProgressUpdates() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    public void attachHost(Context host) {
        this.host = (VideoHost) host;
    }

    public void setMessage(Message message) {
        this.message = message;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);


        videoView = view.findViewById(R.id.videoView);
        seekBar = view.findViewById(R.id.seekBar);
        playButton = view.findViewById(R.id.btnPlay);
        thumbnail = view.findViewById(R.id.thumbnail);

        currentTimeText = view.findViewById(R.id.totalTime);
        durationText = view.findViewById(R.id.currentTime);
        controls = view.findViewById(R.id.controls);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controls.getLayoutParams();
        layoutParams.bottomMargin = getNavigationBarHeight();
        controls.setLayoutParams(layoutParams);

        // A page the system rebuilt (after rotation) gets its message back from the arguments.
        if (message == null && getArguments() != null) {
            message = new Message();
            message.setLocalPath(getArguments().getString(ARG_LOCAL_PATH));
            message.setMediaDuration(getArguments().getString(ARG_DURATION));
        }
        String path = message.getLocalPath();





        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first tap currentUri is empty, so playback starts. After that the same
                // path toggles between pause and resume, and resume keeps the current position.
                if (videoView.isPlaying() && path.equals(currentUri)) {
                    pauseVideo();
                } else if (path.equals(currentUri)) {
                    resumeVideo();
                } else {
                    playVideo(message.getLocalPath());
                }

            }
        });


        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only an exact X match counts as a tap, so any horizontal movement is
                    // ignored, for example a swipe between pages.
                    if (touchDownX == event.getX()) {
                        scheduleAutoHide();

                        if (videoView.isPlaying()) {

                            // When hidden, the controls are shown and hidden again after 2 s. When
                            // shown, they are hidden at once and the hide just posted above is
                            // cancelled.
                            if (controlsHidden) {
                                showControls();
                                scheduleAutoHide();
                            } else {
                                hideControls();
                                hideHandler.removeCallbacks(hideControlsTask);
                            }


                        }
                    }
                }
                // Returning true consumes every touch event on the video.
                return true;
            }

        });
        seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops progress updates during the drag so the updater does not move the thumb
                // while the user holds it.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                // Progress is in milliseconds because of the maximum set in onPrepared, so it is
                // passed to seekTo as it is.
                videoView.seekTo(seekBar.getProgress());
                startProgressUpdates();

            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                showControls();
                playButton.setImageResource(R.drawable.ic_play);

            }
        });


        // Until the video is prepared, the view shows a thumbnail and the duration text stored on
        // the message.
        Bitmap thumbBitmap = MediaUtils.getVideoThumbnail(path);
        thumbnail.setImageBitmap(thumbBitmap);
        durationText.setText(message.getDurationText());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        showControls();

        // A position of 0 does not overwrite an earlier saved value.
        if (videoView != null && videoView.getCurrentPosition() != 0)
            savedPosition = videoView.getCurrentPosition();

        progressHandler.removeCallbacks(progressUpdater);
        System.out.println("ONPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && savedPosition != -1)
            videoView.seekTo(savedPosition);

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // When the fragment goes off screen, playback is released, its position saved and the
        // controls restored.
        if (!visible) {
            // Fragment is hidden or not visible to user anymore
            if (videoView != null) {
                savedPosition = videoView.getCurrentPosition();
                releaseVideo();
                showControls();

            }

        }

        // This runs on every call, both visible and hidden, so the progress loop always stops
        // here.
        if (progressHandler != null && progressUpdater != null)
            progressHandler.removeCallbacks(progressUpdater); // ← Stop the loop
    }


}
