/*
 * Reserves space above at most two adapter positions and paints one shared inflated text view
 * there, with separate texts for headerPosition and stickyPosition. getItemOffsets measures the
 * view and adds its height as the top offset for those items. The overridden onDrawOver then sets
 * the matching text on that same view and draws it above each visible matching child, relying on
 * the earlier measurement.
 */
package app.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private TextView headerView;

    /**
     * -1 matches no adapter position, so no sticky header shows until setHeaders is called;
     * headerPosition starts at 0, so the first item gets header space from the start.
     */
    private int stickyPosition = -1;
    private String stickyText = "";
    private String headerText;
    private int headerPosition;

    public StickyHeaderDecoration(Context context) {
        // Inflated without a parent, so its layout params start out null and measureView supplies
        // them.
        headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.sticky_header, null);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if ((parent.getChildAdapterPosition(view) == headerPosition) ||
                (parent.getChildAdapterPosition(view) == stickyPosition)) {
            measureView(headerView, parent);
            outRect.set(0, headerView.getMeasuredHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if ((parent.getChildAdapterPosition(view) == headerPosition) ||
                    (parent.getChildAdapterPosition(view) == stickyPosition)) {
                if (parent.getChildAdapterPosition(view) == headerPosition) {
                    headerView.setText(headerText);
                }
                // If both positions are equal, both branches run and the sticky text, set last, is
                // the one drawn.
                if (parent.getChildAdapterPosition(view) == stickyPosition) {
                    headerView.setText(stickyText);
                }
                c.save();
                int topMargin = headerView.getMeasuredHeight();
                // For example, a child top of 200 with a header height of 48 places the header
                // from 152 to 200, inside the offset reserved above the child.
                c.translate(0, view.getTop() - topMargin);
                headerView.draw(c);
                c.restore();
            }
        }
    }

    /**
     * Measures against the full screen size minus the parent's padding, then lays the view out at
     * the origin so draw has bounds.
     */
    protected void measureView(View view, ViewGroup parent) {

        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        DisplayMetrics displayMetrics = parent.getContext().getResources().getDisplayMetrics();

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Nothing here requests a relayout or redraw, so new positions take effect on the next pass.
     */
    public void setHeaders(int headerPos, int stickyPos, String text,String stickytext) {
        this.headerPosition = headerPos;
        this.stickyPosition = stickyPos;
        this.headerText = text;
        this.stickyText = stickytext;

    }
}
