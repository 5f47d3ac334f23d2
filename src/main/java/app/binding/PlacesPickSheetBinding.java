/*
 * View binding of the place picker's bottom part, layout R.layout.places_pick_sheet: the send
 * button, the nearby places switch and the places list.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;

/**
 * Binds the sheet's LinearLayout root and three views; it has no inflate, so it is reached through
 * bind, as ActivityPlacesPickerBinding does with its included sheet's root.
 */
public final class PlacesPickSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button pickButton;

  /**
   * Typed as CompoundButton, so any checkable view under switch_include_location fits the field,
   * and callers get isChecked and a checked-change listener on it.
   */
  @NonNull
  public final CompoundButton switchIncludeLocation;

  @NonNull
  public final RecyclerView recyclerView;

  private PlacesPickSheetBinding(@NonNull LinearLayout rootView, @NonNull Button pickButton,
      @NonNull CompoundButton switchIncludeLocation, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.pickButton = pickButton;
    this.switchIncludeLocation = switchIncludeLocation;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlacesPickSheetBinding bind(@NonNull View rootView) {
    // Each findViewById result takes its type from the constructor parameter it fills; the root is
    // cast to LinearLayout, which throws ClassCastException for another root type.
    return new PlacesPickSheetBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.pick_button),
        rootView.findViewById(R.id.switch_include_location),
        rootView.findViewById(R.id.recycler_view));
  }
}
