/*
 * Binds each entry of the fragment's videos list to a PostViewHolder page in the shorts feed. The
 * adapter keeps no state of its own and reads and writes the fragment's shared fields instead:
 * videos, the per-position view collections, the start and playing positions, and the pending
 * comment target. onBindViewHolder loads the avatar and thumbnail with Glide and hands listener
 * objects for profile, comment count, like state and follow state to Firebase references. It also
 * wires each click target to a small listener class or to toggleLike and openComments. Each
 * listener gets the position and holder from its bind, so it acts on the item that was bound to
 * that page.
 */
package app.shorts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.PostViewHolder;
import com.devlomi.fireapp.cck.activity.UpdateProfileActivity;
import app.video2.ProfileUpdateConstants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

class ShortsAdapter extends RecyclerView.Adapter {
    /**
     * All data and shared state come from here, and every count, bind and click indexes
     * fragment.videos, so the list must hold an entry for each index the RecyclerView asks for.
     */
    final ShortsFragment fragment;

    ShortsAdapter(ShortsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Always builds a PostViewHolder from layout_home_post, whatever the viewType, and passes the
     * fragment along. attachToRoot is false because RecyclerView attaches the view itself.
     */
    private RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_home_post, parent, false), fragment);
    }

    /**
     * Flips the like state using the item's selected flag. When the flag is not set, the count
     * kept in the item's position field goes up by one, the heart turns red and the flag is set;
     * otherwise the count drops by one and the heart turns black. For example, a count of 4 shows
     * 5 after one tap and 4 again after a second. Nothing happens when FirebaseAuth's d() returns
     * null.
     */
    private void toggleLike(int position, DatabaseReference likesRef, PostViewHolder holder, View ignored) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
        // Pending or rejected videos can't be liked
        if (fragment.videos.get(position).getDescription() != null && (fragment.videos.get(position).getDescription().equals("PENDING") || fragment.videos.get(position).getDescription().equals("REJECTED"))) return;
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        if (!fragment.videos.get(position).isSelected()) {
            likesRef.child(userId).setValue(true);
            holder.shareIcon.setImageResource(R.drawable.ic_favorite_red_24dp);
            int newLikes = fragment.videos.get(position).getPosition() + 1;
            fragment.videos.get(position).setPosition(newLikes);
            holder.authorText.setText(newLikes + "");
            fragment.videos.get(position).setSelected(true);
        } else {
            likesRef.child(userId).removeValue();
            holder.shareIcon.setImageResource(R.drawable.ic_favorite_black_24dp);
            int newLikes = fragment.videos.get(position).getPosition() - 1;
            fragment.videos.get(position).setPosition(newLikes);
            holder.authorText.setText(newLikes + "");
            fragment.videos.get(position).setSelected(false);
        }
    }

    /**
     * Skips PENDING and REJECTED items, as toggleLike does. The gate is the int stored under
     * USER_PROFILE_UPDATE_EVENT in the Guddy_boolean preferences; it reads as 0 when absent and
     * must equal MODE_SYNC.
     */
    private void openComments(int position, String videoId, PostViewHolder holder, View ignored) {
        if (fragment.videos.get(position).getDescription() != null && (fragment.videos.get(position).getDescription().equals("PENDING") || fragment.videos.get(position).getDescription().equals("REJECTED"))) return;
        boolean isUnlocked = fragment.getContext().getSharedPreferences("Guddy_boolean", Context.MODE_PRIVATE).getInt(ProfileUpdateConstants.USER_PROFILE_UPDATE_EVENT, 0) == ProfileUpdateConstants.MODE_SYNC;
        if (isUnlocked) {
            // The target id and the fixed type videos are stored on the fragment before the W call
            // on commentsDialog.
            fragment.pendingVideoId = videoId;
            fragment.pendingVideoType = "videos";
            fragment.commentsDialog.show(fragment.getParentFragmentManager(), "TAG");
            // The name comes from the pager's current item, not from the bound position, so it
            // follows whatever page is showing when the tap happens.
            fragment.commentsDialog.targetUserId = fragment.videos.get(fragment.viewPager.getCurrentItem()).getName();
            // Turns off further taps on the comment button and posts EnableClickRunnable with this
            // holder to run 1000 ms later.
            holder.dislikeLayout.setClickable(false);
            new Handler().postDelayed(new EnableClickRunnable(this, holder), 1000L);
            return;
        }
        // Without a profile the user is sent to create one first
        if (fragment.mainActivity != null) {
            fragment.mainActivity.checkUserProfileThen(null, true);
        } else {
            Toast.makeText(fragment.getContext(), "Kindly create your profile.", Toast.LENGTH_SHORT).show();
            fragment.getContext().startActivity(new Intent(fragment.getContext(), UpdateProfileActivity.class));
        }
    }

    @Override
    public int getItemCount() {
        return fragment.videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PostViewHolder holder = (PostViewHolder) viewHolder;
        // Binding stops when the fragment has no context, because the Glide, preference and
        // animation calls below all take it.
        if (fragment.getContext() == null) return;
        // Stores this holder's media container and thumbnail under the bound position. A later
        // bind of the same position with a recycled holder replaces them.
        fragment.frameLayouts.put(position, holder.mediaContainer);
        fragment.imageViews.put(position, holder.thumbnail);
        String userId = fragment.videos.get(position).getName();
        // An empty name or the name cck gets the bundled cck_logo_new image in playIcon. Any other
        // name is treated as a user id, and its userprofile reference is given a
        // UserProfileListener for this holder.
        if (!userId.isEmpty() && !userId.equals("cck")) {
            FirebaseDatabase.getInstance().getReference().child("userprofile").child(userId).addListenerForSingleValueEvent(new UserProfileListener(this, holder));
        } else {
            Glide.with(fragment.getContext()).load(R.drawable.cck_logo_new).into(holder.playIcon);
        }
        Glide.with(holder.thumbnail).load(fragment.videos.get(position).getUrl()).thumbnail(0.5F).into(holder.thumbnail);
        // The loading dialog is dismissed on every bind once the first list entry is non-null, not
        // only when position 0 is bound.
        if (fragment.videos.get(0) != null) {
            fragment.loadingDialog.dismiss();
        }
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.likeImage.setVisibility(View.GONE);
        holder.footerCard.setVisibility(View.GONE);
        // Only the first page can show a quiz overlay, and only when its description is exactly
        // quiz.
        if (position == 0 && fragment.videos.get(position).getDescription() != null && !fragment.videos.get(position).getDescription().isEmpty() && fragment.videos.get(position).getDescription().equals("quiz")) {
            fragment.setupQuizOverlay(0, holder);
        }
        holder.footerLayout.setVisibility(View.GONE);
        fragment.bindAffiliateView(position, holder);
        holder.commentLayout.setOnClickListener(new ShareClickListener(this, position, holder));
        String mediaId = fragment.videos.get(position).getPath();
        String currentUserId = FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : null;
        Log.e(fragment.logTag, "shorts likes: " + fragment.videos.get(position).getPosition());
        // The item's position field holds the like count shown in authorText, the same value
        // toggleLike raises and lowers.
        holder.authorText.setText(fragment.videos.get(position).getPosition() + "");
        // The item's path serves as the media id in both the comments/videos and likes/videos
        // paths. The Comment label and the CommentCountListener are set only when that path is
        // non-empty.
        // One live comment-count listener per page holder: the one of its previous bind goes first.
        if (holder.subtitleText.getTag() instanceof Object[]) {
            Object[] previousCount = (Object[]) holder.subtitleText.getTag();
            ((DatabaseReference) previousCount[0]).removeEventListener((ValueEventListener) previousCount[1]);
            holder.subtitleText.setTag(null);
        }
        if (mediaId != null && !mediaId.isEmpty()) {
            holder.subtitleText.setText("Comment");
            DatabaseReference commentsRef = FirebaseDatabase.getInstance().getReference("comments").child("videos").child(mediaId);
            CommentCountListener countListener = new CommentCountListener(this, holder);
            commentsRef.addValueEventListener(countListener);
            holder.subtitleText.setTag(new Object[]{commentsRef, countListener});
        }
        // likesRef is built once per bind and shared by the LikeStateListener and the like click
        // lambda. The lambda keeps this bind's position, likesRef and holder.
        DatabaseReference likesRef = FirebaseDatabase.getInstance().getReference("likes").child("videos").child(fragment.videos.get(position).getPath());
        // Signed-out users have no like state to read (child(null) would throw).
        if (FirebaseAuth.getInstance().getUid() != null) {
            likesRef.child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new LikeStateListener(this, holder, position));
        }
        holder.likeLayout.setOnClickListener(view -> toggleLike(position, likesRef, holder, view));
        // Autoplay runs once. With startPosition 0, page 0 plays index 0 and startPosition becomes
        // -1, so rebinding page 0 doesn't restart it, and the next check compares 0 with -1 and is
        // skipped. For any other start position, the matching page calls playVideoAt once and
        // clears hasStartPosition.
        if (fragment.startPosition == 0 && position == 0) {
            fragment.playingPosition = 0;
            holder.thumbnail.setVisibility(View.VISIBLE);
            fragment.playVideoAt(0, holder.loadingBar);
            fragment.startPosition = -1;
        }
        if (position == fragment.startPosition && fragment.hasStartPosition) {
            fragment.playingPosition = position;
            holder.thumbnail.setVisibility(View.VISIBLE);
            fragment.playVideoAt(position, holder.loadingBar);
            // The page callback skips the page that already plays, so its quiz overlay is set here.
            fragment.setupQuizOverlay(position, holder);
            fragment.hasStartPosition = false;
        }
        // One-element arrays let HeartAnimationListener, ViewAnimationListener and
        // DoubleTapListener share a timestamp and an animation slot that any of them can replace.
        long[] lastClickTs = {0L};
        final Animation[] zoomAnimMap = {AnimationUtils.loadAnimation(fragment.getContext(), R.anim.zoom_in_out)};
        zoomAnimMap[0].setAnimationListener(new HeartAnimationListener(this, lastClickTs, holder));
        ViewAnimationListener likeClickListener = new ViewAnimationListener(this, holder, zoomAnimMap);
        // Follow state for the author's followings entry is looked up only when FirebaseAuth's d()
        // is non-null, but the follow button is made clickable either way.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference().child("followings").child(FirebaseAuth.getInstance().getUid()).child(fragment.videos.get(position).getName()).addListenerForSingleValueEvent(new ShortsFollowStatusListener(this, holder));
        }
        holder.moreIcon.setClickable(true);
        holder.moreIcon.setOnClickListener(new FollowClickListener(this, holder, position));
        // One ShortsProfileClickListener serves the date text, the card and the avatar, so all three
        // open the same author's profile.
        ShortsProfileClickListener profileClickListener = new ShortsProfileClickListener(this, position);
        holder.dateText.setOnClickListener(profileClickListener);
        holder.cardView.setClickable(true);
        holder.cardView.setOnClickListener(profileClickListener);
        holder.playIcon.setOnClickListener(profileClickListener);
        holder.likeAnimation.setOnClickListener(new DoubleTapListener(this, position, holder, likeClickListener, lastClickTs));
        // Tapping the dislike layout goes to openComments with this bind's path as the video id.
        holder.dislikeLayout.setOnClickListener(view -> openComments(position, mediaId, holder, view));
        holder.titleText.setText(fragment.videos.get(position).getTitle());
        holder.dislikeImage.setOnClickListener(new MoreOptionsListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
