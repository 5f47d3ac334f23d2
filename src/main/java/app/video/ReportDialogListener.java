/*
 * Replaces the options sheet with an alert dialog that lists seven report reasons. All seven
 * options share one ReasonSelectListener, which stores the checked text in the adapter's
 * reportReason. negativeButton submits through SubmitReportListener, and positiveButton only
 * closes the dialog.
 */
package app.video;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.devlomi.fireapp.comments.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.binding.RadioGroupBinding;

class ReportDialogListener implements View.OnClickListener {
    final ItemMenuListener menuListener;
    final BottomSheetDialog bottomSheet;

    ReportDialogListener(ItemMenuListener menuListener, BottomSheetDialog bottomSheet) {
        this.menuListener = menuListener;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View view) {
        bottomSheet.dismiss();
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        View thatView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_radio_group, null);
        RadioGroupBinding binding = RadioGroupBinding.bind(thatView);

        builder.setView(binding.getRoot());

        // The dialog is created before its buttons are wired because DismissListener and
        // SubmitReportListener each need this AlertDialog instance to close it.
        final AlertDialog dialog = builder.create();
        binding.positiveButton.setOnClickListener(new DismissListener(this,dialog));
        final ReasonSelectListener listener = new ReasonSelectListener(this,thatView,binding );
        // One shared listener keeps the seven options mutually exclusive, because each click
        // unchecks every option other than the one clicked.
        binding.optionOne.setOnClickListener(listener);
        binding.optionTwo.setOnClickListener(listener);
        binding.optionThree.setOnClickListener(listener);
        binding.optionFour.setOnClickListener(listener);
        binding.optionFive.setOnClickListener(listener);
        binding.optionSix.setOnClickListener(listener);
        binding.optionSeven.setOnClickListener(listener);

        binding.negativeButton.setOnClickListener(new SubmitReportListener(this,dialog));

        dialog.show();
    }
}
