/*
 * Stand-in for CJT camera library (cjt2325:cameralibrary): ErrorListener, camera and microphone
 * errors of a JCameraView.
 */
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
