/*
 * Stand-in for Expandable RecyclerView: ExpandableList, the groups with which of them are
 * expanded, and the mapping between flat adapter positions and group/child positions.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int numberOfVisibleItemsInGroup(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flPos) {
        int remaining = flPos;
        for (int i = 0; i < groups.size(); i++) {
            int count = numberOfVisibleItemsInGroup(i);
            if (remaining == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1, flPos);
            } else if (remaining < count) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, remaining - 1, flPos);
            }
            remaining -= count;
        }
        throw new IllegalArgumentException("Unknown state: " + flPos);
    }

    /** The flat position of the header of the group. */
    public int getFlattenedGroupIndex(int groupIndex) {
        int flat = 0;
        for (int i = 0; i < groupIndex; i++) {
            flat += numberOfVisibleItemsInGroup(i);
        }
        return flat;
    }
}
