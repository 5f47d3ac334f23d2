/*
 * Stand-in for WebRTC Android: VideoFrame, one decoded frame.
 */
package org.webrtc;

public class VideoFrame {
}
