/*
 * Reports the result of the follow write with a toast. On success it also hides the follow button
 * two seconds later through HideFollowRunnable, which reaches the holder through this object's
 * outer field.
 */
package app.shorts;

import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class FollowerSavedListener implements OnCompleteListener {
    final FollowCompleteListener outer;

    FollowerSavedListener(FollowCompleteListener outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Toast.makeText(outer.followClick.adapter.fragment.getContext(), "Failed to follow", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(outer.followClick.adapter.fragment.getContext(), "Followed", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new HideFollowRunnable(this), 2000);
        }
    }
}
