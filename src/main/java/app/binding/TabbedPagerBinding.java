/*
 * Binds a tabbed screen under a ConstraintLayout root: a toolbar with back icon, logo and title
 * inside a header, a tab strip, a ViewPager2 and a content frame. inflate builds
 * R.layout.tabbed_pager, optionally adds it to parent and passes it to bind. bind resolves eight
 * IDs in order and throws, naming the first absent one. Nothing here connects tabLayout to
 * viewPager.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;
import com.google.android.material.tabs.TabLayout;

public final class TabbedPagerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Parameter order differs from field order, with headerLayout placed after toolbar. Assignments
   * go by name, so the bind call must keep this exact sequence.
   */
  private TabbedPagerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backIcon,
      @NonNull FrameLayout contentFrame, @NonNull ImageView logoImage,
      @NonNull TabLayout tabLayout, @NonNull TextView titleText, @NonNull Toolbar toolbar,
      @NonNull RelativeLayout headerLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.contentFrame = contentFrame;
    this.headerLayout = headerLayout;
    this.logoImage = logoImage;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabbedPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabbedPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout root, not parent, comes back; the addView below
    // then demands a non-null parent.
    View root = inflater.inflate(R.layout.tabbed_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabbedPagerBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups go back_icon, content_frame, logo_image, tab_layout, title_text, toolbar,
    // header_layout, view_pager. If tab_layout and view_pager are both missing, id stops at
    // tab_layout and that name is reported.
    missingId: {
      id = R.id.back_icon;
      ImageView backIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // Here logo_image is typed as ImageView; a view of another class under that ID throws
      // ClassCastException.
      id = R.id.logo_image;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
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

      id = R.id.view_pager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root becomes a ConstraintLayout only after all eight views are found.
      return new TabbedPagerBinding((ConstraintLayout) rootView, backIcon, contentFrame, logoImage,
          tabLayout, titleText, toolbar, headerLayout, viewPager);
    }
    // Only reached by a break, with id naming the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
