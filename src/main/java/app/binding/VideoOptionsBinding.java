/*
 * View binding of a grid video's options sheet (ItemMenuListener), layout R.layout.video_options:
 * the edit, delete, report and share rows.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

/**
 * Holds the four option rows of one inflated sheet; it is built only through bind, which checks
 * that every row exists before the constructor runs.
 */
public final class VideoOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView editButton;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final TextView reportButton;

  @NonNull
  public final TextView shareButton;

  private VideoOptionsBinding(
      @NonNull LinearLayout rootView,
      @NonNull TextView editButton,
      @NonNull TextView deleteButton,
      @NonNull TextView reportButton,
      @NonNull TextView shareButton) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.deleteButton = deleteButton;
    this.reportButton = reportButton;
    this.shareButton = shareButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoOptionsBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that after a break it names the first row that was not
    // found.
    int id;
    // Each lookup breaks out of this block on a miss; falling through to the return means all four
    // rows were found.
    missingId: {
      id = R.id.edit_button;
      TextView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }
      id = R.id.delete_button;
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }
      id = R.id.report_button;
      TextView reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }
      id = R.id.share_button;
      TextView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new VideoOptionsBinding((LinearLayout) rootView,
          editButton,
          deleteButton,
          reportButton,
          shareButton);
    }
    // getResourceName gives the full name, such as com.devlomi.fireapp:id/share_button when only
    // the share row is absent, so the message says which row the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
