/*
 * Lists text items as cards, one per ParcelableString, and reports taps and long presses on each
 * card to an optional OnItemClickListener. Items are read by index from the RealmList collection given
 * to the constructor. The listener is attached separately through setItemListener.
 */
package app.chatui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.ParcelableString;

import io.realm.RealmList;

public class TitleListAdapter extends RecyclerView.Adapter {

    /**
     * The listener is read when a click happens, not when a row is bound, so one set after binding
     * still receives events. A null listener means events are dropped.
     */
    OnItemClickListener itemListener;
    private RealmList items;

    public TitleListAdapter(RealmList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        // Every element is cast to ParcelableString, so the collection must hold only that type.
        ParcelableString parcelableString = (ParcelableString) items.get(position);

        titleViewHolder.titleView.setText(parcelableString.getText());

        titleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener!=null){
                    // getAdapterPosition is read at click time, so the reported index follows
                    // later inserts and removals. RecyclerView gives NO_POSITION, which is -1,
                    // when the row has no current position.
                    itemListener.onItemClick(view,holder.getAdapterPosition());
                }
            }
        });

        titleViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemListener!=null){
                    itemListener.onItemLongClick(view,holder.getAdapterPosition());
                }
                // Long presses are consumed even when no listener is set, so they never also
                // trigger the click handler.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_template_card, parent, false);
        return new TitleViewHolder(view);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;


        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_view);
        }
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
