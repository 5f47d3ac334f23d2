/*
 * Binds a FrameLayout root to its title TextView, RecyclerView and status LinearLayout. There is
 * no inflate method, so the caller supplies a view that is already built. bind resolves the three
 * children in order before constructing the instance.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

public final class ListStatusBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout statusLayout;

  private ListStatusBinding(@NonNull FrameLayout rootView, @NonNull TextView titleText,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout statusLayout) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.recyclerView = recyclerView;
    this.statusLayout = statusLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      return new ListStatusBinding((FrameLayout) rootView, titleText, recyclerView, statusLayout);
    }
    // Reached only through a break, when a lookup returned null. getResourceName turns the numeric
    // ID held in id into its resource name for the message, and it throws its own exception if
    // these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
