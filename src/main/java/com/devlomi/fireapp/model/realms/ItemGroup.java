/*
 * Stores a named group of ParcelableString items plus a description as a Realm object, and lets it
 * travel between Android components as a Parcelable. Items enter only through the list constructor
 * or setItemsFrom, and both copy the given elements into a fresh RealmList. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order: the name first, then
 * the typed list.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Realm model holding a named group of items with a description.
 */

public class ItemGroup extends RealmObject implements Parcelable{
    private String groupDescription;
    private String groupName;

    public String getDescriptionText() {
        return groupDescription;
    }

    public String getCaption() {
        return groupDescription;
    }

    public String getName() {
        return groupName;
    }

    public void setName(String groupName) {
        this.groupName = groupName;
    }

    public void setCaptionList(List<ParcelableString> groupItems) {
        setItemsFrom(groupItems);
    }

    public String getGroupNameText() {
        return groupName;
    }

    /**
     * Returns the live list reference, not a copy, so changes made through it alter this group.
     */
    public RealmList getItemsList() {
        return items;
    }

    public void setDescriptionText(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public void setGroupNameText(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Builds a new RealmList from the elements and swaps it in, so the caller's list is not kept
     * as the backing store.
     */
    public void setItemsFrom(List<ParcelableString> groupItems) {
        RealmList<ParcelableString> groups = new RealmList<>();
        groups.addAll(groupItems);
        this.items = groups;
    }

    private RealmList<ParcelableString> items;


    public ItemGroup() {
    }

    public ItemGroup(String title, ArrayList<ParcelableString> items,String description) {
        this.groupName = title;
        this.items = new RealmList<ParcelableString>();
        this.items.addAll(items);
        this.groupDescription = description;
    }

    // Only the group name and the items are carried through a Parcel.
    protected ItemGroup(Parcel in) {
        this.groupName = in.readString();
        this.items = new RealmList<ParcelableString>();
        // The typed list is read with ParcelableString's CREATOR, which mirrors writeTypedList in
        // writeToParcel.
        this.items.addAll(in.createTypedArrayList(ParcelableString.CREATOR));
    }

    public static final Creator<ItemGroup> CREATOR = new Creator<ItemGroup>() {
        @Override
        public ItemGroup createFromParcel(Parcel in) {
            return new ItemGroup(in);
        }

        @Override
        public ItemGroup[] newArray(int size) {
            return new ItemGroup[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(groupName);
        parcel.writeTypedList(items);
    }
}
