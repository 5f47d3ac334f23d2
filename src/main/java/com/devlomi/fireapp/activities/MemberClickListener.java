/*
 * Turns taps on contact-card entries into chats. A tap looks up the entry's text with
 * getUserByPhone behind a progress dialog, then opens a chat with the found user or shows a
 * snackbar. A long press hands the text to MemberHelper.
 */
package com.devlomi.fireapp.activities;

import android.view.View;
import android.widget.Toast;

import app.chatui.TitleListAdapter;
import app.media.MemberHelper;
import app.media.NetworkUtils;
import app.media.SnackbarHelper;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.ItemGroup;
import com.devlomi.fireapp.model.realms.ParcelableString;
import com.devlomi.fireapp.model.realms.User;
import com.google.android.material.snackbar.Snackbar;

class MemberClickListener implements TitleListAdapter.OnItemClickListener {
    final ContactDetailsActivity activity;
    final ItemGroup item;

    MemberClickListener(ContactDetailsActivity activity, ItemGroup item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onItemClick(View view, int position) {

        // Connectivity is checked before the dialog is shown, so no dialog opens while offline.
        if (!NetworkUtils.isConnected(activity)) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.please_check_your_connection_and_try_again, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Assumes every list entry is a ParcelableString, since any other type fails the cast.
        ParcelableString txt = (ParcelableString) item.getItemsList().get(position);
        // Shown before the request, and both outcome methods dismiss it.
        activity.showProgressDialog();
        activity.getDisposables().add(activity.getUserRepository().fetchUserByPhone(txt.getText()).subscribe(user -> onMemberLoaded((User) user), e -> onMemberError(e)));
    }

    private void onMemberError(Throwable error) {
        activity.dismissDialog();

        SnackbarHelper.showMessage(activity);
    }

    private void onMemberLoaded(User user) {
        // A lookup that returns no user gets the same dismissal and snackbar as an error.
        if (user == null) {
            activity.dismissDialog();
            SnackbarHelper.showMessage(activity);
            return;
        }

        activity.dismissDialog();
        ContactDetailsActivity.startChatWith(activity, user);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ParcelableString txt = (ParcelableString) item.getItemsList().get(position);
        MemberHelper.handle(activity, txt.getText());
        // The toast appears whatever MemberHelper.handle does, and long press skips the
        // connectivity check.
        Toast.makeText(activity, R.string.user_copied_to_your_contact, Toast.LENGTH_SHORT).show();

    }
}
