/*
 * Stand-in for WebRTC Android: PeerConnection; only its connection-state enum is used here.
 */
package org.webrtc;

public class PeerConnection {
    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    private PeerConnection() {
    }
}
