/*
 * View binding of the place picker (PlacesPickerActivity), layout R.layout.activity_places_picker:
 * the my-location button and the included pick sheet (the map is the fragment R.id.map).
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.devlomi.fireapp.R;

/**
 * Built only by its single inflate, which passes a null parent, so the root is never attached to a
 * container here and gets no parent layout params.
 */
public final class ActivityPlacesPickerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton myLocation;

  @NonNull
  public final PlacesPickSheetBinding includePickSheet;

  private ActivityPlacesPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton myLocation, @NonNull PlacesPickSheetBinding includePickSheet) {
    this.rootView = rootView;
    this.myLocation = myLocation;
    this.includePickSheet = includePickSheet;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlacesPickerBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_places_picker, null, false);
    // Views come from plain findViewById calls on the inflated root; the view under
    // R.id.include_pick_sheet is handed to PlacesPickSheetBinding.bind, which casts it to
    // LinearLayout and finds the sheet's button, switch and list under it.
    return new ActivityPlacesPickerBinding((LinearLayout) root,
        root.findViewById(R.id.my_location),
        PlacesPickSheetBinding.bind(root.findViewById(R.id.include_pick_sheet)));
  }
}
