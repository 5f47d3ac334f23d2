/*
 * Lists users from a Realm collection with a name, status text and thumbnail, inflated from
 * user_row_layout. The listener is the context itself, so the hosting context must implement
 * UserRowListener. Tapping the row layout reports the user as opened, and tapping the image
 * reports the user as selected. All binding happens directly in onBindViewHolder.
 */
package app.chatui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

import com.devlomi.fireapp.model.realms.User;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import com.bumptech.glide.Glide;

public class UserRowAdapter extends RealmRecyclerViewAdapter {

    List<User> users;
    Context context;
    private UserRowListener listener;

    public UserRowAdapter(OrderedRealmCollection<User> users, boolean automaticUpdate, Context context) {
        super(users, automaticUpdate);
        this.users = users;
        this.context = context;
        // This cast throws ClassCastException if the context does not implement UserRowListener.
        this.listener = (UserRowListener) context;

    }

    public interface UserRowListener {
        void onUserOpened(User user);

        void onUserSelected(User user);

    }

    class UserRowViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameText;
        private TextView statusText;
        private ConstraintLayout layout;

        public UserRowViewHolder(View itemView) {
            super(itemView);
            layout = (ConstraintLayout) itemView.findViewById(R.id.user_layout);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            nameText = (TextView) itemView.findViewById(R.id.name);
            statusText = (TextView) itemView.findViewById(R.id.status);
        }
    }


    /**
     * Returns without loading when the user or its uid is null, leaving the view's current image in
     * place. When the thumbnail is null, the view's image is cleared.
     */
    private void loadThumb(User user, ImageView targetView) {
        if (user == null) return;
        if (user.getUid() == null) return;

        if (user.getThumbImg() != null) {
            //load thumb
            Glide.with(context).load(user.getThumbImg()).into(targetView);
        } else {
            Glide.with(context).clear(targetView);
            targetView.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        User user = (User) users.get(position);
        UserRowViewHolder userRowViewHolder = (UserRowViewHolder) holder;
        userRowViewHolder.nameText.setText(user.getProperUserName());
        userRowViewHolder.statusText.setText(user.getStatus());

        // The row layout and the image have separate handlers, so a tap on the image reports
        // selection rather than opening.
        userRowViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserOpened(user);
                }
            }
        });


        userRowViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserSelected(user);
                }


            }
        });
        // The thumbnail is loaded last, after the text and click handlers are set.
        loadThumb(user, userRowViewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_row_layout, parent, false);

        return new UserRowViewHolder(view);
    }

}
