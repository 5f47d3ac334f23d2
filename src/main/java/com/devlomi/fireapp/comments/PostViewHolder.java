/*
 * Holds the views of one post row together with the PostListener given when the holder is created.
 * Every view is looked up once in the constructor, so later binding reuses the stored references.
 * The like, dislike and comment layouts are made clickable here, so they respond to taps even when
 * the layout does not make them clickable. The like and dislike areas also have their own
 * SmallBangView views for an animation effect.
 */
package com.devlomi.fireapp.comments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import xyz.hanks.library.bang.SmallBangView;

/**
 * Most fields are public, so adapters outside this package can bind them directly; listener is
 * package-private.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {
    public ImageView dislikeImage;
    public TextView titleText;
    public ImageView thumbnail;
    public ImageView playIcon;
    public TextView subtitleText;
    public TextView authorText;
    public CardView cardView;
    public CardView footerCard;
    public Button acceptButton;
    public Button rejectButton;
    public TextView dateText;
    public ImageView shareIcon;
    public LinearLayout likeLayout;
    public ImageView likeImage;
    public TextView countText;
    /**
     * The listener is only stored here; nothing in this class calls it.
     */
    PostListener listener;
    public ProgressBar loadingBar;
    public LinearLayout dislikeLayout;
    public LinearLayout commentLayout;
    public ImageView commentIcon;
    public ImageView moreIcon;
    public SmallBangView likeAnimation;
    public SmallBangView dislikeAnimation;
    public LinearLayout footerLayout;
    public FrameLayout mediaContainer;
    public ImageView avatarImage;


    public PostViewHolder(View view, PostListener listener) {
        super(view);

        // The listener is stored before any lookup, so it is set even if a later lookup or
        // setClickable call throws.
        this.listener = listener;
        titleText = view.findViewById(R.id.title_text_3);
        mediaContainer = view.findViewById(R.id.media_container);
        thumbnail = view.findViewById(R.id.thumbnail);
        playIcon = view.findViewById(R.id.play_icon);
        subtitleText = view.findViewById(R.id.subtitle_text_2);
        authorText = view.findViewById(R.id.author_text);
        cardView = view.findViewById(R.id.card_view_2);
        dateText = view.findViewById(R.id.date_text);
        shareIcon = view.findViewById(R.id.share_icon);
        likeLayout = view.findViewById(R.id.like_layout);
        // setClickable runs right after the lookup; if the layout has no view with this id, the
        // lookup returns null and this call throws NullPointerException.
        likeLayout.setClickable(true);
        loadingBar = view.findViewById(R.id.progress_bar);
        dislikeLayout = view.findViewById(R.id.dislike_layout);
        commentIcon = view.findViewById(R.id.banner_image);
        commentLayout = view.findViewById(R.id.comment_layout);
        moreIcon = view.findViewById(R.id.more_icon);
        likeAnimation = view.findViewById(R.id.like_animation);
        dislikeAnimation = view.findViewById(R.id.dislike_animation);
        likeImage = view.findViewById(R.id.like_image);
        dislikeImage = view.findViewById(R.id.dislike_image);
        footerCard = view.findViewById(R.id.footer_card);
        countText = view.findViewById(R.id.count_text);
        acceptButton = view.findViewById(R.id.accept_button);
        rejectButton = view.findViewById(R.id.reject_button);
        footerLayout = view.findViewById(R.id.footer_layout);
        avatarImage = view.findViewById(R.id.avatar_image);
        // The dislike and comment layouts are made clickable only after all lookups, with the same
        // null risk as likeLayout.
        dislikeLayout.setClickable(true);
        commentLayout.setClickable(true);


    }


    /**
     * PostListener declares no methods, so it only tags the object passed to the constructor.
     */
    public interface PostListener {

    }
}
