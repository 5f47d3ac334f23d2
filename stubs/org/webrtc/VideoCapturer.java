/*
 * Stand-in for WebRTC Android (org.webrtc): VideoCapturer, a source of video frames. The native
 * WebRTC library does not load on this machine's JVM, so org.webrtc here is plain Java.
 */
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    boolean isScreencast();
}
