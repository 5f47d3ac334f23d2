/*
 * Holds one category card of the upload screen (layout item_category_card): the card, whose
 * colour shows the selection, its check/default icon and the category label.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

public class CategoryHolder extends RecyclerView.ViewHolder {
    public final CardView cardView;
    public final ImageView iconView;
    public final TextView labelView;

    public CategoryHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.category_card);
        iconView = itemView.findViewById(R.id.category_icon);
        labelView = itemView.findViewById(R.id.category_label);
    }
}
