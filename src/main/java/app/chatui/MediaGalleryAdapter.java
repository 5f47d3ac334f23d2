/*
 * Shows a grid of media messages with a selection mode run together with the host
 * MediaGalleryActivity, which the context must be. A long press selects the item if the activity
 * is not yet in selection mode, then asks the activity to enter it. While the mode is on, taps
 * toggle items in selectedItems, highlight each with a foreground drawable and report the count.
 * Clearing the last item makes the activity exit the mode. Outside selection mode, a tap opens the
 * item full screen. deleteSelected removes every selected message through ChatRepository and
 * empties the selection.
 */
package app.chatui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.FullscreenActivity;
import com.devlomi.fireapp.activities.MediaGalleryActivity;
import com.devlomi.fireapp.model.realms.Message;

import java.util.ArrayList;
import java.util.List;

import app.media.ChatRepository;

public class MediaGalleryAdapter extends RecyclerView.Adapter{
    Context context;
    List mediaItems;
    MediaGalleryActivity galleryActivity;
    /**
     * Owned by the adapter and returned as is by getSelectedItems. Rows whose message is in it are
     * highlighted.
     */
    List selectedItems = new ArrayList();

    public MediaGalleryAdapter(Context context, List mediaItems) {
        this.context = context;
        this.mediaItems = mediaItems;
        galleryActivity = (MediaGalleryActivity) context;
    }

    private void addSelection(FrameLayout view, Message message) {
        selectedItems.add(message);
        setHighlight(view, true);
        galleryActivity.setSelectedCount(selectedItems.size());
    }

    /**
     * The count is reported after removal, so removing the last item reports 0 just before the
     * activity leaves selection mode.
     */
    private void removeSelection(FrameLayout view, Message message) {
        setHighlight(view, false);
        selectedItems.remove(message);
        galleryActivity.setSelectedCount(selectedItems.size());

        if (selectedItems.isEmpty())
            galleryActivity.exitSelectionMode();
    }

    /**
     * Runs on every bind, so a recycled frame loses any highlight left from a previous item.
     */
    private void updateSelection(MediaGalleryViewHolder holder, Message message) {
        if (selectedItems.contains(message)) {
            setHighlight(holder.frame, true);
        } else {
            setHighlight(holder.frame, false);
        }
    }

    private Drawable getSelectionForeground() {
        return ContextCompat.getDrawable(context, R.drawable.chat_unread_count_background);
    }

    private boolean hasSelectionMode() {
        return galleryActivity.isSelectionMode();
    }

    /**
     * The highlight is a foreground drawn over the whole frame; setting null removes it.
     */
    private void setHighlight(FrameLayout view, boolean highlight) {
        if (highlight) {
            view.setForeground(getSelectionForeground());
        } else {
            view.setForeground(null);
        }
    }

    /**
     * The same forEveryone flag goes to every deleteMessage call, together with each message's own
     * chat and message ids. The list is emptied only after the loop has finished.
     */
    public void deleteSelected(boolean forEveryone) {
        for (Message message : (List<Message>) selectedItems) {
            ChatRepository.getInstance().deleteMessage(
                    message.getChatId(),
                    message.getMessageId(),
                    forEveryone
            );
        }

        selectedItems.clear();
    }

    public void clearSelection() {
        selectedItems.clear();
        // A full refresh is needed because highlights are only redrawn during bind.
        notifyDataSetChanged();
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaGalleryViewHolder mediaPreviewViewHolder = (MediaGalleryViewHolder) holder;
        final Message message = (Message) mediaItems.get(position);
        final String localPath = message.getLocalPath();
        final String messageId = message.getMessageId();

        updateSelection(mediaPreviewViewHolder, message);
        // Images load from the local file path and hide the duration box with GONE. Videos load
        // their thumbnail URL and show the duration overlay.
        if (!message.isVideo()) {
            Glide.with(context)
                    .load(localPath)
                    .placeholder(R.drawable.image_icon)
                    .into(mediaPreviewViewHolder.thumbnail);

            mediaPreviewViewHolder.container.setVisibility(View.GONE);
        } else {
            mediaPreviewViewHolder.container.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(message.getThumbnailUrl())
                    .placeholder(R.drawable.image_icon)
                    .into(mediaPreviewViewHolder.thumbnail);

            String duration = message.getDuration();
            mediaPreviewViewHolder.durationView.setText(duration);
        }

        mediaPreviewViewHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection mode is read from the activity at click time rather than stored in the
                // adapter.
                if (hasSelectionMode()) {
                    if (selectedItems.contains(message))
                        removeSelection((FrameLayout) view, message);
                    else addSelection((FrameLayout) view, message);

                } else {
                    Intent intent = new Intent(context, FullscreenActivity.class);
                    intent.putExtra("path", localPath);
                    // galleryActivity.getChatUser() must return a user here, since its uid goes into
                    // the intent.
                    intent.putExtra("uid", galleryActivity.getChatUser().getUid());
                    intent.putExtra("messageId", messageId);
                    context.startActivity(intent);
                }

            }
        });

        mediaPreviewViewHolder.frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Adding is skipped when the mode is already on, so a long press then neither
                // toggles nor duplicates the item. enterSelectionMode is still called every time.
                if (!hasSelectionMode()) {
                    addSelection((FrameLayout) view, message);
                }

                galleryActivity.enterSelectionMode();
                return true;
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_gallery_row, parent, false);
        return new MediaGalleryViewHolder(view);
    }

    class MediaGalleryViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout frame;
        private ImageView thumbnail;
        private TextView durationView;
        private RelativeLayout container;


        public MediaGalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.media_preview);
            container = itemView.findViewById(R.id.container);
            durationView = itemView.findViewById(R.id.duration);
            frame = itemView.findViewById(R.id.media_preview_frame);
        }

    }
}
