/*
 * Intents for a contact card's actions: fromGroup builds the "add to contacts" screen of the phone
 * filled with the card's name and first number.
 */
package app.media;

import android.content.Intent;
import android.provider.ContactsContract;

import com.devlomi.fireapp.model.realms.ItemGroup;
import com.devlomi.fireapp.model.realms.ParcelableString;

public class CallActionType {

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
