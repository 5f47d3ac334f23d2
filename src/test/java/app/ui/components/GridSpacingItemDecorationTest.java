/*
 * Checks the offsets GridSpacingItemDecoration gives in a three-column grid with 30 spacing, with
 * and without edge spacing. A helper lays out six items so every child exists and asks the
 * decoration for each child's offsets. The tests then compare selected rects.
 */
package app.ui.components;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    /**
     * Measures and lays out at 300 by 300 so all six 10-pixel items fit and getChildAt returns
     * each one in adapter order. Items 0 to 2 form the first row.
     */
    private Rect[] offsets(boolean includeEdge) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                View v = new View(p.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(v) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { }
            @Override public int getItemCount() { return 6; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 300);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(3, 30, includeEdge);
        Rect[] out = new Rect[6];
        for (int i = 0; i < 6; i++) {
            out[i] = new Rect();
            decoration.getItemOffsets(out[i], list.getChildAt(i), list, new RecyclerView.State());
        }
        return out;
    }

    @Test
    public void withEdgesEveryGapAndEdgeGetsTheSpacing() {
        Rect[] r = offsets(true);
        // Neighbouring sides add up to the spacing: item 0's right 10 plus item 1's left 20 gives
        // a 30 gap. Item 5, in the second row, gets no top.
        assertEquals(new Rect(30, 30, 10, 30), r[0]);
        assertEquals(new Rect(20, 30, 20, 30), r[1]);
        assertEquals(new Rect(10, 0, 30, 30), r[5]);
    }

    @Test
    public void withoutEdgesOnlyInnerGapsGetSpacing() {
        Rect[] r = offsets(false);
        // Without edges, item 0's right 20 and item 4's left 10 still sum to 30 between the first
        // two columns, while the outer sides get 0.
        assertEquals(new Rect(0, 0, 20, 0), r[0]);
        assertEquals(new Rect(10, 30, 10, 0), r[4]);
    }
}
