/*
 * Keeps the views of one comment row, looked up once when the holder is created. The fields form
 * two parallel sets: the plain ones used for top-level comments and the owner-prefixed ones used
 * in reply mode. CommentsAdapter.bindComment picks one set per mode and gives each view the role
 * it needs, so a field's name does not always match its use; for example, userNameLabel receives
 * the like count in top-level mode.
 */
package com.devlomi.fireapp.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fields are package-private so the adapter and its listener classes can reach them directly.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {

    ImageView likeIcon;
    ImageView dislikeIcon;
    ImageView replyButton;
    TextView replyLabel;
    TextView nameLabel;
    TextView userNameLabel;
    TextView dislikeCountLabel;
    ImageView profileImage;
    TextView replyTargetLabel;
    TextView messageText;
    TextView timeText;
    ConstraintLayout replyLayout;
    View replyPanel;
    ImageView ownerAvatar;
    LinearLayout ownerActions;
    View ownerDivider;
    LinearLayout shareLayout;
    ImageView backgroundImage;
    TextView statusText;
    LinearLayout replyBox;
    ImageView ownerIcon;
    ImageView adminBadge;
    ImageView ownerLikeIcon;
    ImageView ownerDislikeIcon;
    ImageView ownerReplyIcon;
    TextView ownerNameLabel;
    TextView ownerTimeLabel;
    TextView ownerMessageLabel;
    TextView replyingToLabel;
    ImageView ownerProfileImage;
    TextView ownerCountLabel;
    TextView ownerDateLabel;
    TextView ownerStatusLabel;
    ConstraintLayout ownerLayout;
    View ownerHighlight;

    /**
     * Each lookup runs once per holder rather than once per bind, which is the point of the
     * holder. findViewById returns null when the inflated layout has no view with that id, and any
     * later use of that field would then throw NullPointerException.
     */
    public CommentViewHolder(View view) {
        super(view);


        // likeIcon and dislikeIcon show the top-level row's vote state, and ownerLikeIcon and
        // ownerDislikeIcon show it in reply mode.
        likeIcon = view.findViewById(2131362597);
        dislikeIcon = view.findViewById(2131362276);
        replyButton = view.findViewById(2131362690);
        replyLabel = view.findViewById(2131362894);
        nameLabel = view.findViewById(2131362693);
        userNameLabel = view.findViewById(2131362599);
        dislikeCountLabel = view.findViewById(2131362278);
        profileImage = view.findViewById(2131362228);
        replyTargetLabel = view.findViewById(2131362230);
        messageText = view.findViewById(2131362226);
        timeText = view.findViewById(2131362224);
        // replyLayout is used as a click target and header element on row 0, and as the highlight
        // layout for top-level rows.
        replyLayout = view.findViewById(2131362194);
        replyPanel = view.findViewById(2131363322);
        ownerAvatar = view.findViewById(2131363267);
        ownerActions = view.findViewById(2131362897);
        ownerDivider = view.findViewById(2131363314);
        shareLayout = view.findViewById(2131362180);
        backgroundImage = view.findViewById(2131363265);
        statusText = view.findViewById(2131362899);
        // replyBox's visibility picks which query startReply builds, and bindComment shows it for
        // the comment named by parentCommentKey.
        replyBox = view.findViewById(2131362898);
        ownerIcon = view.findViewById(2131362512);
        adminBadge = view.findViewById(2131362056);
        ownerLikeIcon = view.findViewById(2131362598);
        ownerDislikeIcon = view.findViewById(2131362277);
        ownerReplyIcon = view.findViewById(2131362691);
        ownerNameLabel = view.findViewById(2131362895);
        ownerTimeLabel = view.findViewById(2131362694);
        ownerMessageLabel = view.findViewById(2131362600);
        replyingToLabel = view.findViewById(2131362279);
        ownerProfileImage = view.findViewById(2131362229);
        ownerCountLabel = view.findViewById(2131362231);
        ownerDateLabel = view.findViewById(2131362227);
        ownerStatusLabel = view.findViewById(2131362225);
        // ownerLayout is the layout handed to LayoutVisibilityListener and HighlightRunnable in
        // reply mode.
        ownerLayout = view.findViewById(2131362193);
        ownerHighlight = view.findViewById(2131363323);

    }
}
