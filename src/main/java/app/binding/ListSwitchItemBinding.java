/*
 * Wraps an already-inflated row that has a list and a switch, holding typed references to its item
 * layout, list, switch and title view. bind checks four required IDs in a fixed order. It either
 * builds the holder or throws, naming the first ID whose result came back null.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.views.TextViewDrawableCompat;

public final class ListSwitchItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final TextViewDrawableCompat titleView;

  private ListSwitchItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout containerLayout,
      @NonNull LinearLayout itemLayout, @NonNull RecyclerView recyclerView,
      @NonNull SwitchCompat switchView, @NonNull TextViewDrawableCompat titleView) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.itemLayout = itemLayout;
    this.recyclerView = recyclerView;
    this.switchView = switchView;
    this.titleView = titleView;
  }

  @NonNull
  public static ListSwitchItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      // The root itself is the container and is cast to LinearLayout, so a root of any other type
      // fails here with a ClassCastException before any ID is checked.
      LinearLayout containerLayout = (LinearLayout) rootView;

      id = R.id.item_layout;
      LinearLayout itemLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switch_view;
      SwitchCompat switchView = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextViewDrawableCompat titleView = (TextViewDrawableCompat) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // containerLayout is passed twice, so rootView and containerLayout always refer to the same
      // object.
      return new ListSwitchItemBinding(containerLayout, containerLayout, itemLayout,
          recyclerView, switchView, titleView);
    }
    // Reached only by a break, when id still holds the ID that failed; getResourceName turns it
    // into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
