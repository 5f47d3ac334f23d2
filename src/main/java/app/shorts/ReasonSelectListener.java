/*
 * Makes seven separate radio buttons in the report dialog act as one group. On each click it
 * unchecks every option except the one clicked. If the clicked option is checked, it also enables
 * and recolours the submit button and stores the option's text in the fragment's label, which
 * ReportSubmitListener later sends as the report message.
 */
package app.shorts;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import app.binding.RadioGroupBinding;

class ReasonSelectListener implements View.OnClickListener {
    final ReportClickListener reportListener;
    final View contentView;
    final RadioGroupBinding binding;

    ReasonSelectListener(ReportClickListener reportListener, View contentView, RadioGroupBinding binding) {
        this.reportListener = reportListener;
        this.contentView = contentView;
        this.binding = binding;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is looked up again in the dialog content to get it as a
        // RadioButton, so this listener expects to be attached only to the option buttons.
        RadioButton rd = contentView.findViewById(v.getId());
        if (rd.isChecked()) {
            binding.negativeButton.setTextColor(Color.CYAN);
            binding.negativeButton.setEnabled(true);
            // Shared fragment state, read later by ReportSubmitListener and
            // ReportCompleteListener.
            reportListener.moreOptions.adapter.fragment.label = rd.getText().toString();
            Log.e("report", "report string: " + reportListener.moreOptions.adapter.fragment.label);
        }
        // Each option is compared by id, so the clicked button keeps its state and every other
        // option is cleared.
        if (binding.optionOne.getId() != v.getId())
            binding.optionOne.setChecked(false);
        if (binding.optionTwo.getId() != v.getId())
            binding.optionTwo.setChecked(false);
        if (binding.optionThree.getId() != v.getId())
            binding.optionThree.setChecked(false);
        if (binding.optionFour.getId() != v.getId())
            binding.optionFour.setChecked(false);
        if (binding.optionFour.getId() != v.getId())
            binding.optionFour.setChecked(false);
        if (binding.optionFive.getId() != v.getId())
            binding.optionFive.setChecked(false);
        if (binding.optionSix.getId() != v.getId())
            binding.optionSix.setChecked(false);
        if (binding.optionSeven.getId() != v.getId())
            binding.optionSeven.setChecked(false);

    }
}
