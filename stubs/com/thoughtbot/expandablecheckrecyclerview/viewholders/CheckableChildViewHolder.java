/*
 * Stand-in for Expandable Check RecyclerView: CheckableChildViewHolder, the holder of a checkable
 * item; a tap toggles its Checkable and reports the change.
 */
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {
    private OnChildCheckChangedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void onBindViewHolder(int flatPos, boolean checked) {
        getCheckable().setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        Checkable checkable = getCheckable();
        checkable.toggle();
        if (listener != null) listener.onChildCheckChanged(v, checkable.isChecked(), getAdapterPosition());
    }

    public void setOnChildCheckedListener(OnChildCheckChangedListener listener) {
        this.listener = listener;
    }
}
