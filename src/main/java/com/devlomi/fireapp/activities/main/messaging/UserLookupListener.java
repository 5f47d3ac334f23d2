/*
 * Looks up a user by the phone number entered in the search dialog and opens a chat with them.
 * onPhoneSubmitted shows the progress dialog and subscribes to getUserByPhone; every outcome
 * dismisses the dialog first. Dismissing the dialog disposes the subscription, which is also
 * registered with the activity's disposables.
 */
package com.devlomi.fireapp.activities.main.messaging;

import app.firebase.sync.CurrentUser;
import app.media.SnackbarHelper;

import app.dialogs.UserSearchDialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.devlomi.fireapp.model.realms.User;

class UserLookupListener implements UserSearchDialog.UserSearchListener {
    final ChatActivity chatActivity;
    final ProgressDialog dialog;

    UserLookupListener(ChatActivity chatActivity, ProgressDialog progressDialog) {
        this.chatActivity = chatActivity;
        dialog = progressDialog;
    }

    /**
     * A null user gets the snackbar. A user whose uid matches this chat's uid or the current
     * user's uid is ignored without any message, so the lookup never reopens the same chat or a
     * chat with oneself.
     */
    private void onUserLoaded(ProgressDialog progressDialog, User user) {
        progressDialog.dismiss();
        if (user == null) {
            SnackbarHelper.showMessage(chatActivity);
            return;
        }
        if (user.getUid().equals(chatActivity.uid) ||
                user.getUid().equals(CurrentUser.getCurrentUid())) {
            return;
        }
        ChatActivity.openChatOf(chatActivity, user);
    }

    private void onUserLoadError(ProgressDialog progressDialog, Throwable th) {
        progressDialog.dismiss();
        SnackbarHelper.showMessage(chatActivity);
    }

    /**
     * Completion shows the same snackbar as the not-found and error paths.
     */
    private void onUserLoadComplete(ProgressDialog progressDialog) {
        progressDialog.dismiss();
        SnackbarHelper.showMessage(chatActivity);
    }

    private static void disposeOnDismiss(io.reactivex.disposables.Disposable disposable, DialogInterface dialogInterface) {
        disposable.dispose();
    }

    @Override
    public void onPhoneSubmitted(String str) {
        dialog.show();
        UserLookupListener listener = this;
        ProgressDialog progressDialog = dialog;
        io.reactivex.disposables.Disposable subscribe = chatActivity.userRepository.
                fetchUserByPhone(str).subscribe(user ->
                    onUserLoaded(progressDialog, (User) user),
                    error -> onUserLoadError(progressDialog, (Throwable) error),
                    () -> listener.onUserLoadComplete(progressDialog));
        // Dismissing the dialog, including the dismiss calls in the callbacks above, disposes the
        // lookup, so backing out of the dialog stops it.
        dialog.setOnDismissListener(dialogInterface ->
            disposeOnDismiss(subscribe, dialogInterface));
        chatActivity.getDisposables().add(subscribe);
    }
}
