/*
 * View binding of the upload screen (UploadVideoActivity), layout R.layout.upload_video: the video
 * preview and its play icon, title, description and affiliate inputs, the category list with its
 * count label, and the upload and back buttons.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

/**
 * Holds nine views of the upload screen besides the root; bind builds an instance only after all
 * nine lookups succeed, so no field is null afterwards.
 */
public final class UploadVideoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final Button uploadButton;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final EditText titleInput;

  @NonNull
  public final EditText descriptionInput;

  @NonNull
  public final EditText affiliateInput;

  @NonNull
  public final TextView countLabel;

  /**
   * A RecyclerView shows nothing until the caller gives it an adapter and a layout manager; this
   * binding only hands over the reference.
   */
  @NonNull
  public final RecyclerView categoriesList;

  private UploadVideoBinding(
      @NonNull LinearLayout rootView,
      @NonNull ImageView backButton,
      @NonNull Button uploadButton,
      @NonNull VideoView videoView,
      @NonNull ImageView playIcon,
      @NonNull EditText titleInput,
      @NonNull EditText descriptionInput,
      @NonNull EditText affiliateInput,
      @NonNull TextView countLabel,
      @NonNull RecyclerView categoriesList) {
    // The constructor only stores references and checks nothing; it is private, so every instance
    // first passes through bind's lookups.
    this.rootView = rootView;
    this.backButton = backButton;
    this.uploadButton = uploadButton;
    this.videoView = videoView;
    this.playIcon = playIcon;
    this.titleInput = titleInput;
    this.descriptionInput = descriptionInput;
    this.affiliateInput = affiliateInput;
    this.countLabel = countLabel;
    this.categoriesList = categoriesList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attaching is asked for, so the parent still
    // supplies layout params; the root is then added by hand below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.upload_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the missing view; the
    // order runs back_button, upload_button, video_view, play_icon, title_input,
    // description_input, affiliate_input, count_label, categories_list.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.upload_button;
      Button uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }
      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }
      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }
      id = R.id.title_input;
      EditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }
      id = R.id.description_input;
      EditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }
      id = R.id.affiliate_input;
      EditText affiliateInput = ViewBindings.findChildViewById(rootView, id);
      if (affiliateInput == null) {
        break missingId;
      }
      id = R.id.count_label;
      TextView countLabel = ViewBindings.findChildViewById(rootView, id);
      if (countLabel == null) {
        break missingId;
      }
      id = R.id.categories_list;
      RecyclerView categoriesList = ViewBindings.findChildViewById(rootView, id);
      if (categoriesList == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new UploadVideoBinding((LinearLayout) rootView,
          backButton,
          uploadButton,
          videoView,
          playIcon,
          titleInput,
          descriptionInput,
          affiliateInput,
          countLabel,
          categoriesList);
    }
    // Example: a layout with count_label but no categories_list passes eight checks and breaks
    // with id = R.id.categories_list, so the message ends in id/categories_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
