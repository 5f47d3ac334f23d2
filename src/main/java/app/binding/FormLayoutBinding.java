/*
 * Binds a form screen with username and password fields, a remember checkbox, submit and close
 * controls, two progress bars, a message line and an avatar. inflate builds R.layout.form_layout,
 * optionally attaches it to parent, then calls bind, which resolves the nine required IDs in
 * order. The first null result aborts with a NullPointerException naming that ID; otherwise every
 * field of the returned holder is set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FormLayoutBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CircleImageView avatarImage;

  /**
   * Filled from the back_icon ID and typed as ImageButton.
   */
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final EditText passwordInput;

  /**
   * loadingBar and progressBar are distinct views, taken from loading_bar and form_progress_bar
   * respectively.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CheckBox rememberCheckBox;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final EditText usernameInput;

  private FormLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton closeButton, @NonNull Button submitButton,
      @NonNull CheckBox rememberCheckBox, @NonNull ProgressBar loadingBar,
      @NonNull EditText usernameInput, @NonNull EditText passwordInput,
      @NonNull ProgressBar progressBar, @NonNull TextView messageText,
      @NonNull CircleImageView avatarImage) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.submitButton = submitButton;
    this.rememberCheckBox = rememberCheckBox;
    this.loadingBar = loadingBar;
    this.usernameInput = usernameInput;
    this.passwordInput = passwordInput;
    this.progressBar = progressBar;
    this.messageText = messageText;
    this.avatarImage = avatarImage;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the layout itself is returned; attaching is done below
    // and then requires a non-null parent.
    View root = inflater.inflate(R.layout.form_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a throw here can leave the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static FormLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Checks run back_icon, submit_button, remember_checkbox, loading_bar, username_input,
    // password_input, form_progress_bar, message_text, user_avatar. A layout lacking both
    // password_input and user_avatar reports password_input.
    missingId: {
      id = R.id.back_icon;
      ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.remember_checkbox;
      CheckBox rememberCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (rememberCheckBox == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.username_input;
      EditText usernameInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = R.id.password_input;
      EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.form_progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      CircleImageView avatarImage = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the lookup order here;
      // the CoordinatorLayout cast runs only after all lookups succeed.
      return new FormLayoutBinding((CoordinatorLayout) rootView, closeButton, submitButton,
          rememberCheckBox, loadingBar, usernameInput, passwordInput, progressBar, messageText,
          avatarImage);
    }
    // getResourceName expands the failing id to its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
