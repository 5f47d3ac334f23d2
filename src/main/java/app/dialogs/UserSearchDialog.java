/*
 * The dialog where a phone number is typed to find a user of the app; the number goes to the
 * listener when confirmed.
 */
package app.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.devlomi.fireapp.R;

public class UserSearchDialog {

    public interface UserSearchListener {
        void onPhoneSubmitted(String phone);
    }

    private final AlertDialog dialog;

    public UserSearchDialog(Context context, UserSearchListener listener) {
        EditText phone = new EditText(context);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint(R.string.enter_phone_number_hint);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.search_user_by_phone)
                .setView(phone)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    String number = phone.getText().toString().trim();
                    if (!number.isEmpty()) listener.onPhoneSubmitted(number);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
