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
        titleText = view.findViewById(2131363111);
        mediaContainer = view.findViewById(2131361850);
        thumbnail = view.findViewById(2131362537);
        playIcon = view.findViewById(2131362534);
        subtitleText = view.findViewById(2131362529);
        authorText = view.findViewById(2131362531);
        cardView = view.findViewById(2131362838);
        dateText = view.findViewById(2131363098);
        shareIcon = view.findViewById(2131362530);
        likeLayout = view.findViewById(2131362611);
        // setClickable runs right after the lookup; if the layout has no view with this id, the
        // lookup returns null and this call throws NullPointerException.
        likeLayout.setClickable(true);
        loadingBar = view.findViewById(2131362846);
        dislikeLayout = view.findViewById(2131362528);
        commentIcon = view.findViewById(2131362055);
        commentLayout = view.findViewById(2131362532);
        moreIcon = view.findViewById(2131362443);
        likeAnimation = view.findViewById(2131362513);
        dislikeAnimation = view.findViewById(2131362514);
        likeImage = view.findViewById(2131362596);
        dislikeImage = view.findViewById(2131362692);
        footerCard = view.findViewById(2131362861);
        countText = view.findViewById(2131362860);
        acceptButton = view.findViewById(2131362791);
        rejectButton = view.findViewById(2131362792);
        footerLayout = view.findViewById(2131361972);
        avatarImage = view.findViewById(2131361975);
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
