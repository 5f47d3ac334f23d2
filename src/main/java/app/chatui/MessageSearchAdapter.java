/*
 * Shows call records as a searchable, selectable list. The adapter keeps two references to data.
 * allMessages is the Realm collection given at construction. messages is the list actually
 * displayed, which filter swaps for repository search results and swaps back. Each row is bound by
 * MessageViewHolder, which reads the caller's name, avatar, call type, video flag and time from a
 * FireCall and highlights the row when the shared selectedMessages list contains it. Clicks, long
 * clicks and the call-type button go to the optional OnMessageActionListener, so the host owns the
 * selection list and must cause a rebind before highlight changes appear.
 */
package app.chatui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.hidely.hidelyviews.HidelyImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import app.media.ChatRepository;
import app.media.DateUtils;

public class MessageSearchAdapter extends RealmRecyclerViewAdapter {
    /**
     * getItemCount and bindMessage both index this list, so its contents alone decide which rows
     * exist and in what order.
     */
    private List messages;
    /**
     * Holds the unfiltered collection from the constructor and is restored whenever filter gets a
     * blank query.
     */
    private List allMessages;
    /**
     * This list is shared with the caller and only read here: membership decides a row's colour
     * and checkmark at bind time.
     */
    private List selectedMessages;
    private OnMessageActionListener listener;
    private Context context;

    public MessageSearchAdapter(OrderedRealmCollection messages,  List selectedMessages, Context context, OnMessageActionListener listener) {
        // The same collection goes to the Realm base adapter with true as its second argument,
        // while this class keeps its own references for counting and binding.
        super(messages, true);
        this.messages = messages;
        this.allMessages = messages;
        this.selectedMessages = selectedMessages;
        this.context = context;
        this.listener = listener;

    }

    /**
     * A query of only spaces, such as "  ", trims to empty and restores allMessages. Any other
     * text goes to searchCallsByName exactly as typed, without trimming.
     */
    public void filter(String query) {
        if (query.trim().isEmpty()) {
            messages = allMessages;
        } else {
            List filteredList = ChatRepository
                    .getInstance()
                    .searchCallsByName(query);

            messages = filteredList;
        }
        // The base adapter follows the displayed list, so its change notices match the rows; it
        // refreshes them all, as the new list may differ from the old one in length and order.
        updateData((OrderedRealmCollection) messages);
    }

    /**
     * Casts the element at the position to FireCall, so every list the adapter displays must hold
     * only FireCall objects.
     */
    public void bindMessage(MessageViewHolder holder, int position) {
        FireCall fireCall = (FireCall) messages.get(position);
        holder.bind(fireCall);
    }


    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_search, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count comes from the displayed list rather than the base adapter's data, so
        // filtering changes how many rows exist.
        return messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates MessageViewHolder instances.
        bindMessage((MessageViewHolder)holder,i);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder{
        private CircleImageView avatar;
        private TextView nameView;
        private TextView timeView;
        private ImageView statusIcon;
        private ImageButton starButton;
        private HidelyImageView checkmark;


        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.profile_image);
            nameView = itemView.findViewById(R.id.name_text);
            timeView = itemView.findViewById(R.id.time_text);
            statusIcon = itemView.findViewById(R.id.status_icon);
            starButton = itemView.findViewById(R.id.star_button);
            checkmark = itemView.findViewById(R.id.check_mark);
        }

        /**
         * Both drawables are loaded on every call and only the returned one is tinted. mutate()
         * gives that instance its own state, so the tint does not spread to other drawables loaded
         * from the same resource.
         */
        private Drawable createStatusIcon(int callStatus) {
            Drawable receivedDrawable = context.getResources().getDrawable(R.drawable.received);
            Drawable missedDrawable = context.getResources().getDrawable(R.drawable.missed);

            // type 1 uses the missed icon, type 2 the received one; any other type gets the neutral tint
            switch (callStatus) {
                case 2:

                    receivedDrawable.mutate();
                    DrawableCompat.setTintMode(receivedDrawable, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(receivedDrawable, context.getResources().getColor(R.color.callStatusTint));

                    return receivedDrawable;
                case 1:

                    missedDrawable.mutate();
                    DrawableCompat.setTintMode(missedDrawable, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(missedDrawable, context.getResources().getColor(R.color.callStatusTint));

                    return missedDrawable;
                default:

                    receivedDrawable.mutate();
                    DrawableCompat.setTintMode(receivedDrawable, PorterDuff.Mode.SRC_IN);
                    // The fallback reuses the received icon but tints it with the container
                    // background colour instead of the status tint.
                    DrawableCompat.setTint(receivedDrawable, context.getResources().getColor(R.color.messageContainerBG));
                    return receivedDrawable;
            }
        }


        public void bind(FireCall fireCall) {
            User user = fireCall.getUser();
            // Without a linked user, the raw phone number stands in for the name and the avatar
            // is cleared.
            if (user != null) {
                nameView.setText(user.getProperUserName());
                Glide.with(context)
                        .load(user.getThumbImg())
                        .into(avatar);
            } else {
                nameView.setText(fireCall.getPhoneNumber());
                Glide.with(context).clear(avatar);
                avatar.setImageDrawable(null);
            }

            // getType supplies the status code that createStatusIcon maps to a tinted icon.
            statusIcon.setImageDrawable(createStatusIcon(fireCall.getType()));
            starButton.setImageResource(fireCall.isVideo() ? R.drawable.videocall : R.drawable.call);
            timeView.setText(DateUtils.formatTimestamp(fireCall.getTimestamp()));

            // Both branches set the background and the checkmark, so a recycled row never keeps
            // another call's highlight. INVISIBLE keeps the checkmark's space in the layout.
            if (selectedMessages.contains(fireCall)) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                checkmark.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.appBG));
                checkmark.setVisibility(View.INVISIBLE);
            }

            // Listeners are replaced on every bind, so each one captures the FireCall now shown in
            // this recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null)
                        listener.onMessageClicked(checkmark, view, fireCall);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (listener != null) {
                        listener.onMessageLongClicked(checkmark, view, fireCall);
                    }

                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for the same gesture.
                    return true;
                }
            });

            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onStarClicked(view, fireCall);
                    }
                }
            });
        }
    }


    /**
     * Every callback receives the tapped view and the FireCall. The two row callbacks also receive
     * the row's checkmark, so the host can change it directly without waiting for a rebind.
     */
    public interface OnMessageActionListener {
        void onMessageClicked(HidelyImageView checkMark, View view, FireCall message);

        void onMessageLongClicked(HidelyImageView checkMark, View view, FireCall message);

        void onStarClicked(View view, FireCall message);

    }


}
