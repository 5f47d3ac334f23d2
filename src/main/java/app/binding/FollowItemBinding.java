/*
 * View binding of one followers/followings row (FollowAdapter), layout R.layout.follow_item: the
 * avatar, name, vip badge, @handle and follow button.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

/**
 * Binds one list row; it has only bind, so the row must already be inflated by the caller, and
 * keeping the returned instance avoids a lookup for each field on every use.
 */
public final class FollowItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView nameText;

  /**
   * Typed as plain View, so only View methods such as setVisibility apply to the badge without a
   * cast.
   */
  @NonNull
  public final View vipIcon;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final Button followButton;

  private FollowItemBinding(
      @NonNull LinearLayout rootView,
      @NonNull ImageView profileImage,
      @NonNull TextView nameText,
      @NonNull View vipIcon,
      @NonNull TextView userNameText,
      @NonNull Button followButton) {
    this.rootView = rootView;
    this.profileImage = profileImage;
    this.nameText = nameText;
    this.vipIcon = vipIcon;
    this.userNameText = userNameText;
    this.followButton = followButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run profile_image, name_text, vip_icon, user_name_text, follow_button; the first
    // absent one leaves id at its value and ends the block, so the views after it are not
    // searched.
    missingId: {
      id = R.id.profile_image;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }
      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }
      id = R.id.vip_icon;
      View vipIcon = ViewBindings.findChildViewById(rootView, id);
      if (vipIcon == null) {
        break missingId;
      }
      id = R.id.user_name_text;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }
      id = R.id.follow_button;
      Button followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the row's root is not a LinearLayout.
      return new FollowItemBinding((LinearLayout) rootView,
          profileImage,
          nameText,
          vipIcon,
          userNameText,
          followButton);
    }
    // getResourceName turns the stored id into its package:type/entry name; with follow_button
    // missing, the message ends in id/follow_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
