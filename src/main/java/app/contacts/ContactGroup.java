/*
 * One shared contact: a name and its phone numbers (ParcelableString items), as a checkable
 * section of the contact-numbers picker (each number can be ticked; getSelected tells which) and
 * as the source of a contact message (MessageBuilder reads the name and the items). The items are
 * kept in an ArrayList whatever list they came in.
 */
package app.contacts;

import android.os.Parcel;

import com.devlomi.fireapp.model.realms.ParcelableString;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup extends MultiCheckExpandableGroup {

    public ContactGroup(String name, List<ParcelableString> numbers) {
        super(name, new ArrayList<>(numbers));
    }

    protected ContactGroup(Parcel in) {
        super(in);
    }

    public String getName() {
        return getTitle();
    }

    @SuppressWarnings("unchecked")
    public List<ParcelableString> getNumbers() {
        return getItems();
    }

    @SuppressWarnings("unchecked")
    public List<ParcelableString> getChildren() {
        return getItems();
    }

    /** Which numbers are ticked, by index of getNumbers. */
    public boolean[] getSelected() {
        return selectedChildren;
    }

    public void setChecked(int index) {
        checkChild(index);
    }

    public static final Creator<ContactGroup> CREATOR = new Creator<ContactGroup>() {
        @Override
        public ContactGroup createFromParcel(Parcel in) {
            return new ContactGroup(in);
        }

        @Override
        public ContactGroup[] newArray(int size) {
            return new ContactGroup[size];
        }
    };
}
