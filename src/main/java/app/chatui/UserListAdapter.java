/*
 * Shows a plain list of users, each with a thumbnail and a proper name, inflated from
 * admins_list_row. The click listener comes in through the constructor and receives the row's user
 * when the row's container is tapped. Binding goes from onBindViewHolder through bindUser to the
 * holder's bind.
 */
package app.chatui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {
    private List<User> users;
    private Context context;
    /**
     * Package-private and may be null; bind checks it on every tap.
     */
    UserClickListener clickListener;

    public UserListAdapter(List<User> users, Context context, UserClickListener clickListener) {
        this.users = users;
        this.context = context;
        this.clickListener = clickListener;
    }

    public interface UserClickListener {
        void onUserClick(User user);
    }

    class UserListViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView thumbnail;
        private TextView nameText;
        private FrameLayout container;

        public UserListViewHolder(View itemView) {
            super(itemView);
            thumbnail = (CircleImageView) itemView.findViewById(R.id.admin_thumbnail);
            nameText = (TextView) itemView.findViewById(R.id.admin_name_text);
            container = (FrameLayout) itemView.findViewById(R.id.container);

        }

        public void bind(User user) {
            Glide.with(context).load(user.getThumbImg()).into(thumbnail);
            nameText.setText(user.getProperUserName());

            // The click handler is attached to the container view inside the row, not to itemView,
            // so taps outside the container do nothing.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onUserClick(user);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is never reused
        // for a different position. onCreateViewHolder ignores the type and always inflates the
        // same layout.
        return position;
    }


    public void bindUser(UserListViewHolder holder, int position) {
        User user = (User) users.get(position);
        holder.bind(user);
    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admins_list_row, parent, false);

        return new UserListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserListViewHolder) holder, position);
    }
}
