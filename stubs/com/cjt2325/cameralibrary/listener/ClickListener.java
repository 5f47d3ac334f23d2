/*
 * Stand-in for CJT camera library: ClickListener, a tap on one of a JCameraView's side buttons.
 */
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
