/*
 * Receives the result of resolving an invite code and decides what AcceptInviteLink does next. The
 * outcome is to exit, to report existing membership, or to fill the bottom sheet with the group's
 * details. It works only through the activity's userId field and static accessors. Each
 * asynchronous step starts the next, in this order: local check, membership check, then info
 * fetch.
 */
package com.devlomi.fireapp.activities;

import android.widget.Toast;

import app.firebase.sync.CurrentUser;
import app.media.ChatRepository;
import app.media.InviteLinks;
import app.ui.components.UserProfileBottomSheet;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.User;

import kotlin.Pair;

class InviteLinkHandler implements InviteLinks.Callback {

    final AcceptInviteLink activity;

    InviteLinkHandler(AcceptInviteLink activity) {
        this.activity = activity;
    }

    @Override
    public void onNotFound() {
        AcceptInviteLink.exitWithNotFound(activity);
    }

    @Override
    public void onCodeReceived(String uid) {
        // Stored first so that the sheet's back request can act on this uid while the later
        // lookups are still pending.
        activity.userId = uid;

        User group = ChatRepository.getInstance().getUserByUid(uid);
        // A locally stored, active group for this uid means the user is already in it, which ends
        // the flow with the already-in-group toast before any remote call.
        if (group != null && group.getGroup() != null && group.getGroup().isActive()) {
            Toast.makeText(activity, R.string.you_already_in_group, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }

        activity.getDisposables().add(AcceptInviteLink.getViewModel(activity).getGroupMember(uid, CurrentUser.getCurrentUid()).subscribe(success -> {
            onGroupChecked(uid, success);
        }, throwable -> {
            onJoinError(throwable);
        }));
    }

    private void onGroupChecked(String uid, Boolean success) {
        // success is unboxed here, so it must not be null, and true finishes with the
        // already-in-group toast.
        if (success) {
            Toast.makeText(activity, R.string.you_already_in_group, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            activity.getDisposables().add(
                    AcceptInviteLink.getViewModel(activity).fetchGroupInfo(uid).subscribe(result -> onUserLoaded((Pair) result), error -> onLookupError(error)));
        }
    }

    private void onJoinError(Throwable throwable) {
        Toast.makeText(activity, R.string.cannot_join_group, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    private void onLookupError(Throwable throwable) {
        Toast.makeText(activity, R.string.cannot_join_group, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    private void onUserLoaded(Pair key) {
        User user = (User) key.getFirst();
        // The fetch result must carry a User and an Integer member count, because a different type
        // fails these casts.
        int memberCount = (Integer) key.getSecond();
        UserProfileBottomSheet profile = AcceptInviteLink.getSheet(activity);
        profile.showUser(user, memberCount);
    }
}
