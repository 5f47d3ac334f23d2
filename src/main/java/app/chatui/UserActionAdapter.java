/*
 * Lists users from a Realm collection, each with a name, a thumbnail and add and remove buttons.
 * Button presses go to a UserActionListener set through setListener. It receives the pressed view,
 * the row's user and a flag that is true for add and false for remove. Binding goes from
 * onBindViewHolder through bindUser to the holder's bind, which reads the user at that position.
 */
package app.chatui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class UserActionAdapter extends RealmRecyclerViewAdapter {


    private List<User> users;
    private Context context;
    private UserActionListener listener;

    /**
     * The autoUpdate value is passed straight through and decides whether the adapter follows
     * Realm changes on its own.
     */
    public UserActionAdapter(OrderedRealmCollection<User> users, boolean autoUpdate, Context context) {
        super(users, autoUpdate);
        this.users = users;
        this.context = context;
    }

    public interface UserActionListener {
        void onUserAction(View v, User user, boolean isAdd);

    }

    class UserActionViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView thumbnail;
        private TextView nameText;
        private ImageButton removeButton, addButton;

        public UserActionViewHolder(View itemView) {
            super(itemView);
            thumbnail = (CircleImageView) itemView.findViewById(R.id.thumbnail);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
            addButton = (ImageButton) itemView.findViewById(R.id.btn_add);
        }

        public void bind(User user) {
            nameText.setText(user.getProperUserName());

            // The listener is checked when a button is pressed, not when the row is bound, so rows
            // bound before setListener still report once it is set.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onUserAction(v, user, false);
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onUserAction(v, user, true);
                }
            });

            // The image load runs on every bind and replaces whatever the reused thumbnail was
            // showing.
            Glide.with(context).load(user.getThumbImg()).into(thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    public void bindUser(UserActionViewHolder holder, int position) {
        User user = (User) users.get(position);
        holder.bind(user);
    }

    @Override
    public UserActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_action_row, parent, false);

        return new UserActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserActionViewHolder) holder, position);
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }
}
