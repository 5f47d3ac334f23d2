/*
 * View binding of the profile's About tab (BioFragment), layout R.layout.bio: the bio text.
 */
package app.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

/**
 * Binds the About tab's ScrollView root and its one text view; it has no inflate, so the caller
 * must already hold the inflated view and pass it to bind.
 */
public final class BioBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView bioText;

  private BioBinding(
      @NonNull ScrollView rootView,
      @NonNull TextView bioText) {
    this.rootView = rootView;
    this.bioText = bioText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only required view: if bio_text is absent, id stays R.id.bio_text and the error below
      // names it; a root that is not a ScrollView throws ClassCastException at the cast.
      id = R.id.bio_text;
      TextView bioText = ViewBindings.findChildViewById(rootView, id);
      if (bioText == null) {
        break missingId;
      }
      return new BioBinding((ScrollView) rootView,
          bioText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
