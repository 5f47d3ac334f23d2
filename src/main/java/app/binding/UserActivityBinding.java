/*
 * View binding of another user's profile screen (UserActivity), layout R.layout.user_activity: the
 * container of the profile fragment and the container of a shorts player opened from it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

/**
 * Binds a FrameLayout root and two FrameLayout containers; it only holds the references and does
 * no fragment work itself.
 */
public final class UserActivityBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout shortsContainer;

  private UserActivityBinding(
      @NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull FrameLayout shortsContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.shortsContainer = shortsContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is asked for, so the parent still
    // supplies layout params; the root is then added by hand below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.user_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserActivityBinding bind(@NonNull View rootView) {
    int id;
    // Two lookups, fragment_container then shorts_container; if both are missing, the error names
    // fragment_container, since it is checked first and the block ends there.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }
      id = R.id.shorts_container;
      FrameLayout shortsContainer = ViewBindings.findChildViewById(rootView, id);
      if (shortsContainer == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the bound root is not a FrameLayout.
      return new UserActivityBinding((FrameLayout) rootView,
          fragmentContainer,
          shortsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
