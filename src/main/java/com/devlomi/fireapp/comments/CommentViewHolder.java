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
        likeIcon = view.findViewById(R.id.like_icon);
        dislikeIcon = view.findViewById(R.id.dislike_icon);
        replyButton = view.findViewById(R.id.reply_button);
        replyLabel = view.findViewById(R.id.reply_label);
        nameLabel = view.findViewById(R.id.name_label);
        userNameLabel = view.findViewById(R.id.user_name_label);
        dislikeCountLabel = view.findViewById(R.id.dislike_count_label);
        profileImage = view.findViewById(R.id.profile_image);
        replyTargetLabel = view.findViewById(R.id.reply_target_label);
        messageText = view.findViewById(R.id.message_text);
        timeText = view.findViewById(R.id.time_text);
        // replyLayout is used as a click target and header element on row 0, and as the highlight
        // layout for top-level rows.
        replyLayout = view.findViewById(R.id.reply_layout);
        replyPanel = view.findViewById(R.id.reply_panel);
        ownerAvatar = view.findViewById(R.id.owner_avatar);
        ownerActions = view.findViewById(R.id.owner_actions);
        ownerDivider = view.findViewById(R.id.owner_divider);
        shareLayout = view.findViewById(R.id.share_layout);
        backgroundImage = view.findViewById(R.id.background_image);
        statusText = view.findViewById(R.id.status_text);
        // replyBox's visibility picks which query startReply builds, and bindComment shows it for
        // the comment named by parentCommentKey.
        replyBox = view.findViewById(R.id.reply_box);
        ownerIcon = view.findViewById(R.id.owner_icon);
        adminBadge = view.findViewById(R.id.admin_badge);
        ownerLikeIcon = view.findViewById(R.id.owner_like_icon);
        ownerDislikeIcon = view.findViewById(R.id.owner_dislike_icon);
        ownerReplyIcon = view.findViewById(R.id.owner_reply_icon);
        ownerNameLabel = view.findViewById(R.id.owner_name_label);
        ownerTimeLabel = view.findViewById(R.id.owner_time_label);
        ownerMessageLabel = view.findViewById(R.id.owner_message_label);
        replyingToLabel = view.findViewById(R.id.replying_to_label);
        ownerProfileImage = view.findViewById(R.id.owner_profile_image);
        ownerCountLabel = view.findViewById(R.id.owner_count_label);
        ownerDateLabel = view.findViewById(R.id.owner_date_label);
        ownerStatusLabel = view.findViewById(R.id.owner_status_label);
        // ownerLayout is the layout handed to LayoutVisibilityListener and HighlightRunnable in
        // reply mode.
        ownerLayout = view.findViewById(R.id.owner_layout);
        ownerHighlight = view.findViewById(R.id.owner_highlight);

    }
}
