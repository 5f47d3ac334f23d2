/*
 * Colors the answer buttons 300 ms after option B is chosen, based on whether correctAnswer is
 * exactly B. The comparison is case-sensitive.
 */
package app.shorts;

import android.graphics.Color;

import com.devlomi.fireapp.R;

class OptionBResetRunnable implements Runnable {
    final OptionBClickListener clickListener;

    OptionBResetRunnable(OptionBClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        if (clickListener.correctAnswer.equals("B")) {
            clickListener.firstButton.setBackgroundResource(R.drawable.green_button_layout);
            clickListener.secondButton.setTextColor(Color.WHITE);
        } else {
            clickListener.secondButton.setBackgroundResource(R.drawable.green_button_layout);
            clickListener.firstButton.setBackgroundResource(R.drawable.red_button_layout);
            clickListener.fragment.clickGuard.guard(clickListener.secondButton, 600L);
        }
    }
}
