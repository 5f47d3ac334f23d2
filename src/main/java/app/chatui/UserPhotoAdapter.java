/*
 * Shows users as rows with a photo and a proper name, inflated from user_photo_row_layout. Users
 * and context come only from the constructor, and rows have no click handling. onBindViewHolder
 * reads the user at the position and hands it to the holder's bind.
 */
package app.chatui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.User;

import java.util.List;

public class UserPhotoAdapter extends RecyclerView.Adapter {
    private List<User> users;
    private Context context;

    class UserPhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView nameText;

        public UserPhotoViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.user_photo);
            nameText = (TextView) itemView.findViewById(R.id.name_text);

        }

        /**
         * Loads the user's full photo rather than the thumbnail. The ic_person_white drawable from
         * AppCompatResources is the request's placeholder before the image goes into the photo view.
         */
        public void bind(User user) {
            ((RequestBuilder) Glide.with(context).load(user.getPhoto()).placeholder(AppCompatResources.getDrawable(context,R.drawable.ic_person_white))).into(photo);
            nameText.setText(user.getProperUserName());
        }
    }


    public UserPhotoAdapter(List<User> users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        User user = (User) users.get(position);

        UserPhotoViewHolder userPhotoViewHolder = (UserPhotoViewHolder) holder;
        userPhotoViewHolder.bind(user);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_photo_row_layout, parent, false);
        return new UserPhotoViewHolder(view);
    }
}
