/*
 * Stand-in for Expandable RecyclerView (com.thoughtbot:expandablerecyclerview): ExpandableGroup, a
 * titled group of items shown under a header that expands and collapses.
 */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup<T extends Parcelable> implements Parcelable {
    private String title;
    private List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @SuppressWarnings("unchecked")
    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        int size = in.readInt();
        if (size >= 0) {
            String className = in.readString();
            ClassLoader loader = getClass().getClassLoader();
            try {
                if (className != null) loader = Class.forName(className).getClassLoader();
            } catch (ClassNotFoundException ignored) {
                // Fall back to this class's loader.
            }
            items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                items.add((T) in.readParcelable(loader));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        if (items == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(items.size());
        dest.writeString(items.isEmpty() ? null : items.get(0).getClass().getName());
        for (T item : items) {
            dest.writeParcelable(item, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExpandableGroup> CREATOR = new Creator<ExpandableGroup>() {
        @Override
        public ExpandableGroup createFromParcel(Parcel in) {
            return new ExpandableGroup(in);
        }

        @Override
        public ExpandableGroup[] newArray(int size) {
            return new ExpandableGroup[size];
        }
    };
}
