/*
 * Shows a strip of media message previews for one user. Once there are more than 13 items, an
 * extra button cell is added that opens the full MediaGalleryActivity. Tapping an image or video
 * preview opens FullscreenActivity with the file path, the user's uid and the message id. The
 * button passes only the uid.
 */
package app.chatui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.FullscreenActivity;
import com.devlomi.fireapp.activities.MediaGalleryActivity;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;

import java.util.List;

public class MediaPreviewAdapter extends RecyclerView.Adapter{
    Context context;
    List mediaItems;
    User user;

    public MediaPreviewAdapter(Context context, List mediaItems, User user) {
        this.context = context;
        this.mediaItems = mediaItems;
        this.user = user;
    }

    @Override
    public int getItemCount() {
        // The button cell is added only past 13 items. With 14 items the count is 15, and index 14
        // becomes the button. With 13 items the count stays 13.
        if (mediaItems.size()>13)
            return mediaItems.size()+1;
        else return mediaItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the slot just past the last message. With 13 or fewer items no bound
        // position reaches mediaItems.size(), so every row gets type 0.
        return position == mediaItems.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 0 rows index mediaItems directly; only type 1 has no message behind it.
        if (getItemViewType(position)==0){

            MediaPreviewViewHolder mediaPreviewViewHolder = (MediaPreviewViewHolder) holder;
            final Message message = (Message) mediaItems.get(position);
            final String localPath = message.getLocalPath();
            final String messageId = message.getMessageId();

            // Images load from their local path with the duration box hidden. Videos load their
            // thumbnail URL and show the duration text.
            if (!message.isVideo()){
                Glide.with(context)
                        .load(localPath)
                        .placeholder(R.drawable.image_icon)
                        .into(mediaPreviewViewHolder.thumbnail);

                mediaPreviewViewHolder.container.setVisibility(View.GONE);
            }else {
                mediaPreviewViewHolder.container.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(message.getThumbnailUrl())
                        .placeholder(R.drawable.image_icon)
                        .into(mediaPreviewViewHolder.thumbnail);

                String caption = message.getDuration();
                mediaPreviewViewHolder.captionView.setText(caption);
            }

            // The click is attached to the thumbnail rather than the whole row, and it captures
            // the path and id from this bind.
            mediaPreviewViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,FullscreenActivity.class);
                    intent.putExtra("path",localPath);
                    // user must be non-null, both here and for the add button, since its uid is
                    // read on click.
                    intent.putExtra("uid",user.getUid());
                    intent.putExtra("messageId",messageId);
                    context.startActivity(intent);
                }
            });
        }else {
            AddMediaViewHolder mediaViewHolder = (AddMediaViewHolder) holder;

            mediaViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,MediaGalleryActivity.class);
                    intent.putExtra("uid",user.getUid());
                    context.startActivity(intent);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 inflates the add-media cell and every other type gets a preview cell, which
        // matches the casts in onBindViewHolder.
        if (viewType==1){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_media, parent, false);
            return new AddMediaViewHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_media_preview, parent, false);
            return new MediaPreviewViewHolder(view);
        }

    }

    class AddMediaViewHolder extends RecyclerView.ViewHolder {
        private ImageButton addButton;

        public AddMediaViewHolder(@NonNull View itemView) {
            super(itemView);

            addButton = itemView.findViewById(R.id.btnAddMedia);
        }
    }

    class MediaPreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private RelativeLayout container;
        private TextView captionView;


        public MediaPreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.media_preview_image);
            container = itemView.findViewById(R.id.container);
            // The view with id duration is held as captionView and shows a video's duration.
            captionView = itemView.findViewById(R.id.duration);
        }
    }
}
