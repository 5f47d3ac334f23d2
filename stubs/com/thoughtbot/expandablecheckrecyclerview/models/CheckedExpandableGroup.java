/*
 * Stand-in for Expandable Check RecyclerView (com.thoughtbot:expandablecheckrecyclerview):
 * CheckedExpandableGroup, an ExpandableGroup whose items can be checked.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public abstract class CheckedExpandableGroup extends ExpandableGroup {
    public boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[items.size()];
    }

    protected CheckedExpandableGroup(Parcel in) {
        super(in);
        selectedChildren = new boolean[in.readInt()];
        in.readBooleanArray(selectedChildren);
    }

    public void checkChild(int childIndex) {
        selectedChildren[childIndex] = true;
    }

    public void unCheckChild(int childIndex) {
        selectedChildren[childIndex] = false;
    }

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    public abstract void onChildClicked(int childIndex, boolean checked);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selectedChildren.length);
        dest.writeBooleanArray(selectedChildren);
    }
}
