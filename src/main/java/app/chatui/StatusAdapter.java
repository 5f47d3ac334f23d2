/*
 * Shows a list of status entries as rows, highlighting those present in the viewers list and
 * showing each entry's time and seen count. The Realm-backed adapter inflates rows from
 * status_row. Binding goes from onBindViewHolder through bindStatus to the holder's bind, which
 * reads the entry at that position. Clicks and long clicks go to a listener set later through
 * setListener, along with the row's heart icon so the receiver can act on it. Text entries show a
 * colored shape with text, and all others show a thumbnail loaded with Glide.
 */
package app.chatui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.views.TextViewWithShapeBackground;
import com.devlomi.hidely.hidelyviews.HidelyImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import app.media.DateUtils;

public class StatusAdapter extends RealmRecyclerViewAdapter {
    private Context context;
    /**
     * Same collection that is passed to the superclass; getItemCount and bindStatus read it
     * directly.
     */
    private List<Status> statuses;
    private StatusClickListener listener;
    /**
     * Decides which rows are highlighted. The match uses contains, so it depends on how Status
     * defines equality.
     */
    private List<Status> viewers;

    public StatusAdapter(OrderedRealmCollection<Status> statuses, List<Status> viewers, Context context) {
        // The true flag turns on the adapter's automatic updates when the Realm collection
        // changes.
        super(statuses, true);
        this.statuses = statuses;
        this.viewers = viewers;
        this.context = context;
    }

    public interface StatusClickListener {
        void onStatusClick(View v, HidelyImageView heartImageView, Status status);

        void onStatusLongClick(View v, HidelyImageView heartImageView, Status status);
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private HidelyImageView seenIcon;
        private CircleImageView thumbnail;
        private TextView seenCountText;
        private TextViewWithShapeBackground textStatus;

        public StatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = (CircleImageView) itemView.findViewById(R.id.thumbnail);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            seenIcon = (HidelyImageView) itemView.findViewById(R.id.icon_heart);
            seenCountText = (TextView) itemView.findViewById(R.id.seen_count_text);
            textStatus = (TextViewWithShapeBackground) itemView.findViewById(R.id.text_status);
        }

        public void bind(Status status) {
            // Both branches set the background and the icon visibility because holders are reused
            // and would otherwise keep the look of an earlier row.
            if (viewers.contains(status)) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.seen_contacts_row_bg));
                seenIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                seenIcon.setVisibility(View.INVISIBLE);

            }
            timeText.setText(DateUtils.formatTime(status.getTimestamp()));
            seenCountText.setText(status.getSeenCount() + "");
            // The listeners are created again on every bind so they capture the current status.
            // The listener field is read at click time, so calling setListener after binding still
            // takes effect.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onStatusClick(v, seenIcon, status);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onStatusLongClick(v, seenIcon, status);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });


            // type 3 is a text status
            if (status.getType() == 3) {
                textStatus.setVisibility(View.VISIBLE);
                thumbnail.setVisibility(View.GONE);
                textStatus.setText(status.getTextStatus().getText());
                // The stored background is a color string parsed with Color.parseColor, such as
                // "#FF5722".
                textStatus.setShapeColor(Color.parseColor(status.getTextStatus().getBackgroundColor()));
            } else {
                textStatus.setVisibility(View.GONE);
                thumbnail.setVisibility(View.VISIBLE);
                Glide.with(context).load(status.getThumbImg()).into(thumbnail);
            }


        }
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }


    public void bindStatus(StatusViewHolder holder, int position) {
        Status status = (Status) statuses.get(position);
        holder.bind(status);
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_row, parent, false);

        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStatus((StatusViewHolder) holder, position);
    }


    public void setListener(StatusClickListener listener) {
        this.listener = listener;
    }
}
