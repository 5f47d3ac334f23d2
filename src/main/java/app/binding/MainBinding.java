/*
 * Holds typed references to thirty views of a main screen whose root is a ConstraintLayout. The
 * views include an app bar with toolbar, a coordinator, tabs with a ViewPager2, several buttons,
 * images and text labels, and nested containers. There is no inflate method, so callers inflate
 * the layout elsewhere and hand its root to bind. bind looks up every child by ID in a fixed order
 * and builds the binding, or throws naming the first view it could not find. The binding only
 * holds references; nothing here wires the tabs to the pager or sets listeners.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.devlomi.fireapp.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public final class MainBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final AppCompatButton signInButton;

  @NonNull
  public final AppCompatButton signUpButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout relativeContainer;

  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final AppCompatButton actionButton;

  /**
   * The thirty parameters must match the order in which bind passes its locals. Many share a type:
   * five ImageViews, six LinearLayouts, five TextViews and four AppCompatButtons. Swapping two of
   * the same type still compiles and silently binds a field to the wrong view.
   */
  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backImage,
      @NonNull AppCompatButton primaryButton, @NonNull AppBarLayout appBar,
      @NonNull ImageView logoImage, @NonNull ImageView bannerImage,
      @NonNull CoordinatorLayout coordinator, @NonNull LinearLayout headerLayout,
      @NonNull ImageView avatarImage, @NonNull AppCompatButton signInButton,
      @NonNull AppCompatButton signUpButton, @NonNull ImageView iconImage,
      @NonNull TextView titleText, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout footerLayout, @NonNull TextView subtitleText,
      @NonNull LinearLayout leftLayout, @NonNull LinearLayout rightLayout,
      @NonNull TextView captionText, @NonNull ImageView thumbnailImage,
      @NonNull FrameLayout frameContainer, @NonNull TabLayout tabs, @NonNull TextView infoText,
      @NonNull Toolbar toolbar, @NonNull RelativeLayout relativeContainer,
      @NonNull CircleImageView profileImage, @NonNull LinearLayout bottomLayout,
      @NonNull TextView hintText, @NonNull ViewPager2 pager, @NonNull AppCompatButton actionButton) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.primaryButton = primaryButton;
    this.appBar = appBar;
    this.logoImage = logoImage;
    this.bannerImage = bannerImage;
    this.coordinator = coordinator;
    this.headerLayout = headerLayout;
    this.avatarImage = avatarImage;
    this.signInButton = signInButton;
    this.signUpButton = signUpButton;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.subtitleText = subtitleText;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.captionText = captionText;
    this.thumbnailImage = thumbnailImage;
    this.frameContainer = frameContainer;
    this.tabs = tabs;
    this.infoText = infoText;
    this.toolbar = toolbar;
    this.relativeContainer = relativeContainer;
    this.profileImage = profileImage;
    this.bottomLayout = bottomLayout;
    this.hintText = hintText;
    this.pager = pager;
    this.actionButton = actionButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * All thirty views are required; bind cannot return a partial binding, and one absent view
   * aborts it with an exception.
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_image;
      // findChildViewById searches the subtree of each direct child of rootView, so views nested
      // inside the AppBarLayout or CoordinatorLayout resolve from the root, but the root itself is
      // not matched.
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.primary_button;
      AppCompatButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.banner_image;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.coordinator;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.avatar_image_2;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      AppCompatButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      AppCompatButton signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title_text_2;
      // Example: if every view up to iconImage resolves but this lookup returns null, id equals
      // R.id.title_text_2 at the break and the exception names that resource.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.footer_layout_2;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.left_layout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.right_layout;
      LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.thumbnail_image;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.tabs;
      // The TabLayout is only stored here; linking it to pager is not part of bind.
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // This is the same ID value that PhoneInputBinding uses for its Toolbar, so each layout's
      // toolbar answers to that ID.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.relative_container;
      RelativeLayout relativeContainer = ViewBindings.findChildViewById(rootView, id);
      if (relativeContainer == null) {
        break missingId;
      }

      // profileImage is checked before bottomLayout even though its ID value is larger. When both
      // are absent, the check order, not the ID values, decides that the message names this one.
      id = R.id.profile_image_2;
      // The assignment casts to CircleImageView, so a plain ImageView carrying this ID would throw
      // a ClassCastException instead of reaching the null check.
      CircleImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Reached only when all thirty lookups succeeded. The root must be a ConstraintLayout for
      // the cast to pass.
      return new MainBinding((ConstraintLayout) rootView, backImage, primaryButton, appBar,
          logoImage, bannerImage, coordinator, headerLayout, avatarImage, signInButton,
          signUpButton, iconImage, titleText, contentLayout, footerLayout, subtitleText, leftLayout,
          rightLayout, captionText, thumbnailImage, frameContainer, tabs, infoText, toolbar,
          relativeContainer, profileImage, bottomLayout, hintText, pager, actionButton);
    }
    // id holds the ID of the lookup that just failed. getResourceName converts it to a readable
    // resource name and throws its own exception if the ID is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
