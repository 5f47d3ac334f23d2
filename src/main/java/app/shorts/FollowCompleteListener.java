/*
 * Runs the second step of a follow once the followings task finishes. On success, it passes the
 * same timestamp to the followers entry keyed by target then current user, and
 * FollowerSavedListener is chained on that task. On failure, it shows a toast through the
 * adapter's fragment context. Because the followers side is touched only after success, a failed
 * first step never reaches it.
 */
package app.shorts;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

class FollowCompleteListener implements OnCompleteListener {
    final FollowClickListener followClick;
    final String targetId;
    final String currentUserId;
    /**
     * The timestamp string is kept so both sides of the follow get the identical value.
     */
    final String timestamp;

    FollowCompleteListener(FollowClickListener clickListener, String targetId, String currentUserId, String timestamp) {
        this.followClick = clickListener;
        this.targetId = targetId;
        this.currentUserId = currentUserId;
        this.timestamp = timestamp;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            // Mirror the following entry on the followed user's side
            DatabaseReference followersRef = FirebaseDatabase.getInstance().getReference().child("followers").child(targetId).child(currentUserId);
            OnCompleteListener secondListener = new FollowerSavedListener(this);
            followersRef.setValue(timestamp).addOnCompleteListener(secondListener);
        } else {
            Toast.makeText(followClick.adapter.fragment.getContext(), "Failed to follow", Toast.LENGTH_SHORT).show();
        }
    }
}
