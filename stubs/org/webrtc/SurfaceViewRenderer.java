/*
 * Stand-in for WebRTC Android: SurfaceViewRenderer, a SurfaceView that renders the frames of a
 * video track. Without the native renderer it only keeps the last frame it was given.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private volatile VideoFrame lastFrame;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        lastFrame = frame;
    }
}
