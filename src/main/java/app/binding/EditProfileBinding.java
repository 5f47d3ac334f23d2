/*
 * Binds the edit-profile screen: inflate builds the layout from R.layout.edit_profile and hands
 * the root to bind. bind resolves fourteen required views by ID and packages them with the
 * RelativeLayout root into one holder with final fields. Callers reach single widgets through the
 * public fields and the whole tree through getRoot. A layout missing any of the IDs makes bind
 * throw a NullPointerException naming the first absent one, so a partly filled holder is never
 * returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class EditProfileBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView avatarImage;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView cameraIcon;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final TextView saveText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  private EditProfileBinding(@NonNull RelativeLayout rootView, @NonNull CircleImageView avatarImage,
      @NonNull ImageView backIcon, @NonNull ImageView cameraIcon,
      @NonNull LinearLayout contentLayout, @NonNull EditText emailInput,
      @NonNull RelativeLayout footerLayout, @NonNull RelativeLayout headerLayout,
      @NonNull ImageView imageView, @NonNull EditText nameInput, @NonNull EditText phoneInput,
      @NonNull TextView saveText, @NonNull TextView subtitleText, @NonNull TextView titleText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.backIcon = backIcon;
    this.cameraIcon = cameraIcon;
    this.contentLayout = contentLayout;
    this.emailInput = emailInput;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.imageView = imageView;
    this.nameInput = nameInput;
    this.phoneInput = phoneInput;
    this.saveText = saveText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree: with no parent, no container supplies layout parameters and the root
    // is added nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. The tree is inflated detached, with
    // parent only supplying layout parameters, and is added explicitly below, so the returned root
    // is always the inflated layout rather than the parent.
    View root = inflater.inflate(R.layout.edit_profile, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing view is reported even when the root has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static EditProfileBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The fourteen IDs are checked in this order, from back_icon to header_layout. The first null
    // result sets the reported name; for example, a layout lacking both save_text and toolbar
    // reports save_text.
    missingId: {
      id = R.id.back_icon;
      ImageView backIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.email_input;
      EditText emailInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.name_input;
      EditText nameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.phone_input;
      EditText phoneInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.camera_icon;
      ImageView cameraIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cameraIcon == null) {
        break missingId;
      }

      // The profile_image ID fills avatarImage; imageView below is a separate view taken from the
      // imageView ID.
      id = R.id.profile_image;
      CircleImageView avatarImage = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      RelativeLayout footerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.save_text;
      TextView saveText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (saveText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every lookup succeeds, so inflating another
      // root type fails here with ClassCastException.
      return new EditProfileBinding((RelativeLayout) rootView, avatarImage, backIcon, cameraIcon,
          contentLayout, emailInput, footerLayout, headerLayout, imageView, nameInput, phoneInput,
          saveText, subtitleText, titleText, toolbar);
    }
    // Only reached by a break; getResourceName yields a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
