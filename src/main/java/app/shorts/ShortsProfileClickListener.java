/*
 * Opens UserActivity for the author of the video bound at the stored position, passing that
 * author's name as the userId extra. The adapter shares one instance across the date text, card
 * and avatar of a page.
 */
package app.shorts;

import android.content.Intent;
import android.view.View;

import com.devlomi.fireapp.cck.activity.UserActivity;

class ShortsProfileClickListener implements View.OnClickListener {
    final ShortsAdapter adapter;
    final int position;

    ShortsProfileClickListener(ShortsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent profileIntent = new Intent(adapter.fragment.getContext(), UserActivity.class);
        profileIntent.putExtra("userId", adapter.fragment.videos.get(position).getName());
        // FLAG_ACTIVITY_NEW_TASK is set on the intent before the fragment starts the activity.
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.fragment.startActivity(profileIntent);
    }
}
