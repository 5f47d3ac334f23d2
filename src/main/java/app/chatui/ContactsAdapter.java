/*
 * Lists contacts with a thumbnail, name and status text, and marks as selected those whose uid is
 * in the contacts list. The signed-in user's row is found by comparing with
 * CurrentUser.currentUid. It shows a fixed string instead of a name and ignores taps and long
 * presses. onBindViewHolder goes through bindContact, which binds the holder and then attaches
 * click handlers that forward to the listener given at construction.
 */
package app.chatui;

import app.firebase.sync.CurrentUser;
import com.devlomi.fireapp.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<User> users;
    /**
     * Holds uids, not users; a row shows its selected marker when its user's uid is in this list.
     */
    private List<String> contacts;
    private ContactActionListener listener;
    private boolean selectable;

    public interface ContactActionListener {
        void onContactClick(User user, View v);

        void onContactLongClick(User user, View v);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView thumbnail;
        private TextView nameText;
        private TextView statusText;
        private TextView selectedText;

        public ContactViewHolder(View itemView) {
            super(itemView);
            thumbnail = (CircleImageView) itemView.findViewById(R.id.contact_thumbnail);
            nameText = (TextView) itemView.findViewById(R.id.contact_name_text);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            selectedText = (TextView) itemView.findViewById(R.id.selected_text);
        }

        public void bind(User user) {
            Glide.with(context).load(user.getThumbImg()).into(thumbnail);
            // equals is called on getUid, so every user bound here must have a non-null uid.
            if (user.getUid().equals((CurrentUser.getCurrentUid()))) {
                nameText.setText(context.getResources().getString(R.string.txt_current_user_str));
            } else {
                nameText.setText(user.getProperUserName());
            }
            statusText.setText(user.getStatus());


            // Visibility is set in both branches because holders are reused.
            if (contacts.contains(user.getUid())) {
                selectedText.setVisibility(View.VISIBLE);
            } else {
                selectedText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * With this constructor the selection list starts empty, so no row shows the selected marker.
     */
    public ContactsAdapter(Context context,
                           List<User> users, ContactActionListener listener) {
        this.context = context;
        this.contacts = new ArrayList<>();
        this.users = users;
        this.listener = listener;
    }


    /**
     * The caller's list is kept as given, so later changes to it appear on the next bind.
     */
    public ContactsAdapter(Context context, List<String> contacts,
                           List<User> users, boolean selectable, ContactActionListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.users = users;
        this.listener = listener;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never shared across positions.
        return position;
    }


    public void bindContact(ContactViewHolder holder, int position) {
        User user = (User) users.get(position);
        holder.bind(user);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on the current user's own row are dropped before they reach the listener.
                if (!user.getUid().equals(CurrentUser.getCurrentUid())) {
                    if (listener != null)
                        listener.onContactClick(user, v);
                }
            }
        });


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!user.getUid().equals(CurrentUser.getCurrentUid())) {

                    if (listener != null)
                        listener.onContactLongClick(user, v);

                }

                // Returns true even for the current user's row, so the long press is always
                // consumed and no click follows.
                return true;

            }
        });

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_list_row, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }
}
