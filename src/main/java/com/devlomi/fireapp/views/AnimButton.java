/*
 * The reply row's record button: a RecordButton that shows a microphone while it records voice
 * notes (state 1) and a send arrow while the field has text (state 2), with a short scale
 * animation when it changes state.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.devlomi.fireapp.R;
import com.devlomi.record_view.RecordButton;

public class AnimButton extends RecordButton {
    public static final int STATE_RECORD = 1;
    public static final int STATE_SEND = 2;

    private int state;

    public AnimButton(Context context) {
        this(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        goToState(STATE_RECORD);
    }

    public void goToState(int newState) {
        if (newState == state) return;
        state = newState;
        setImageResource(newState == STATE_SEND ? R.drawable.ic_send_comment : R.drawable.ic_mic_unplayed);
        setScaleX(0.5f);
        setScaleY(0.5f);
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
