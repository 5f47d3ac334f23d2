/*
 * Runs as a started, unbound service that plays one audio file at a time and reports each stage
 * (prepared, started, progress with waveform, stopped, completed, error) as event objects handed
 * to EventBus.getDefault().post. Commands arrive through onStartCommand: start_play, seek_to and stop_audio, plus
 * an action-less intent that only reports headset state (sent from the service's own receiver of
 * the system's headset broadcasts). play asks for audio focus, prepares a new
 * MediaPlayer and starts a 200 ms progress loop. Proximity callbacks switch playback between the
 * music and voice-call streams by restarting at a slightly earlier position. Every stop path goes
 * through releasePlayer, which tears down the player, focus, wake lock, visualizer and foreground
 * state together.
 */
package com.devlomi.fireapp.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import android.app.Notification;
import android.os.Build;

import com.devlomi.fireapp.R;

import java.io.IOException;

import events.AudioCompletedEvent;
import events.AudioErrorEvent;
import events.AudioPreparedEvent;
import events.AudioProgressEvent;
import events.AudioStartedEvent;
import events.AudioStoppedEvent;

import app.media.AudioDeviceUtils;
import app.media.DeviceUtils;
import app.media.FileUtils;
import app.media.LogoutHelper;
import app.media.ProximityWakeLock;
import app.media.ServiceLauncher;

import org.greenrobot.eventbus.EventBus;

public class AudioService extends Service implements
        AudioManager.OnAudioFocusChangeListener, ProximityWakeLock.ProximityListener {
    /**
     * play replaces this with a new instance each time. releasePlayer releases it but keeps the
     * reference, so isPlaying depends on catching IllegalStateException.
     */
    MediaPlayer mediaPlayer;
    /**
     * url is kept so setPlaybackState can restart the same file. previousId and lastPosition
     * identify the item from the previous play call, so a stop event can be posted for it.
     */
    String url, currentId, previousId;
    AudioManager audioManager;
    ProximityWakeLock focusHelper;
    /**
     * Created on the thread that constructs the service and drives progressRunnable.
     */
    Handler handler = new Handler();
    //headsetState: 1 = external output connected, 0 = none
    //playState: 1 = normal playback, 0 = playback through the earpiece (proximity near)
    int position = -1, lastPosition = -1, headsetState = 0, playState = 1;
    private Visualizer visualizer;
    /**
     * Latest waveform captured by the visualizer; it is attached to every progress event until it
     * is overwritten.
     */
    byte[] waveform;

    /**
     * The system's headset reports, handed on through ServiceLauncher.notifyHeadsetState while a
     * note plays: output becoming noisy (unplugged) is state 0, a plug event carries its state.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isPlaying()) return;
            int state = AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction()) ? intent.getIntExtra("state", 0) : 0;
            ServiceLauncher.notifyHeadsetState(context, state);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives isPlaying and releasePlayer an instance to work on before the first play call.
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        focusHelper = new ProximityWakeLock(this, this);
        IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(headsetReceiver);
        if (mediaPlayer != null) {
            releasePlayer();
            mediaPlayer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action is only meaningful if it carries the headset extra. A null
        // intent is ignored.
        if (intent == null || intent.getAction() == null) {
            if (intent != null && intent.hasExtra("headsetstate_changed"))
                onHeadsetStateChanged(intent.getIntExtra("headsetstate_changed", 0));
        } else {
            String action = intent.getAction();

            // The stored playState is passed on, so a start request during earpiece mode plays on
            // the earpiece stream too.
            if (action.equals("start_play") && intent.getExtras() != null) {

                play(intent.getStringExtra("id"), intent.getStringExtra("url")
                        , intent.getIntExtra("pos", 0), intent.getIntExtra("progress", 0)
                        , playState);
            } else if (action.equals("seek_to") && intent.getExtras() != null) {
                seekTo(intent.getStringExtra("id"), intent.getIntExtra("progress", 0));
            } else if (action.equals("stop_audio") && currentId != null && playState != 0) {

                // Reached only when something has been played and playState is not 0, so stop
                // requests are ignored during earpiece playback.
                postStopped(currentId, position);
                releasePlayer();


            }
        }

        // The system does not recreate the service after killing it, and no pending intent is
        // redelivered.
        return START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            // Regaining focus does not resume stopped playback; it gives a ducked player its full
            // volume back.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isPlaying()) mediaPlayer.setVolume(1f, 1f);
                break;

            // LOSS falls through to LOSS_TRANSIENT, so both release the player and post a stop for
            // the current item.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: stop playback as well
                releasePlayer();
                postStopped(currentId, position);
                playState = 1;
                break;

            // Lowers this player's volume; the stream's volume stays as the user set it.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (isPlaying()) mediaPlayer.setVolume(0.2f, 0.2f);
                break;
        }


    }


    /**
     * The same position while playing toggles to pause. Otherwise any current playback is stopped
     * and reported under previousId and lastPosition, focus is requested on the resolved stream,
     * and a valid file is prepared synchronously, seeked, started and tracked. Focus refusal shows
     * a toast, and an invalid file posts an error.
     */
    public void play(final String id, String url, final int position, final int progress, int playState) {
        this.currentId = id;
        this.url = url;
        this.position = position;
        //if the user clicked the current playing audio then stop it
        if (isPlaying() && position == lastPosition) {
            // Items are matched by list position, not by id.
            pausePlayback();
        } else {
            if (isPlaying()) {
                releasePlayer();

                postStopped(previousId, lastPosition);
            }

            // Checks the output live rather than using the headsetState field. Example: playState
            // 0 with no external output gives STREAM_VOICE_CALL; the same state with headphones
            // gives STREAM_MUSIC.
            int streamType = resolveStreamType(playState, AudioDeviceUtils.hasExternalAudioOutput(audioManager) ? 1 : 0);
            int result = audioManager.requestAudioFocus(this, streamType,
                    AudioManager.AUDIOFOCUS_GAIN);


            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                if (FileUtils.isValidFile(url)) {
                    try {
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(streamType);

                        mediaPlayer.setDataSource(url);
                        // prepare blocks the calling thread until the data source is ready.
                        mediaPlayer.prepare();
                        // Proximity listening starts only when nothing external is connected, so
                        // earpiece switching happens only on the device speaker.
                        if (!AudioDeviceUtils.hasExternalAudioOutput(audioManager))
                            updateNotification();

                        final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                //there is an error
                                postError(id, position);
                                releasePlayer();
                                return false;
                            }
                        };
                        // The prepared event carries the full duration before any seek. Example:
                        // progress 0 seeks to 0. Progress -1, or progress equal to the duration (a
                        // finished item), skips the seek and playback starts from the beginning.
                        postPrepared(currentId, position, mediaPlayer.getDuration());

                        //if we didn't start from beginning
                        //seek to the position that the user listened to
                        if (progress != -1 && progress != mediaPlayer.getDuration())
                            mediaPlayer.seekTo(progress);


                        mediaPlayer.start();
                        if (DeviceUtils.isForegroundSupported())
                            startForegroundNotification();

                        //start wave form visualizer when playback starts
                        startVisualizer();


                        // The first progress tick comes after 100 ms; progressRunnable then
                        // repeats every 200 ms.
                        handler.removeCallbacks(progressRunnable);
                        handler.postDelayed(progressRunnable, 100);
                        postStarted(currentId, position, streamType);
                        setVisualizerEnabled(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        postError(id, position);
                        releasePlayer();
                    }


                    // On natural completion, progress ticks stop, a completed event with the
                    // duration is posted, the player is released, and playState returns to 1 so
                    // the next play uses the normal stream.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            handler.removeCallbacks(progressRunnable);
                            postCompleted(currentId, position, mp.getDuration());
                            setVisualizerEnabled(false);


                            releasePlayer();

                            AudioService.this.playState = 1;

                        }
                    });

                    // Returning false tells MediaPlayer the error was not handled, which also
                    // triggers the completion listener.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            //there is an error
                            postError(id, position);
                            releasePlayer();
                            return false;
                        }
                    });
                } else {
                    postError(id, position);
                }
            } else {
                Toast.makeText(this, R.string.could_not_request_audio_focus, Toast.LENGTH_SHORT).show();
            }

        }

        // Runs on every path, including pause and failure, so the next call compares against this
        // item.
        lastPosition = position;
        previousId = id;
    }

    private void setVisualizerEnabled(boolean isEnabled) {
        if (visualizer != null)
            visualizer.setEnabled(isEnabled);
    }


    /**
     * Reads the position, posts it with the latest waveform and reschedules itself. Any exception,
     * such as one from a released player, skips the reschedule and ends the loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                int progress = getCurrentPosition();
                postProgress(currentId, position, progress, waveform);
                handler.postDelayed(this, 200);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Order: stop proximity listening, release the wake lock, abandon focus, drop the visualizer,
     * stop and release the player, then leave the foreground. An exception at any step is printed
     * and skips the remaining steps.
     */
    private void releasePlayer() {
        try {
            focusHelper.stopListening();
            focusHelper.releaseWakeLock();
            audioManager.abandonAudioFocus(this);
            releaseVisualizer();
            if (isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            if (DeviceUtils.isForegroundSupported())
                stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the effect and clears the reference; startVisualizer builds a new one on the next playback.
     */
    private void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * Ignored unless the id matches the current item and the player is actually playing.
     */
    public void seekTo(String id, int progress) {
        //seekTo is called when seekBar progress changes
        if (currentId != null && currentId.equals(id)) {
            if (isPlaying())
                mediaPlayer.seekTo(progress);
        }


    }


    /**
     * Does nothing when not playing or when the state is unchanged. Example: at 5000 ms, switching
     * to 0 releases the player and replays from 4800 ms on the voice-call stream. Switching to 1
     * stops playback and posts a stop instead of restarting.
     */
    public void setPlaybackState(int playbackStatus) {

        if (!isPlaying()) {
            return;
        }

        //resume slightly before the current position
        int progress = mediaPlayer.getCurrentPosition() - 200;
        if (playState != playbackStatus) {
            playState = playbackStatus;
            if (playbackStatus == 1) {
                releasePlayer();
                postStopped(currentId, position);
            } else {
                //restart playback so the new stream type takes effect
                releasePlayer();
                // The player was just released, so isPlaying is false and play does not treat the
                // same position as a pause toggle.
                play(currentId, url, position, progress, playState);
            }

        }
    }

    private void updateNotification() {

        // Only starts proximity listening; onNear and onFar depend on it.
        focusHelper.startListening();
    }

    private void startVisualizer() {
        try {
            // Attaches to the new player's audio session. The capture size is the largest the
            // range allows, and the rate is half the maximum.
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // The true and false flags request waveform data only, so onFftDataCapture is never
            // fed.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                  int samplingRate) {
                    //bytes here is the waveform
                    waveform = bytes;
                }

                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            // Failures here are swallowed. The visualizer then stays null and progress events keep
            // the previous waveform.
            setVisualizerEnabled(true);
        } catch (Exception e) {

        }
    }

    //earpiece stream only in proximity mode without an external output
    private int resolveStreamType(int playState, int headsetState) {
        return playState == 0 && headsetState == 0 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }

    //changing proximity
    @Override
    public void onNear() {
        if (isPlaying()) {
            setPlaybackState(0);
            // Acquired after setPlaybackState, because the releasePlayer call inside that restart
            // releases the wake lock.
            focusHelper.acquireWakeLock();
        }
    }

    //changing proximity
    @Override
    public void onFar() {
        // Moving away from the sensor stops playback rather than resuming it on the music stream.
        if (isPlaying())
            setPlaybackState(1);
    }

    public void onHeadsetStateChanged(int headsetState) {
        // The stored value is read only by the ducking path; play checks the output itself.
        this.headsetState = headsetState;
        //if there is no output and playback is playing then pause the playback
        if (headsetState == 0 && isPlaying())
            pausePlayback();
    }


    /**
     * Pausing also releases the player, so continuing requires a new play call with a progress
     * value.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        postStopped(currentId, position);
        setVisualizerEnabled(false);
        releasePlayer();
        handler.removeCallbacks(progressRunnable);
        playState = 1;
    }

    public boolean isPlaying() {
        try {
            // A released player throws IllegalStateException, which is reported here as not
            // playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Keeps the service in the foreground with a notification built by LogoutHelper; releasePlayer
     * leaves the foreground.
     */
    private void startForegroundNotification() {
        //start service in foreground (type 2 = media playback), as ServiceCompat.startForeground
        //does; the served androidx core (1.9) has no such method yet
        Notification notification = new LogoutHelper(this).buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(-2, notification, 2);
        else
            startForeground(-2, notification);
    }

    private void postProgress(String id, int position, int progress, byte[] waveform) {
        EventBus.getDefault().post(new AudioProgressEvent(id, position, progress, waveform));
    }

    private void postPrepared(String id, int position, int duration) {
        EventBus.getDefault().post(new AudioPreparedEvent(id, position, duration));
    }

    private void postCompleted(String id, int position, int duration) {
        EventBus.getDefault().post(new AudioCompletedEvent(id, position, duration));
    }

    private void postStarted(String id, int position, int streamType) {
        EventBus.getDefault().post(new AudioStartedEvent(id, position, streamType));
    }

    private void postStopped(String id, int position) {
        EventBus.getDefault().post(new AudioStoppedEvent(id, position));
    }

    private void postError(String id, int position) {
        EventBus.getDefault().post(new AudioErrorEvent(id, position));
    }

    private int getCurrentPosition() {
        // Returns 0 only when there is no player. A released player still throws here, and
        // progressRunnable catches it.
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();

        return 0;
    }
}
