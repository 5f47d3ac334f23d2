/*
 * Wraps one string as a Realm object that can also be passed through an Android Parcel. The parcel
 * format is just that string, written and read in the same order.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class ParcelableString extends RealmObject implements Parcelable {

    /**
     * Rebuilds instances from a parcel through the protected parcel constructor, as the Parcelable
     * contract requires.
     */
    public static final Creator<ParcelableString> CREATOR = new Creator<ParcelableString>() {
        @Override
        public ParcelableString createFromParcel(Parcel in) {
            return new ParcelableString(in);
        }

        @Override
        public ParcelableString[] newArray(int size) {
            return new ParcelableString[size];
        }
    };
    private String value;

    protected ParcelableString(Parcel in) {
        value = in.readString();
    }

    /**
     * Two instances are equal when their wrapped strings match, so wrappers of "a" and "a" are
     * equal. Anything that is not a ParcelableString is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ParcelableString) {
            ParcelableString another = (ParcelableString) obj;
            if (value == null ? another.getText() == null : value.equals(another.getText())) {
                return true;
            }
        }

        return false;
    }

    public String getText() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }


    /**
     * The no-argument constructor leaves value null until a value is assigned.
     */
    public ParcelableString() {
    }

    public ParcelableString(String id) {
        value = id;
    }


}
