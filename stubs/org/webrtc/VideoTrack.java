/*
 * Stand-in for WebRTC Android: VideoTrack, a video track that hands each frame to its sinks.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    private final List<VideoSink> sinks = new ArrayList<>();

    public synchronized void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

}
