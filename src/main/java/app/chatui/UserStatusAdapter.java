/*
 * Lists users with their statuses. Each row shows the user's name, the time of the latest visible
 * status, a ring split into one portion per status, and a preview of the latest status. Binding
 * reads an entry's filtered statuses, colors the ring by seen state and shows either a text shape
 * or a thumbnail. filter switches the list the adapter counts and binds from, either the full
 * collection or a name search from ChatRepository, and then redraws everything. Taps send the view
 * and the entry to the listener given at construction.
 */
package app.chatui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.circularstatusview.CircularStatusView;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.views.TextViewWithShapeBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.util.List;

import app.media.AppPrefs;
import app.media.ChatRepository;
import app.media.DateUtils;
import app.media.FontChecker;

public class UserStatusAdapter extends RealmRecyclerViewAdapter {
    private Context context;
    /**
     * Always the full collection passed to the constructor; filter returns to it when the query is
     * blank.
     */
    private List<UserStatuses> allStatuses;
    private UserStatusClickListener listener;
    /**
     * The list actually shown. It starts equal to allStatuses and is replaced by filter.
     */
    private List<UserStatuses> statuses;


    public UserStatusAdapter(OrderedRealmCollection<UserStatuses> statuses, boolean automaticUpdate, Context context, UserStatusClickListener listener) {
        super(statuses, automaticUpdate);
        this.statuses = statuses;
        this.allStatuses = statuses;
        this.context = context;
        this.listener = listener;
    }

    class UserStatusViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView thumbnail;
        private TextView nameText;
        private TextView timeText;
        private CircularStatusView statusView;
        private TextViewWithShapeBackground textStatus;

        public UserStatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = (CircleImageView) itemView.findViewById(R.id.thumbnail);
            nameText = (TextView) itemView.findViewById(R.id.name_text);
            timeText = (TextView) itemView.findViewById(R.id.status_time_text);
            statusView = (CircularStatusView) itemView.findViewById(R.id.circular_status_view);
            textStatus = (TextViewWithShapeBackground) itemView.findViewById(R.id.text_status);

        }


        public void bind(UserStatuses userStatuses) {

            User user = userStatuses.getUser();
            // Entries with no user fall back to AppPrefs.getUser(), so the name and thumbnail
            // still have a source.
            if (user == null) {
                user = AppPrefs.getUser();
            }

            // The verified icon goes at the end of the name. The else branch clears it so a reused
            // row does not keep it.
            if (user.getUid().equals("verified_user_uid")) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, nameText.getContext().getDrawable(R.drawable.ic_verified), null);
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }


            nameText.setText(user.getProperUserName());
            RealmResults statuses = userStatuses.getFilteredStatuses();
            if (!statuses.isEmpty()) {

                //will read the type and content of the last status
                Status status = (Status) statuses.last();

                timeText.setText(DateUtils.formatTime(status.getTimestamp()));

                // One ring portion per filtered status; for example, 4 statuses give 4 portions.
                statusView.setVisibility(View.VISIBLE);
                statusView.setPortionsCount(statuses.size());

                // When everything is seen, the whole ring takes the seen color at once. Otherwise
                // bindPortions colors each portion separately.
                if (userStatuses.isAreAllSeen()) {
                    statusView.setPortionsColor(context.getResources().getColor(R.color.seenStatusPortion
                    ));
                } else {
                    bindPortions(statuses);
                }


                // type 3 is a text status
                if (status.getType() == 3) {
                    textStatus.setVisibility(View.VISIBLE);
                    thumbnail.setVisibility(View.GONE);
                    TextStatus textStatus1 = status.getTextStatus();
                    if (textStatus1 != null) {
                        textStatus.setText(textStatus1.getText());
                        // A missing or malformed color string makes parseColor throw. The shape
                        // then falls back to black instead of failing the bind.
                        try {
                            String color = textStatus1.getBackgroundColor();
                            textStatus.setShapeColor(Color.parseColor(color));
                        } catch (Exception e) {
                            textStatus.setShapeColor(Color.BLACK);
                        }
                        setFont(textStatus,textStatus1.getFontName());
                    }
                } else {
                    textStatus.setVisibility(View.GONE);
                    thumbnail.setVisibility(View.VISIBLE);
                    Glide.with(context).load(status.getThumbImg()).into(thumbnail);
                    // Clears the text and shape color so a reused holder shows nothing left over
                    // from an earlier text status.
                    resetShape();
                }
            } else {
                // When filtering leaves no statuses, the user's own thumbnail is shown and the
                // time and ring are cleared.
                textStatus.setVisibility(View.GONE);
                thumbnail.setVisibility(View.VISIBLE);
                timeText.setText("");
                statusView.setVisibility(View.INVISIBLE);
                Glide.with(context).load(user.getThumbImg()).into(thumbnail);
                resetShape();
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onStatusClick(v, userStatuses);
                }
            });


        }

        /**
         * Walks the statuses in order, choosing the seen or not-seen color from status i's isSeen
         * and passing i and that color to setPortionColorForIndex.
         */
        private void bindPortions(RealmResults statuses) {

            for (int i = 0; i < statuses.size(); i++) {
                Status status = (Status) statuses.get(i);

                int color;
                if (status.isSeen()) {
                    color = context.getResources().getColor(R.color.seenStatusPortion
                    );
                } else {
                    color = context.getResources().getColor(R.color.notSeenStatusPortion
                    );
                }

                statusView.setPortionColorForIndex(i, color);
            }


        }

        private void resetShape() {
            textStatus.setText("");
            textStatus.setShapeColor(Color.BLACK);
        }

    }

    /**
     * Loads the typeface from the asset path fonts/ followed by fontName, only when FontChecker
     * reports the font as available. Otherwise the view keeps its current typeface.
     */
    private void setFont(TextView view,String fontName) {
        if (FontChecker.isFontAvailable(fontName)) {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" +fontName);
            view.setTypeface(font);
        }
    }


    public interface UserStatusClickListener {
        void onStatusClick(View v, UserStatuses userStatuses);
    }


    /**
     * A blank or whitespace-only query, such as "  ", restores the full list, and any other query
     * replaces it with the search result. notifyDataSetChanged is needed because the whole list
     * object changes.
     */
    public void filter(String query) {
        List<UserStatuses> filteredStatuses;
        if (query.trim().isEmpty()) {
            filteredStatuses = allStatuses;
        } else {
            filteredStatuses = ChatRepository.getInstance().searchStatusesByName(query);
        }
        statuses = filteredStatuses;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Counts the list currently shown, which after filtering may differ from the collection
        // given to the superclass.
        return statuses.size();
    }

    public void bindStatus(UserStatusViewHolder holder, int position) {
        // Reads the holder's own adapter position instead of the position argument.
        int adapterPosition = holder.getAdapterPosition();
        UserStatuses userStatuses = (UserStatuses) statuses.get(adapterPosition);
        holder.bind(userStatuses);
    }

    @Override
    public UserStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_status_row_layout, parent, false);

        return new UserStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStatus((UserStatusViewHolder) holder, position);
    }

}
