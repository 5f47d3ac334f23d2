/*
 * Binds a FrameLayout root to a ShimmerFrameLayout and a RecyclerView. There is no inflate method,
 * so the caller passes an already built view to bind. bind looks up both children in order and
 * builds the binding or throws.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmerListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private ShimmerListBinding(@NonNull FrameLayout rootView,
      @NonNull ShimmerFrameLayout shimmerLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.shimmerLayout = shimmerLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.shimmer_layout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view_4;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups found their views. If the shimmer view is present but the
      // list is not, id holds R.id.recycler_view_4 and the exception below names that resource.
      return new ShimmerListBinding((FrameLayout) rootView, shimmerLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
