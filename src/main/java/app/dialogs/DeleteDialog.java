/*
 * The dialog that asks how to delete the selected messages: for me (action 0), cancel (action 1) or
 * for everyone (action 2), with a box to also delete the media files from this device.
 */
package app.dialogs;

import android.content.Context;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.devlomi.fireapp.R;

public class DeleteDialog {

    public interface ActionListener {
        void onActionSelected(int action, boolean deleteFiles);
    }

    private final AlertDialog dialog;

    public DeleteDialog(Context context, ActionListener listener) {
        CheckBox deleteFiles = new CheckBox(context);
        deleteFiles.setText(R.string.delete_files_too);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.delete_messages_title)
                .setView(deleteFiles)
                .setPositiveButton(R.string.delete_for_me,
                        (d, w) -> listener.onActionSelected(0, deleteFiles.isChecked()))
                .setNegativeButton(R.string.cancel,
                        (d, w) -> listener.onActionSelected(1, deleteFiles.isChecked()))
                .setNeutralButton(R.string.delete_for_everyone,
                        (d, w) -> listener.onActionSelected(2, deleteFiles.isChecked()))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
