/*
 * Binds the views of a code verification screen rooted in a ScrollView: the OTPEditText for
 * entering the code, a logo image and two labels. inflate builds the tree from a layout resource
 * and passes it to bind. bind resolves the four children in order and constructs the binding, or
 * throws naming the first absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.views.OTPEditText;

public final class OtpVerifyBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final OTPEditText otpEditText;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  private OtpVerifyBinding(@NonNull ScrollView rootView, @NonNull OTPEditText otpEditText,
      @NonNull ImageView logoImage, @NonNull TextView titleText, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.otpEditText = otpEditText;
    this.logoImage = logoImage;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OtpVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params, and the view stays detached until the branch below.
    // Passing true would make the inflater return parent, and bind would then search the wrong
    // view.
    View root = inflater.inflate(R.layout.fragment_verify_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtpVerifyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.otp_edit_text;
      // The result is cast to OTPEditText on assignment, so a view with this ID of another class
      // fails with a ClassCastException before the null check.
      OTPEditText otpEditText = ViewBindings.findChildViewById(rootView, id);
      if (otpEditText == null) {
        break missingId;
      }

      id = R.id.logo_image_2;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.title_text_7;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.message_text_2;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast to ScrollView here, so a different root type fails even after all four
      // children were found.
      return new OtpVerifyBinding((ScrollView) rootView, otpEditText, logoImage, titleText,
          messageText);
    }
    // Runs only after a break; id then holds the ID of the view whose lookup returned null, for
    // example R.id.title_text_7 when the logo resolves but the title does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
