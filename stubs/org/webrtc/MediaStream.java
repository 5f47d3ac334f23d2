/*
 * Stand-in for WebRTC Android: MediaStream, a labelled group of tracks.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    public MediaStream(String id) {
        this.id = id;
    }

    public boolean addTrack(VideoTrack track) {
        return !videoTracks.contains(track) && videoTracks.add(track);
    }
}
