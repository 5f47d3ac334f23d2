/*
 * Handles picking option A in a quiz overlay. It marks quizLowDone, disables both answer buttons
 * so only one answer counts, and seeks the player to the time given in optionAKey. It then posts
 * OptionAResetRunnable after 300 ms to color the result.
 */
package app.shorts;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

class OptionAClickListener implements View.OnClickListener {
    final ShortsFragment fragment;
    final Button firstButton;
    final Button secondButton;
    final String correctAnswer;

    OptionAClickListener(ShortsFragment fragment, Button firstButton, Button secondButton, String correctAnswer) {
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
        secondButton.setClickable(false);
        firstButton.setClickable(false);
        // optionAKey must be a decimal long; any other text makes parseLong throw
        // NumberFormatException.
        long seekPos = Long.parseLong(fragment.optionAKey);
        // quizHighDone is true only when the chosen seek time equals quizTimeMax exactly.
        fragment.quizHighDone = seekPos == fragment.quizTimeMax;
        fragment.seekTo(seekPos);
        new Handler().postDelayed(new OptionAResetRunnable(this), 300L);
    }
}
