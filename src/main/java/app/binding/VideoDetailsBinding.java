/*
 * View binding of the edit-video screen (EditVideoActivity), layout R.layout.video_details: the
 * thumbnail, title and description inputs, the update and back buttons, and the picker and
 * upload-options areas that the screen hides.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

/**
 * Holds seven views of the edit-video screen; the constructor is private, so instances come from
 * inflate or bind, and bind returns only after all seven lookups succeed.
 */
public final class VideoDetailsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final Button updateButton;

  /**
   * Still required by bind, which throws if it is absent, even though the screen keeps this area
   * hidden; the same holds for uploadOptionsView.
   */
  @NonNull
  public final FrameLayout videoPickerView;

  @NonNull
  public final ImageView thumbnailView;

  @NonNull
  public final EditText titleInput;

  @NonNull
  public final EditText descInput;

  @NonNull
  public final LinearLayout uploadOptionsView;

  private VideoDetailsBinding(
      @NonNull LinearLayout rootView,
      @NonNull ImageView backButton,
      @NonNull Button updateButton,
      @NonNull FrameLayout videoPickerView,
      @NonNull ImageView thumbnailView,
      @NonNull EditText titleInput,
      @NonNull EditText descInput,
      @NonNull LinearLayout uploadOptionsView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.updateButton = updateButton;
    this.videoPickerView = videoPickerView;
    this.thumbnailView = thumbnailView;
    this.titleInput = titleInput;
    this.descInput = descInput;
    this.uploadOptionsView = uploadOptionsView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is asked for, so the parent still
    // supplies layout params; the root is then added by hand below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.video_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves id at the missing view; the order runs
    // back_button, update_button, video_picker_view, thumbnail_view, title_input, desc_input,
    // upload_options_view.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.update_button;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }
      id = R.id.video_picker_view;
      FrameLayout videoPickerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPickerView == null) {
        break missingId;
      }
      id = R.id.thumbnail_view;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }
      id = R.id.title_input;
      EditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }
      id = R.id.desc_input;
      EditText descInput = ViewBindings.findChildViewById(rootView, id);
      if (descInput == null) {
        break missingId;
      }
      id = R.id.upload_options_view;
      LinearLayout uploadOptionsView = ViewBindings.findChildViewById(rootView, id);
      if (uploadOptionsView == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new VideoDetailsBinding((LinearLayout) rootView,
          backButton,
          updateButton,
          videoPickerView,
          thumbnailView,
          titleInput,
          descInput,
          uploadOptionsView);
    }
    // Example: a layout without desc_input passes five checks and breaks with id =
    // R.id.desc_input, so the message ends in id/desc_input and upload_options_view is never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
