/*
 * View binding of the lock screen (R.layout.activity_lockscreen): the lock image, the status text,
 * the progress bar shown while the prompt waits and the retry button.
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
 * Holds the lock screen's four views, found once when bound, so callers read fields instead of
 * repeating lookups; the constructor is private, so an instance comes only from inflate or bind.
 */
public final class ActivityLockscreenBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ImageView imgLock;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvStatus;

  private ActivityLockscreenBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry,
      @NonNull ImageView imgLock, @NonNull ProgressBar progressBar, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.imgLock = imgLock;
    this.progressBar = progressBar;
    this.tvStatus = tvStatus;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLockscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller sets it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLockscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is asked for, so the parent still
    // supplies layout params; the root is then added by hand below, and a true attachToParent
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_lockscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLockscreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so a break leaves id naming the view that was
    // missing; checks run btnRetry, imgLock, progressBar, tvStatus, and the first absent one is
    // the one reported.
    missingId: {
      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }
      id = R.id.imgLock;
      ImageView imgLock = ViewBindings.findChildViewById(rootView, id);
      if (imgLock == null) {
        break missingId;
      }
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }
      return new ActivityLockscreenBinding((LinearLayout) rootView, btnRetry, imgLock, progressBar,
          tvStatus);
    }
    // Example: a layout without tvStatus passes the first three checks and breaks with id =
    // R.id.tvStatus, so the message ends in that id's resource name, id/tvStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
