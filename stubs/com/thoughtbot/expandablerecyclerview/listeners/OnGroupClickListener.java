/*
 * Stand-in for Expandable RecyclerView: OnGroupClickListener, a tap on a group header.
 */
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** Returns whether the group is expanded after the tap. */
    boolean onGroupClick(int flatPos);
}
