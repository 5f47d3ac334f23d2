/*
 * Stand-in for MultiContactPicker (com.github.broakenmedia:MultiContactPicker): the builder opens
 * the system's contact picker (one contact per pick); obtainResult reads the picked contact with
 * its phone numbers through the activity that opened the picker.
 */
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiContactPicker {
    private static WeakReference<Activity> lastActivity = new WeakReference<>(null);

    private MultiContactPicker() {
    }

    /**
     * Returns an empty list when the intent or its Uri is null or the weakly held activity is
     * gone; the library instead reads the picked contacts from the result intent's extras.
     */
    public static ArrayList<ContactResult> obtainResult(Intent data) {
        ArrayList<ContactResult> results = new ArrayList<>();
        Activity activity = lastActivity.get();
        Uri contactUri = data == null ? null : data.getData();
        if (activity == null || contactUri == null) return results;
        ContentResolver resolver = activity.getContentResolver();
        String contactId = null;
        String displayName = null;
        try (Cursor cursor = resolver.query(contactUri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                displayName = cursor.getString(1);
            }
        }
        if (contactId == null) return results;
        List<PhoneNumber> numbers = new ArrayList<>();
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        activity.getResources(), cursor.getInt(0), "");
                numbers.add(new PhoneNumber(label.toString(), cursor.getString(1)));
            }
        }
        results.add(new ContactResult(displayName, numbers));
        return results;
    }

    public static class Builder {
        private final Activity activity;
        private int bubbleColor;
        private int handleColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * bubbleColor and handleColor are only stored here, while the library's own picker screen
         * colors its fast-scroll bubble and handle with them.
         */
        public Builder bubbleColor(int color) {
            this.bubbleColor = color;
            return this;
        }

        public Builder handleColor(int color) {
            this.handleColor = color;
            return this;
        }

        public void showPickerForResult(int requestCode) {
            lastActivity = new WeakReference<>(activity);
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
        }
    }
}
