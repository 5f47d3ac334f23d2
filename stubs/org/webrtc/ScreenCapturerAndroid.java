/*
 * Stand-in for WebRTC Android: ScreenCapturerAndroid, a capturer of the screen through the
 * MediaProjection permission result. No frames are produced here; stopping the capture ends the
 * projection and tells its callback, as the library does.
 */
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private boolean capturing;
    private boolean disposed;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
                                 MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
        capturing = true;
    }

    @Override
    public synchronized void stopCapture() {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
        if (capturing) {
            capturing = false;
            mediaProjectionCallback.onStop();
        }
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
