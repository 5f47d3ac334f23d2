/*
 * Gives typed access to the views of a phone number entry screen rooted in a ScrollView:
 * navigation buttons, a country picker, the number field, a form container, a toolbar and two
 * labels. inflate builds the tree from a layout resource and passes it to bind. bind resolves the
 * eight children in a fixed order and constructs the instance, or stops at the first absent one
 * and throws with its resource name. All fields are final and set once in the private constructor,
 * so a binding never changes which views it points to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;
import com.hbb20.CountryCodePicker;

public final class PhoneInputBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final CountryCodePicker countryCodePicker;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private PhoneInputBinding(@NonNull ScrollView rootView, @NonNull ImageButton backButton,
      @NonNull Button nextButton, @NonNull CountryCodePicker countryCodePicker,
      @NonNull EditText phoneEditText, @NonNull LinearLayout formLayout, @NonNull Toolbar toolbar,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.nextButton = nextButton;
    this.countryCodePicker = countryCodePicker;
    this.phoneEditText = phoneEditText;
    this.formLayout = formLayout;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_enter_phone_number, parent, false);
    // When attachToParent is true the root is added to parent here; with false it stays detached
    // and the caller reaches it through getRoot().
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneInputBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break out of this block leaves id on the view
    // that was absent, and every later check is skipped.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.country_code_picker;
      CountryCodePicker countryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (countryCodePicker == null) {
        break missingId;
      }

      id = R.id.phone_edit_text;
      EditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.form_layout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.title_text_5;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text_4;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ScrollView; any other root type fails here with a
      // ClassCastException even when every child was found.
      return new PhoneInputBinding((ScrollView) rootView, backButton, nextButton,
          countryCodePicker, phoneEditText, formLayout, toolbar, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
