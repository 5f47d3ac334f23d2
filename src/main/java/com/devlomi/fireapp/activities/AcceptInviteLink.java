/*
 * Handles an incoming invite link by showing a profile bottom sheet at once and resolving the
 * link's code through InviteLinks with an InviteLinkHandler. If there is no usable code, it shows
 * a not-found toast and finishes. The handler stores userId and reaches the private sheet,
 * GroupManager and exit paths through the static accessors. Once userId is set, the sheet's back
 * callback runs removeGroupFromUsers and opens ChatActivity for that uid.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import app.firebase.sync.GroupManager;
import app.media.DeviceUtils;
import app.media.InviteLinks;
import app.ui.components.UserProfileBottomSheet;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.main.messaging.ChatActivity;

public class AcceptInviteLink extends BaseActivity implements UserProfileBottomSheet.Listener {

    /**
     * Created and shown in onCreate, before the link resolves, and filled in later by
     * InviteLinkHandler through getSheet.
     */
    private UserProfileBottomSheet sheet;

    /**
     * Stays null until InviteLinkHandler.onCodeReceived stores the resolved uid, and both
     * onBackRequested and openChat rely on it.
     */
    String userId;
    private GroupManager viewModel = new GroupManager();

    static UserProfileBottomSheet getSheet(AcceptInviteLink activity) {
        return activity.sheet;
    }

    static GroupManager getViewModel(AcceptInviteLink activity) {
        return activity.viewModel;
    }

    static void exitWithError(AcceptInviteLink activity) {
        activity.showErrorAndFinish();
    }

    static void exitWithNotFound(AcceptInviteLink activity) {
        activity.showNotFoundAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        sheet = new UserProfileBottomSheet();
        sheet.show(getSupportFragmentManager(), "");

        // The last path segment of the incoming URI is the code, so a path ending in /abc passes
        // "abc" to resolve.
        if (i.getData() != null && i.getData().getLastPathSegment() != null) {
            InviteLinks.resolve(i.getData().getLastPathSegment(), new InviteLinkHandler(this));

        } else {
            showNotFoundAndFinish();
        }

    }

    private void openChat() {
        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("uid", userId);
        startActivity(i);
        finish();
    }

    private void showErrorAndFinish() {
        Toast.makeText(this, R.string.error_contacting_server, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showFailureAndFinish(Throwable throwable) {
        Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showNotFoundAndFinish() {
        Toast.makeText(this, getString(R.string.group_not_found), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onBackRequested() {
        // Until the code resolves there is no uid, so the request is ignored and the sheet stays
        // up.
        if (userId == null) return;

        if (sheet != null) sheet.showPlaceholder();

        // openChat and showFailureAndFinish are the two outcomes handed over with the
        // removeGroupFromUsers result, and both end by finishing the activity.
        getDisposables().add(viewModel.removeGroupFromUsers(userId).subscribe(this::openChat, this::showFailureAndFinish));
    }

    @Override
    public void onDismiss() {
        // Closing the sheet ends the activity however far resolution has got.
        finish();
    }
}
