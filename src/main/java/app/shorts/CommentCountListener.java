/*
 * Shows a post's comment total in subtitleText, from a snapshot whose children are top-level
 * comments, each with an optional reply child.
 */
package app.shorts;

import com.devlomi.fireapp.comments.PostViewHolder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class CommentCountListener implements ValueEventListener {
    final ShortsAdapter adapter;
    final PostViewHolder holder;

    CommentCountListener(ShortsAdapter adapter, PostViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A missing node shows the word Comment instead of a number.
        if (snapshot.exists()) {
            // The total counts each comment plus its replies. For example, 3 comments with 2, 0
            // and 1 replies give 3 + 3 = 6, passed to fragment.formatCount.
            int count = (int) snapshot.getChildrenCount();
            int subReplies = 0;

            for (DataSnapshot snap : snapshot.getChildren()) {
                subReplies = subReplies + (int) snap.child("reply").getChildrenCount();
            }
            if (count > 0) {
                holder.subtitleText.setText(adapter.fragment.formatCount(count + subReplies));
            } else {
                holder.subtitleText.setText(Integer.toString(0));
            }
        } else
            holder.subtitleText.setText("Comment");
    }
}
