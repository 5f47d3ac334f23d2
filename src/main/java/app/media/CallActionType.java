/*
 * Intents for a contact card's actions: fromGroup builds the "add to contacts" screen of the phone
 * filled with the card's name and first number. The int constants are the launch actions of the
 * call screen and CallingService ("call-action-type" extra); NEW_OUTGOING and START_CALL are one.
 */
package app.media;

import android.content.Intent;
import android.provider.ContactsContract;

import com.devlomi.fireapp.model.realms.ItemGroup;
import com.devlomi.fireapp.model.realms.ParcelableString;

public class CallActionType {

    public static final int NONE = 0;
    public static final int NEW_OUTGOING = 1;
    public static final int START_CALL = NEW_OUTGOING;
    public static final int CONNECT = 2;
    public static final int HANGUP = 3;
    public static final int INCOMING = 4;
    public static final int CONNECT_WITH_SERVICE = 5;
    public static final int DECLINE = 6;

    // called by the home screen at start-up: nothing to set up
    public static void noop() {
    }

    public static Intent fromGroup(ItemGroup group) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, group.getGroupNameText());
        if (group.getItemsList() != null && !group.getItemsList().isEmpty()) {
            ParcelableString number = (ParcelableString) group.getItemsList().get(0);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number.getText());
        }
        return intent;
    }
}
