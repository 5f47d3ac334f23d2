/*
 * View binding of the creator stats screen (ViewStatsActivity), layout R.layout.view_stats_activity:
 * the back and feature buttons, and the count and progress views of uploads, views and likes.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

/**
 * Holds the stats screen's views after inflate or bind; the constructor runs only once all eight
 * child views have been found, so no field is ever null.
 */
public final class ViewStatsActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final Button featureButton;

  @NonNull
  public final TextView uploadsCount;

  @NonNull
  public final ProgressBar uploadsProgress;

  @NonNull
  public final TextView viewsCount;

  @NonNull
  public final ProgressBar viewsProgress;

  @NonNull
  public final TextView likesCount;

  @NonNull
  public final ProgressBar likesProgress;

  private ViewStatsActivityBinding(
      @NonNull LinearLayout rootView,
      @NonNull ImageView backButton,
      @NonNull Button featureButton,
      @NonNull TextView uploadsCount,
      @NonNull ProgressBar uploadsProgress,
      @NonNull TextView viewsCount,
      @NonNull ProgressBar viewsProgress,
      @NonNull TextView likesCount,
      @NonNull ProgressBar likesProgress) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.featureButton = featureButton;
    this.uploadsCount = uploadsCount;
    this.uploadsProgress = uploadsProgress;
    this.viewsCount = viewsCount;
    this.viewsProgress = viewsProgress;
    this.likesCount = likesCount;
    this.likesProgress = likesProgress;
  }

  /**
   * The layout's root, which contains all eight bound views.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params from, so the root's
   * layout_width and layout_height attributes are dropped.
   */
  @NonNull
  public static ViewStatsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStatsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies the root's layout
    // params and the returned view is the layout's own root, which bind needs; attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.view_stats_activity, parent, false);
    if (attachToParent) {
      // The root is added only when asked, and attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStatsActivityBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so the exception below can name the first missing view.
    int id;
    // The eight lookups run in field order and stop at the first miss; a break skips the
    // constructor and goes straight to the exception.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.feature_button;
      Button featureButton = ViewBindings.findChildViewById(rootView, id);
      if (featureButton == null) {
        break missingId;
      }
      id = R.id.uploads_count;
      TextView uploadsCount = ViewBindings.findChildViewById(rootView, id);
      if (uploadsCount == null) {
        break missingId;
      }
      id = R.id.uploads_progress;
      ProgressBar uploadsProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadsProgress == null) {
        break missingId;
      }
      id = R.id.views_count;
      TextView viewsCount = ViewBindings.findChildViewById(rootView, id);
      if (viewsCount == null) {
        break missingId;
      }
      id = R.id.views_progress;
      ProgressBar viewsProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewsProgress == null) {
        break missingId;
      }
      id = R.id.likes_count;
      TextView likesCount = ViewBindings.findChildViewById(rootView, id);
      if (likesCount == null) {
        break missingId;
      }
      id = R.id.likes_progress;
      ProgressBar likesProgress = ViewBindings.findChildViewById(rootView, id);
      if (likesProgress == null) {
        break missingId;
      }
      // Reached only when every lookup found its view; the cast requires the root to be a
      // LinearLayout.
      return new ViewStatsActivityBinding((LinearLayout) rootView,
          backButton,
          featureButton,
          uploadsCount,
          uploadsProgress,
          viewsCount,
          viewsProgress,
          likesCount,
          likesProgress);
    }
    // Turns the numeric ID into its resource name, for example
    // com.devlomi.fireapp:id/likes_progress when only the likes bar is absent, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
