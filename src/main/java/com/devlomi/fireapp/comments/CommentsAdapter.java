/*
 * Binds Firebase comment records to the rows of a CommentSheet, in one of two modes chosen by
 * sheet.isReplying: the top-level comment list or the replies to one comment. All shared
 * state lives in the sheet passed to the constructor. startReply copies the tapped comment into
 * placeholderNames, rebuilds commentsRef from a chain ending in that comment's key and "reply",
 * and builds new commentOptions; later binds read those fields back. bindComment picks one of two
 * view sets in CommentViewHolder for the current mode, attaches database listeners for likes,
 * dislikes, reply counts and author profiles, and wires taps to showReplyTo or startReply. Row 0
 * also acts as a header holding the share, owner and ad controls.
 */
package com.devlomi.fireapp.comments;

import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.shorts.ShortsFragment;

import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

class CommentsAdapter extends FirebaseRecyclerAdapter {
    /**
     * Every method reads and writes this sheet's public fields, so the adapter and the sheet must
     * stay paired for the adapter's whole life.
     */
    final CommentSheet sheet;

    /**
     * The options carry the query whose results become the rows; this adapter never changes them
     * itself and only puts replacement options into sheet.commentOptions.
     */
    CommentsAdapter(CommentSheet sheet, FirebaseRecyclerOptions options) {
        super(options);
        this.sheet = sheet;
    }

    /**
     * Used only in reply mode: it shows the reply banner and input dialog aimed at the tapped
     * reply rather than opening a new thread.
     */
    private void showReplyTo(TextView view, int position, View clicked) {
        sheet.inputSeparator.setVisibility(View.VISIBLE);
        sheet.replyToText.setVisibility(View.VISIBLE);
        // replyParentKey takes the name shown in the label, while replyTargetKey takes the
        // database key of the row at position.
        sheet.replyParentKey = view.getText().toString();
        sheet.replyTargetKey = getRef(position).getKey();
        // The name is HTML-encoded before being put into markup, so a name containing tags or
        // ampersands shows as literal text and cannot break the font span.
        String replyText = "Replying to: <font color=#03A9F4>@" + TextUtils.htmlEncode(view.getText().toString()) + "</font>";
        sheet.replyToText.setText(Html.fromHtml(replyText));
        sheet.inputDialog.show();
    }

    /**
     * Opens the reply thread for a top-level comment: it shows the loading and reply views,
     * records the comment in the sheet, and prepares the query that CommentsListRevealer uses
     * after a delay.
     */
    private void startReply(int position, commentmodel comment, TextView view, CommentViewHolder holder, View clicked) {
        sheet.postProgressBar.setVisibility(View.VISIBLE);
        sheet.loadingContainer.setVisibility(View.VISIBLE);
        sheet.commentCountText.setVisibility(View.GONE);
        sheet.replyLayout.setVisibility(View.VISIBLE);
        sheet.loadingContainer.bringToFront();
        sheet.rootContainer.bringToFront();
        // One Animation instance is started on both views below, so they animate together.
        Animation animation = AnimationUtils.loadAnimation(sheet.getContext(), R.anim.grow_top_to_bottom_short);
        sheet.loadingContainer.startAnimation(animation);
        sheet.replyLayout.startAnimation(animation);
        sheet.fadeIn(sheet.replyList, 400);
        sheet.fadeIn(sheet.replyLayout, 400);
        // placeholderNames acts as a fixed six-slot record: 0 key, 1 uid, 2 message text, 3 the
        // constant "nothing", 4 time, 5 the shown name. bindComment reads slots 0, 1, 2 and 4 when it
        // draws the reply-mode header, so this order must not change.
        sheet.placeholderNames[0] = getRef(position).getKey();
        sheet.placeholderNames[1] = comment.getUid();
        sheet.placeholderNames[2] = comment.getUsermsg();
        String[] names = sheet.placeholderNames;
        names[3] = "nothing";
        names[4] = comment.getTime();
        sheet.placeholderNames[5] = view.getText().toString();
        // The shared commentsRef is replaced here, so every bind after this point attaches its
        // like, dislike and vote listeners under the tapped comment's "reply" branch.
        sheet.commentsRef = FirebaseDatabase.getInstance().getReference().child("comments").child(ShortsFragment.pendingVideoType).child(ShortsFragment.pendingVideoId).child(sheet.placeholderNames[0]).child("reply");
        // A gone replyBox leads to a query built on the video's comments filtered by the comment
        // key, plus a send handler bound to this holder; a visible one leads to a query on the
        // reply branch sorted by "time" and leaves the send button as it is.
        if (holder.replyBox.getVisibility() == View.GONE) {
            Query query = FirebaseDatabase.getInstance().getReference().child("comments").child(ShortsFragment.pendingVideoType).child(ShortsFragment.pendingVideoId).orderByKey().equalTo(sheet.placeholderNames[0]);
            sheet.commentOptions = new FirebaseRecyclerOptions.Builder().setQuery(query, commentmodel.class).build();
            sheet.sendButton.setOnClickListener(new SendCommentClickListener(this, holder));
        } else {
            Query query = sheet.commentsRef.orderByChild("time");
            sheet.commentOptions = new FirebaseRecyclerOptions.Builder().setQuery(query, commentmodel.class).build();
        }
        // The 500 ms delay gives the fade-in animations time to start before CommentsListRevealer
        // uses this holder and the new commentOptions.
        new Handler().postDelayed(new CommentsListRevealer(this, holder), 500L);
        // Only a direct tap on the row's reply layout or the sheet's share layout opens the input
        // dialog; the auto-open path in bindComment passes a throwaway view, so it opens the
        // thread without the dialog.
        if (clicked == holder.replyLayout || clicked == sheet.shareLayout) {
            sheet.replyToText.setVisibility(View.VISIBLE);
            sheet.inputSeparator.setVisibility(View.VISIBLE);
            sheet.replyToText.setText("Replying to " + sheet.placeholderNames[5]);
            sheet.inputDialog.show();
        }
        // Tapping from the sheet's share layout also closes commentsDialog.
        if (clicked == sheet.shareLayout) {
            sheet.commentsDialog.dismiss();
        }
    }

    /**
     * The parent adapter is untyped, so the holder and model are cast here; a model that is not a
     * commentmodel would throw ClassCastException.
     */
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object model) {
        bindComment((CommentViewHolder) holder, position, (commentmodel) model);
    }

    @Override
    public void onChildChanged(ChangeEventType type, DataSnapshot snapshot, int newIndex, int oldIndex) {
        super.onChildChanged(type, snapshot, newIndex, oldIndex);
        // After the library's own per-item update, the whole list is redrawn, so row 0's header
        // logic and all listeners run again on any change.
        notifyDataSetChanged();
    }

    /**
     * Adds the live value listener and records it with its reference in the row's tag, so that the
     * row's next bind removes it.
     */
    private void listen(CommentViewHolder holder, DatabaseReference ref, ValueEventListener listener) {
        ref.addValueEventListener(listener);
        ((List<Object[]>) holder.itemView.getTag()).add(new Object[]{ref, listener});
    }

    protected void bindComment(CommentViewHolder holder, int position, commentmodel comment) {
        // One set of live value listeners per row: those of its previous bind go first.
        if (holder.itemView.getTag() instanceof List) {
            for (Object[] previous : (List<Object[]>) holder.itemView.getTag()) {
                ((DatabaseReference) previous[0]).removeEventListener((ValueEventListener) previous[1]);
            }
        }
        holder.itemView.setTag(new ArrayList<Object[]>());
        // The first row arriving with a non-empty uid is the signal that loading has finished, so
        // both progress bars are hidden.
        if (position == 0 && comment.getUid() != null && !comment.getUid().isEmpty()) {
            sheet.postProgressBar.setVisibility(View.GONE);
            sheet.progressBar.setVisibility(View.GONE);
        }
        // Holders are recycled, so header-only controls shown on row 0 must be hidden again on
        // every other row.
        if (position >= 1) {
            holder.ownerActions.setVisibility(View.GONE);
            holder.replyLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.ownerDivider.setVisibility(View.GONE);
        }
        // The banner is added at most once per sheet: replyPending becomes true once the ad view
        // is in place, which stops this block on later binds.
        if (position == 0 && !sheet.replyPending) {
            long pollTime = AppUtils.lastPollTime;
            // no banner once the interval since the last sync has elapsed; the row is still bound
            if (pollTime != 0L && System.currentTimeMillis() - AppUtils.lastSyncTime > pollTime) {
                Log.e(sheet.logTag, "comment banner skipped");
            } else
            // AppUtils.locale is used as the ad unit id; the value "0" means no banner. When it is
            // null, the id is fetched from the database and AdBannerListener handles the result.
            if (AppUtils.locale != null) {
                Log.e(sheet.logTag, "comment id erds: " + AppUtils.locale);
                if (!AppUtils.locale.equals("0")) {
                    Log.e(sheet.logTag, "comment id sdfdsfs df : " + AppUtils.locale);
                    AdManagerAdView adView = new AdManagerAdView(sheet.getActivity());
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(AppUtils.locale);
                    adView.loadAd(new AdManagerAdRequest.Builder().build());
                    sheet.rootContainer.removeAllViews();
                    sheet.rootContainer.addView(adView);
                    sheet.rootContainer.bringToFront();
                    sheet.replyPending = true;
                }
            } else {
                FirebaseDatabase.getInstance().getReference().child("AdsSettings").child("AdsMob").child("commentBannerId").addListenerForSingleValueEvent(new AdBannerListener(this));
            }
        }
        if (position == 0) {
            // In both modes row 0 shows ownerActions and the reply layout; the isReplying branch
            // below decides what else the header shows.
            holder.ownerActions.setVisibility(View.VISIBLE);
            holder.replyLayout.setVisibility(View.VISIBLE);
            if (!sheet.isReplying) {
                holder.shareLayout.setVisibility(View.VISIBLE);
                if (sheet.userImageUrl != null) {
                    com.bumptech.glide.Glide.with(holder.backgroundImage).load(Uri.parse(sheet.userImageUrl)).into(holder.backgroundImage);
                }
                holder.ownerDivider.setVisibility(View.VISIBLE);
            }
        }
        String key = getRef(position).getKey();
        ConstraintLayout layout;
        TextView likeCountView;
        TextView dislikeCountView;
        View replyView;
        TextView nameView;
        ImageView dislikeView;
        View menuView;
        ImageView likeView;
        ImageView badgeView;
        ImageView avatarView;
        TextView timeView;
        TextView messageView;
        // Reply mode draws the row into the owner-prefixed views and hides the top-level list;
        // top-level mode uses the plain views. The local names describe how the views are used
        // below, not the holder field names.
        if (sheet.isReplying) {
            badgeView = holder.adminBadge;
            avatarView = holder.ownerProfileImage;
            likeView = holder.ownerLikeIcon;
            dislikeView = holder.ownerDislikeIcon;
            menuView = holder.ownerReplyIcon;
            nameView = holder.ownerCountLabel;
            messageView = holder.ownerDateLabel;
            timeView = holder.ownerStatusLabel;
            replyView = holder.ownerNameLabel;
            likeCountView = holder.ownerMessageLabel;
            dislikeCountView = holder.replyingToLabel;
            layout = holder.ownerLayout;
            View highlight = holder.ownerHighlight;
            sheet.commentsContainer.bringToFront();
            sheet.rootContainer.bringToFront();
            sheet.commentsContainer.setVisibility(View.GONE);
            highlight.setVisibility(View.GONE);
            sheet.commentsList.setVisibility(View.GONE);
            // LayoutVisibilityListener receives the owner layout and watches the current
            // commentsRef, which now points at the reply branch.
            listen(holder, sheet.commentsRef, new LayoutVisibilityListener(this, layout));
        } else {
            badgeView = holder.ownerIcon;
            avatarView = holder.profileImage;
            likeView = holder.likeIcon;
            dislikeView = holder.dislikeIcon;
            menuView = holder.replyButton;
            nameView = holder.replyTargetLabel;
            messageView = holder.messageText;
            timeView = holder.timeText;
            replyView = holder.replyLabel;
            likeCountView = holder.userNameLabel;
            dislikeCountView = holder.dislikeCountLabel;
            layout = holder.replyLayout;
            View replyPanel = holder.replyPanel;
            holder.ownerActions.setVisibility(View.GONE);
            sheet.loadingContainer.bringToFront();
            sheet.loadingContainer.setVisibility(View.GONE);
            replyPanel.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            replyView.setVisibility(View.VISIBLE);
            // Inside this branch isReplying is always false, so every top-level row attaches a
            // ReplyCountListener under its own key's "reply" child.
            if (!sheet.isReplying) {
                listen(holder, sheet.commentsRef.child(getRef(position).getKey()).child("reply"), new ReplyCountListener(this, holder));
            }
        }
        // Like and dislike listeners get the icon and count view chosen for the current mode, so
        // the same listener classes serve both view sets.
        listen(holder, sheet.commentsRef.child(key).child("likes"), new LikeStateListener(this, likeView, likeCountView));
        String target = sheet.targetCommentKey;
        // In reply mode, the row whose key equals targetCommentKey is highlighted 500 ms later by
        // HighlightRunnable, giving the list time to lay out first.
        if (target != null && target.equals(getRef(position).getKey()) && sheet.isReplying) {
            new Handler().postDelayed(new HighlightRunnable(this, position, layout), 500L);
        }
        listen(holder, sheet.commentsRef.child(key).child("dislikes"), new DislikeStateListener(this, dislikeView, dislikeCountView));
        // The top-level header offers the share layout, which AddCommentClickListener handles, and
        // shows the viewer's image when userImageUrl is set.
        if (!sheet.isReplying && position == 0) {
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.ownerDivider.setVisibility(View.VISIBLE);
            if (sheet.userImageUrl != null) {
                com.bumptech.glide.Glide.with(holder.backgroundImage).load(Uri.parse(sheet.userImageUrl)).into(holder.backgroundImage);
            }
            holder.shareLayout.setOnClickListener(new AddCommentClickListener(this));
        }
        // The reply-mode header shows the parent comment recorded by startReply: message from slot
        // 2, votes and author looked up by the key and uid in slots 0 and 1.
        if (sheet.isReplying && position == 0) {
            holder.shareLayout.setVisibility(View.GONE);
            holder.ownerActions.setVisibility(View.VISIBLE);
            if (sheet.userImageUrl != null) {
                com.bumptech.glide.Glide.with(holder.ownerAvatar).load(Uri.parse(sheet.userImageUrl)).into(holder.ownerAvatar);
            }
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.ownerActions.setOnClickListener(new HeaderReplyClickListener(this, holder));
            sheet.topCommentsRef = FirebaseDatabase.getInstance().getReference().child("comments").child(ShortsFragment.pendingVideoType).child(ShortsFragment.pendingVideoId);
            holder.replyButton.setOnClickListener(new CommentOptionsClickListener(this, holder));
            holder.messageText.setText(sheet.placeholderNames[2]);
            listen(holder, sheet.topCommentsRef.child(sheet.placeholderNames[0]).child("likes"), new LikeCountListener(this, holder));
            listen(holder, sheet.topCommentsRef.child(sheet.placeholderNames[0]).child("dislikes"), new DislikeCountListener(this, holder));
            // The time string is parsed as epoch milliseconds; a non-numeric value throws
            // NumberFormatException and ends the bind.
            long parseLong = Long.parseLong(sheet.placeholderNames[4]);
            holder.timeText.setText(TimeAgoFormatter.formatTimeAgo(parseLong));
            String uid = sheet.placeholderNames[1];
            if (uid != null) {
                listen(holder, sheet.userProfileRef.child(uid), new AuthorInfoListener(this, holder));
            }
            listen(holder, sheet.topCommentsRef.child(sheet.placeholderNames[0]), new CommentVoteBinder(this, holder));
        }
        if (sheet.isReplying) {
            CommentsAdapter adapter = this;
            TextView label = nameView;
            // Reply rows route the reply tap to showReplyTo with this row's name label, so the
            // reply goes to that user inside the current thread.
            replyView.setOnClickListener(clicked -> adapter.showReplyTo(label, position, clicked));
        }
        View.OnClickListener listener2;
        if (!sheet.isReplying) {
            CommentsAdapter adapter = this;
            TextView label = nameView;
            // One listener is shared by the reply label, reply box and reply layout, so all three
            // open the same thread through startReply.
            listener2 = clicked -> adapter.startReply(position, comment, label, holder, clicked);
            replyView.setOnClickListener(listener2);
            holder.replyBox.setOnClickListener(listener2);
            holder.replyLayout.setOnClickListener(listener2);
            String parentKey = sheet.parentCommentKey;
            // When this row is the comment named by parentCommentKey, its reply box is shown and
            // startReply runs at once through a throwaway view; because that view is neither the
            // reply layout nor the share layout, the input dialog stays closed.
            if (parentKey != null && parentKey.equals(getRef(position).getKey())) {
                holder.replyBox.setVisibility(View.VISIBLE);
                View placeholderView = new View(sheet.getContext());
                placeholderView.setOnClickListener(listener2);
                placeholderView.callOnClick();
            }
        } else {
            // In reply mode CommentMenuClickListener receives a null listener.
            listener2 = null;
        }
        menuView.setOnClickListener(new CommentMenuClickListener(this, comment, position, listener2, nameView));
        listen(holder, sheet.commentsRef.child(getRef(position).getKey()), new CommentLikeBinder(this, dislikeView, position, likeView));
        // With a null uid, the name, message and time are not set, so those views keep whatever a
        // previous bind left in them.
        if (comment.getUid() != null) {
            listen(holder, sheet.userProfileRef.child(comment.getUid()), new UserProfileListener(this, avatarView, badgeView, nameView));
            // "no" marks a comment with no reply target; otherwise reply rows get an encoded @name
            // prefix in blue before the encoded message.
            if (!comment.getReplyTo().equals("no") && sheet.isReplying) {
                messageView.setText(Html.fromHtml("<font color=#03A9F4>@" + TextUtils.htmlEncode(comment.getReplyTo()) + " </font>"
                        + TextUtils.htmlEncode(String.valueOf(comment.getUsermsg()))));
            } else {
                messageView.setText(comment.getUsermsg());
            }
            timeView.setText(TimeAgoFormatter.formatTimeAgo(Long.parseLong(comment.getTime())));
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }
}
