/*
 * Colors the answer buttons 300 ms after option A is chosen, based on whether correctAnswer is
 * exactly A. The comparison is case-sensitive, and a null correctAnswer would throw.
 */
package app.shorts;

import android.graphics.Color;

import com.devlomi.fireapp.R;

class OptionAResetRunnable implements Runnable {
    final OptionAClickListener clickListener;

    OptionAResetRunnable(OptionAClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        if (clickListener.correctAnswer.equals("A")) {
            clickListener.firstButton.setBackgroundResource(R.drawable.green_button_layout);
            clickListener.secondButton.setTextColor(Color.WHITE);
        } else {
            clickListener.firstButton.setBackgroundResource(R.drawable.red_button_layout);
            clickListener.secondButton.setBackgroundResource(R.drawable.green_button_layout);
            clickListener.fragment.clickGuard.guard(clickListener.secondButton, 600L);
        }
    }
}
