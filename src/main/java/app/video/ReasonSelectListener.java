/*
 * Handles a click on any report option. It stores the checked option's text as the adapter's
 * reportReason, turns the submit button cyan and enables it, then unchecks every other option.
 * Sharing one instance across all seven options is what keeps a single reason selected.
 */
package app.video;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import app.binding.RadioGroupBinding;

class ReasonSelectListener implements View.OnClickListener {
    final ReportDialogListener reportListener;
    final View dialogView;
    final RadioGroupBinding binding;

    ReasonSelectListener(ReportDialogListener reportListener, View dialogView, RadioGroupBinding binding) {
        this.reportListener = reportListener;
        this.dialogView = dialogView;
        this.binding = binding;
    }

    @Override
    public void onClick(View object) {
        // The clicked view is looked up again by id in dialogView and cast, so every option must
        // be a RadioButton with its own id there.
        RadioButton radioButton = (RadioButton) dialogView.findViewById(object.getId());
        // A RadioButton is already checked when its click listener runs, so a click stores its
        // text, and clicking it again keeps it checked.
        if (radioButton.isChecked()) {
            binding.negativeButton.setTextColor(Color.CYAN);
            binding.negativeButton.setEnabled(true);

            // The text is written straight onto the adapter, so it outlives this dialog and is
            // what SubmitReportListener sends.
            reportListener.menuListener.adapter.reportReason = radioButton.getText().toString();
            Log.e("report", "report string: " + reportListener.menuListener.adapter.reportReason);
        }

        //uncheck other buttons
        if (binding.optionOne.getId() != object.getId()) {
            // Example: clicking optionThree leaves it checked and clears the six others, whichever
            // of them was checked before.
            binding.optionOne.setChecked(false);
        }
        if (binding.optionTwo.getId() != object.getId()) {
            binding.optionTwo.setChecked(false);
        }
        if (binding.optionThree.getId() != object.getId()) {
            binding.optionThree.setChecked(false);
        }
        if (binding.optionFour.getId() != object.getId()) {
            binding.optionFour.setChecked(false);
        }
        if (binding.optionFour.getId() != object.getId()) {
            binding.optionFour.setChecked(false);
        }
        if (binding.optionFive.getId() != object.getId()) {
            binding.optionFive.setChecked(false);
        }
        if (binding.optionSix.getId() != object.getId()) {
            binding.optionSix.setChecked(false);
        }
        if (binding.optionSeven.getId() != object.getId()) {
            binding.optionSeven.setChecked(false);
        }
    }
}
