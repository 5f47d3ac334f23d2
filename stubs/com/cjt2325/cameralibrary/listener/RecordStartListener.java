/*
 * Stand-in for the CJT camera library as forked for this app: RecordStartListener, told when a
 * video recording stops.
 */
package com.cjt2325.cameralibrary.listener;

public interface RecordStartListener {
    void onStop();
}
