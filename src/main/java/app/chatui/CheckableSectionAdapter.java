/*
 * Renders grouped, checkable items as sections. Each group shows a header with its title. When a
 * group is expanded, it also shows one checkable row per item, labeled with that item's
 * ParcelableString text. The superclass CheckableChildRecyclerViewAdapter drives creation and binding
 * through the on...ViewHolder hooks, and this class inflates and fills the header and row layouts.
 * It also computes flat list positions from expandableList's expandedGroupIndexes and groups, so
 * notifySectionHeaders can refresh every header in place.
 */
package app.chatui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.ParcelableString;

import java.util.List;

import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class CheckableSectionAdapter extends CheckableChildRecyclerViewAdapter {

    public CheckableSectionAdapter(List<CheckedExpandableGroup> itemGroups) {
        super(itemGroups);
    }

    /**
     * A group's header sits at a flat position equal to the total row count of all earlier groups.
     * For example, if group 0 is expanded with 3 items it takes 4 rows and a collapsed group 1
     * takes 1 row, so group 2's header is at flat position 5. For groupPos 0 the loop never runs
     * and the result is 0.
     */
    private int sumItemsBefore(int groupPos) {
        int count = 0;
        for (int i = 0; i < groupPos; i++) {
            count += itemCountAt(i);
        }
        return count;
    }


    /**
     * A collapsed group counts as its header row alone. This depends on expandedGroups and groups
     * being indexed the same way.
     */
    private int itemCountAt(int groupPos) {
        //+1 for header
        return (expandableList.expandedGroupIndexes[groupPos]) ? ((ExpandableGroup) expandableList
                .groups.get(groupPos)).getItemCount() + 1 : 1;
    }

    class SectionHeaderViewHolder extends GroupViewHolder {
        private TextView titleText;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
        }

        public void setHeader(ExpandableGroup g) {
            titleText.setText(g.getTitle());
        }
    }

    class CheckableChildViewHolder extends com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder {

        private CheckedTextView checkedText;

        public CheckableChildViewHolder(View itemView) {
            super(itemView);
            checkedText = itemView.findViewById(R.id.checked_text);
        }

        @Override
        public Checkable getCheckable() {
            return checkedText;
        }

        public void setLabel(String label) {
            checkedText.setText(label);
        }
    }

    @Override
    public CheckableSectionAdapter.SectionHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_table_header, parent, false);
        return new CheckableSectionAdapter.SectionHeaderViewHolder(view);
    }


    @Override
    public CheckableSectionAdapter.CheckableChildViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_table_row_checkable, parent, false);
        return new CheckableSectionAdapter.CheckableChildViewHolder(view);
    }


    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPos, ExpandableGroup g) {
        bindHeader((SectionHeaderViewHolder) holder, groupPos, g);
    }

    public void bindHeader(CheckableSectionAdapter.SectionHeaderViewHolder holder, int groupPos, ExpandableGroup g) {
        holder.setHeader(g);
    }

    @Override
    public void onBindCheckChildViewHolder(com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder holder, int groupPos, CheckedExpandableGroup g, int childPos) {
        bindChild((CheckableSectionAdapter.CheckableChildViewHolder) holder, groupPos, g, childPos);

    }

    public void bindChild(CheckableSectionAdapter.CheckableChildViewHolder holder, int groupPos, CheckedExpandableGroup g, int childPos) {
        // Every item in a group must be a ParcelableString; the cast fails on anything else.
        holder.setLabel(((ParcelableString) g.getItems().
                get(childPos)).getText());

    }


    // Refreshes the header row of every section at its flat position
    public void notifySectionHeaders() {
        // The loop length comes from expandedGroups, so that array must have one entry per group.
        for (int i = 0; i < expandableList
                .expandedGroupIndexes.length; i++) {
            notifyItemChanged(sumItemsBefore(i));
        }
    }

}
