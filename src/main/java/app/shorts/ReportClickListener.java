/*
 * Replaces the options sheet with the report dialog. It dismisses the sheet, inflates the
 * radio-group layout through its binding, and wires every control before showing the AlertDialog.
 * The positive button only cancels. All seven options share one ReasonSelectListener so they can
 * uncheck each other. The negative button submits through ReportSubmitListener.
 */
package app.shorts;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.devlomi.fireapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.binding.RadioGroupBinding;

class ReportClickListener implements View.OnClickListener {
    final MoreOptionsListener moreOptions;
    final BottomSheetDialog dialog;

    ReportClickListener(MoreOptionsListener moreOptions, BottomSheetDialog dialog) {
        this.moreOptions = moreOptions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(moreOptions.adapter.fragment.getContext());
        View contentView = LayoutInflater.from(moreOptions.adapter.fragment.getContext()).inflate(R.layout.dialog_radio_group,
                null);
        RadioGroupBinding binding = RadioGroupBinding.bind(contentView);
        builder.setView(binding.getRoot());
        // The dialog is created before wiring, so the cancel and submit listeners can hold it and
        // dismiss it.
        AlertDialog alertDialog = builder.create();
        binding.positiveButton.setOnClickListener(new CancelDialogListener(this, alertDialog));
        // A single instance shared by all seven options is what lets one click clear the others.
        ReasonSelectListener selectListener = new ReasonSelectListener(this, contentView, binding);
        binding.optionOne.setOnClickListener(selectListener);
        binding.optionTwo.setOnClickListener(selectListener);
        binding.optionThree.setOnClickListener(selectListener);
        binding.optionFour.setOnClickListener(selectListener);
        binding.optionFive.setOnClickListener(selectListener);
        binding.optionSix.setOnClickListener(selectListener);
        binding.optionSeven.setOnClickListener(selectListener);
        binding.negativeButton.setOnClickListener(new ReportSubmitListener(this, alertDialog));
        alertDialog.show();
    }
}
