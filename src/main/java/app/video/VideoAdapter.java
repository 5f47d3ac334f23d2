/*
 * Shows a RecyclerView list of video thumbnails. Each row can show a view count, owner-only status
 * frames and an options menu, and tapping the image opens ShortsFragment at that row's position
 * inside the host activity. Each row reads a VideoDetails from items, but the player gets the
 * separate videos list, so the two lists are expected to line up by position. Header taps go to
 * ItemMenuListener, which builds the options sheet. That sheet, and the report and delete
 * listeners behind it, reach back into this adapter for context, shareVideo and the shared
 * reportReason field.
 */
package app.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.MainActivity;
import com.devlomi.fireapp.comments.R;
import com.devlomi.fireapp.cck.activity.UserActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.shorts.ShortsFragment;
import app.shorts.UserProfileFragment;
import app.binding.ShimmerPlaceholderBinding;
import app.video2.VideoDetails;

import java.util.ArrayList;


public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Row source: bindVideo casts each element to VideoDetails, and its size is the item count.
     */
    public ArrayList items;
    /**
     * Passed whole to ShortsFragment on an image tap, with the row position as the start index;
     * this class never indexes it.
     */
    public ArrayList videos;
    /**
     * An image tap does anything only when this fragment's binding is non-null and either its
     * mainActivity or its userActivity is set.
     */
    UserProfileFragment host;
    /**
     * Used to inflate rows, load images, show the share progress dialog and start the share
     * intent; ItemMenuListener and DeleteClickListener also use it for toasts.
     */
    Context context;
    /**
     * Read only by shareVideo, which takes the package name from it and ties the completion
     * listener to it; when it is null, sharing does nothing.
     */
    Activity activity;
    /**
     * Shared by the report dialogs. ReasonSelectListener writes the checked option's text,
     * SubmitReportListener sends it, and ReportResultListener compares it. It stays null until a
     * reason is checked, and it is never cleared, so it keeps the last reason chosen for any item.
     */
    String reportReason;


    public VideoAdapter(Activity activity, ArrayList items, ArrayList videos, Context context, UserProfileFragment host) {
        this.items = items;
        this.context = context;
        this.host = host;
        this.videos = videos;
        this.activity = activity;

    }


    /**
     * Binds ShimmerPlaceholderBinding once per inflated row, so bindVideo reaches every child view
     * through this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ShimmerPlaceholderBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);
            binding = ShimmerPlaceholderBinding.bind(itemView);
        }
    }

    /**
     * Shows a progress dialog, then builds a link Uri through FirebaseDynamicLinks from the refer
     * URL with id as custid, the package name, videoId, description and the Uri parsed from s. It
     * then requests a ShortDynamicLink and, on completion, sends the short link as plain text
     * through ACTION_SEND. Either way the dialog is cancelled one second later.
     */
    private void shareVideo(String id, String videoId, String description, String s) {
        if (activity==null) return;

        ProgressDialog dialog=new ProgressDialog(context);
        dialog.setMessage("Sharing..");
        dialog.show();

        Uri dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("https://links.example/myrefer.php?custid=" + id))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(activity.getPackageName())
                        .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.videoapp"))
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(videoId)
                        .setDescription(description)
                        .setImageUrl(Uri.parse(s))
                        .build())
                .buildDynamicLink()
                .getUri();
        // Registering against activity ties this callback to that activity's lifecycle.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(dynamicLink).buildShortDynamicLink().addOnCompleteListener(activity, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    Uri mInvitationUrl = ((ShortDynamicLink) task.getResult()).getShortLink();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The shared text is the short link, a newline, then a fixed invitation line.
                    intent.putExtra(Intent.EXTRA_TEXT, mInvitationUrl.toString()+"\nWatch this Amazing Video Now!");
                    intent.setType("text/plain");
                    context.startActivity(intent);

                    // The one-second delay keeps the progress dialog visible briefly after the
                    // share intent starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.cancel();
                        }
                    },1000);

                    Log.d("MainLink", "short link:" + mInvitationUrl);

                } else {
                    // On failure the message switches to Failed! and stays visible for the same
                    // one-second delay before the dialog is cancelled.
                    dialog.setMessage("Failed!");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.cancel();
                        }
                    },1000);

                    Log.d("MainLink", "Error:" + task.getException());
                }
            }
        });


    }

    // Lets the option listeners reach the private share method.
    static void launchShare(VideoAdapter adapter, String id, String videoId, String description, String s) {
        adapter.shareVideo(id, videoId, description, s);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates video_item_list whatever the viewType is, so the holder always binds
        // that layout.
        View view = LayoutInflater.from(context).inflate(R.layout.video_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {

        // items must be non-null; an empty list shows no rows.
        return items.size();

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, final int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) holder1;
        bindVideo(holder, position);

    }

    /**
     * Fills one row in this order: starts the thumbnail load, reads the view count for VERIFIED
     * items, sets the header menu listener, shows status frames on the owner's PENDING or REJECTED
     * items, then wires the image tap.
     */
    public void bindVideo(ViewHolder holder, int position) {
        VideoDetails item = (VideoDetails) items.get(position);

        // The image request runs only when getDescription() is non-null, and that value is its
        // model; otherwise no callback below switches the shimmer and card.
        if (item.getDescription() != null)
            Glide.with(context)
                    .load(item.getDescription())
                    .placeholder(R.drawable.forground_blue)
                    .listener(new RequestListener<Drawable>() {
                        // Both outcomes swap the shimmer for the card, so a failed load still
                        // shows the card; returning false leaves the request's own handling in
                        // place.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.binding.shimmerLayout.setVisibility(View.GONE);
                            holder.binding.cardView.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.binding.shimmerLayout.setVisibility(View.GONE);
                            holder.binding.cardView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(holder.binding.imageView);

        // dateText is shown for every row and cleared on each bind; only the count lookup below
        // fills its text.
        holder.binding.dateText.setVisibility(View.VISIBLE);
        holder.binding.dateText.setText("");
        holder.binding.dateText.setTag(item);

        // getChannelId() is dereferenced whenever getPublishedAt() is non-null, so it must be
        // non-null then; only VERIFIED items read a count.
        if ((item.getPublishedAt() != null) && (item.getChannelId().equals("VERIFIED"))) {

                // The lookup is chained on views and getPublishedAt(), and its result is written
                // into this holder's dateText whenever it arrives.
                FirebaseDatabase.getInstance().getReference()
                        .child("views")
                        .child(item.getPublishedAt())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            // A cancelled read leaves dateText as it was.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }


                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // When c() is true, the value from e() is cast to Long and
                                // formatted by AppUtils.formatCompactCount; otherwise the text is
                                // 0.
                                if (holder.binding.dateText.getTag() != item) return;
                                if (snapshot.exists()) {

                                    Long views = (Long) snapshot.getChildrenCount();
                                    holder.binding.dateText.setText(AppUtils.formatCompactCount(views));
                                } else {
                                    holder.binding.dateText.setText(String.valueOf("0"));

                                }
                            }
                        });
            }


        // Each bind installs a fresh ItemMenuListener holding this row's item, so a reused row
        // opens the menu of the item now bound to it.
        holder.binding.headerFrame.setOnClickListener(new ItemMenuListener(this, item));

        // Status frames appear only when d() is non-null and h() equals getDuration(). PENDING
        // shows footerFrame and subtitleText, REJECTED shows footerFrame and titleText, and any
        // other status, such as VERIFIED, leaves them hidden.
        holder.binding.footerFrame.setVisibility(View.GONE);
        holder.binding.subtitleText.setVisibility(View.GONE);
        holder.binding.titleText.setVisibility(View.GONE);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String user_id = FirebaseAuth.getInstance().getUid();
            if (user_id != null) {
                if (user_id.equals(item.getDuration())) {
                    if (item.getChannelId().equals("PENDING")) {
                        holder.binding.footerFrame.setVisibility(View.VISIBLE);
                        holder.binding.subtitleText.setVisibility(View.VISIBLE);
                        holder.binding.titleText.setVisibility(View.GONE);
                    } else if (item.getChannelId().equals("REJECTED")) {
                        holder.binding.footerFrame.setVisibility(View.VISIBLE);
                        holder.binding.subtitleText.setVisibility(View.GONE);
                        holder.binding.titleText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        // MainActivity takes precedence over UserActivity. Each branch makes the container
        // visible, sets its flag, then places a ShortsFragment with the full videos list and this
        // position; the third argument is false for MainActivity and true for UserActivity.
        holder.binding.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (host.binding != null) {
                    // The player goes into the host's full-screen/shorts container, over the
                    // profile, which the hosts' Back handlers hide again.
                    if (host.mainActivity != null) {
                        host.mainActivity.binding.fullScreenContainer.setVisibility(View.VISIBLE);
                        host.mainActivity.fullScreen = true;

                       host.mainActivity.getSupportFragmentManager().beginTransaction().replace(
                                host.mainActivity.binding.fullScreenContainer.getId(),
                                new ShortsFragment(videos, position, false,false)
                        ).commit();
                    } else if (host.userActivity != null) {
                        host.userActivity.binding.shortsContainer.setVisibility(View.VISIBLE);
                        host.userActivity.initialized = true;

                       host.userActivity.getSupportFragmentManager().beginTransaction().replace(
                                host.userActivity.binding.shortsContainer.getId(),
                                new ShortsFragment(videos, position, true,false)
                        ).commit();
                    }
                }
            }
        });
    }


}
