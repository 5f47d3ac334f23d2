/*
 * The viewers list of one of my statuses: one row per UserTimestamp (the viewer's avatar, name and
 * the time they saw it), newest first as the caller's query sorts them. It follows the Realm
 * collection, so a viewer added to the status's seenBy list appears without a new adapter.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;

import app.binding.CircleProfileItemBinding;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserTimestamp;

import app.media.DateUtils;
import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class ViewersAdapter extends RealmRecyclerViewAdapter<UserTimestamp, ViewersAdapter.ViewerHolder> {
    private final ViewersListener listener;

    public ViewersAdapter(OrderedRealmCollection<UserTimestamp> viewers, ViewersListener listener) {
        super(viewers, true);
        this.listener = listener;
    }

    @Override
    public ViewerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_profile_item, parent, false);
        return new ViewerHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewerHolder holder, int position) {
        UserTimestamp viewer = getItem(position);
        User user = viewer.getUser();
        holder.binding.nameText.setText(user == null ? "" : user.getProperUserName());
        holder.binding.timeText.setText(DateUtils.formatStatusTime(viewer.getTimestamp()));
        if (user != null) {
            Glide.with(holder.binding.avatarImage).load(user.getThumbImg()).into(holder.binding.avatarImage);
        }
    }

    static class ViewerHolder extends RecyclerView.ViewHolder {
        final CircleProfileItemBinding binding;

        ViewerHolder(View row) {
            super(row);
            binding = CircleProfileItemBinding.bind(row);
        }
    }
}
