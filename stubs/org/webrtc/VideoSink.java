/*
 * Stand-in for WebRTC Android: VideoSink, a receiver of video frames.
 */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
