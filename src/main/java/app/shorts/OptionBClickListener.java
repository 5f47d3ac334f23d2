/*
 * Handles picking option B in a quiz overlay. It mirrors OptionAClickListener but darkens the text
 * of both buttons and seeks to optionBKey. Both buttons are disabled before the seek, and
 * OptionBResetRunnable is posted after 300 ms to color the result.
 */
package app.shorts;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

class OptionBClickListener implements View.OnClickListener {
    final ShortsFragment fragment;
    final Button firstButton;
    final Button secondButton;
    final String correctAnswer;

    OptionBClickListener(ShortsFragment fragment, Button firstButton, Button secondButton, String correctAnswer) {
        this.fragment = fragment;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.correctAnswer = correctAnswer;
    }

    @Override
    public void onClick(View view) {
        fragment.quizLowDone = true;
        fragment.clickGuard.guard(view, 600L);
        firstButton.setTextColor(Color.BLACK);
        secondButton.setTextColor(Color.BLACK);
        firstButton.setClickable(false);
        secondButton.setClickable(false);
        // optionBKey must parse as a long, otherwise NumberFormatException is thrown before the
        // seek.
        long seekPos = Long.parseLong(fragment.optionBKey);
        // For example, if quizTimeMax is 9000 and optionBKey is 9000, quizHighDone becomes true;
        // with 4000 it becomes false.
        fragment.quizHighDone = seekPos == fragment.quizTimeMax;
        fragment.seekTo(seekPos);
        new Handler().postDelayed(new OptionBResetRunnable(this), 300L);
    }
}
