/*
 * Stand-in for Expandable Check RecyclerView: OnChildCheckChangedListener, a child's check box
 * toggled by a tap.
 */
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangedListener {
    void onChildCheckChanged(View view, boolean checked, int flatPos);
}
