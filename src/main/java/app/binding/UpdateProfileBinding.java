/*
 * View binding of the edit-profile screen (UpdateProfileActivity), layout R.layout.update_profile:
 * the picture, its placeholder and change button, the name, user name and bio inputs, the update
 * and back buttons, and the loading indicator.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the edit-profile screen's nine views; the constructor is private, so instances come from
 * inflate or bind, and bind returns only after all nine lookups succeed, so every field is set
 * once an instance exists.
 */
public final class UpdateProfileBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * Typed as plain View, so only View methods such as setVisibility apply to the placeholder
   * without a cast.
   */
  @NonNull
  public final View profilePlaceholder;

  /**
   * The field type needs the view under profile_image to be a CircleImageView from the
   * de.hdodenhof library; another view class there fails when bind assigns the lookup result.
   */
  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final Button changeImageButton;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final EditText userNameInput;

  @NonNull
  public final EditText bioInput;

  @NonNull
  public final Button updateButton;

  private UpdateProfileBinding(
      @NonNull LinearLayout rootView,
      @NonNull ImageView backButton,
      @NonNull ProgressBar loadingIndicator,
      @NonNull View profilePlaceholder,
      @NonNull CircleImageView profileImage,
      @NonNull Button changeImageButton,
      @NonNull EditText nameInput,
      @NonNull EditText userNameInput,
      @NonNull EditText bioInput,
      @NonNull Button updateButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.loadingIndicator = loadingIndicator;
    this.profilePlaceholder = profilePlaceholder;
    this.profileImage = profileImage;
    this.changeImageButton = changeImageButton;
    this.nameInput = nameInput;
    this.userNameInput = userNameInput;
    this.bioInput = bioInput;
    this.updateButton = updateButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is asked for, so the parent still
    // supplies layout params; the root is then added by hand below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.update_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateProfileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves id at the missing view; the order runs
    // back_button, loading_indicator, profile_placeholder, profile_image, change_image_button,
    // name_input, user_name_input, bio_input, update_button, and only the first absent one is
    // reported.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }
      id = R.id.profile_placeholder;
      View profilePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (profilePlaceholder == null) {
        break missingId;
      }
      id = R.id.profile_image;
      CircleImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }
      id = R.id.change_image_button;
      Button changeImageButton = ViewBindings.findChildViewById(rootView, id);
      if (changeImageButton == null) {
        break missingId;
      }
      id = R.id.name_input;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }
      id = R.id.user_name_input;
      EditText userNameInput = ViewBindings.findChildViewById(rootView, id);
      if (userNameInput == null) {
        break missingId;
      }
      id = R.id.bio_input;
      EditText bioInput = ViewBindings.findChildViewById(rootView, id);
      if (bioInput == null) {
        break missingId;
      }
      id = R.id.update_button;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new UpdateProfileBinding((LinearLayout) rootView,
          backButton,
          loadingIndicator,
          profilePlaceholder,
          profileImage,
          changeImageButton,
          nameInput,
          userNameInput,
          bioInput,
          updateButton);
    }
    // Example: a layout lacking bio_input passes seven checks and breaks with id = R.id.bio_input,
    // so the message ends in id/bio_input and update_button is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
