/*
 * Exposes the views of a settings block rooted in a LinearLayout: a group of four radio buttons, a
 * switch and a title. inflate creates the tree and hands it to bind. bind checks the seven
 * children one by one and either returns a populated instance or throws, naming the first absent
 * one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

public final class SettingsRadioBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioFirst;

  @NonNull
  public final RadioButton radioSecond;

  @NonNull
  public final RadioButton radioThird;

  @NonNull
  public final RadioButton radioFourth;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final TextView titleText;

  private SettingsRadioBinding(@NonNull LinearLayout rootView, @NonNull RadioButton radioFirst,
      @NonNull RadioButton radioSecond, @NonNull RadioButton radioThird,
      @NonNull RadioButton radioFourth, @NonNull RadioGroup radioGroup,
      @NonNull SwitchCompat toggleSwitch, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.radioFirst = radioFirst;
    this.radioSecond = radioSecond;
    this.radioThird = radioThird;
    this.radioFourth = radioFourth;
    this.radioGroup = radioGroup;
    this.toggleSwitch = toggleSwitch;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with true would attach the view and return parent instead of the new root, so bind
    // would search the wrong view. That is why attaching is done separately below.
    View root = inflater.inflate(R.layout.settings_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsRadioBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run in this order and stop at the first null. If radioFirst and radioSecond resolve
      // but radioThird does not, id was last set to R.id.radioThird and the message names that
      // resource.
      id = R.id.radioFirst;
      RadioButton radioFirst = ViewBindings.findChildViewById(rootView, id);
      if (radioFirst == null) {
        break missingId;
      }

      id = R.id.radioSecond;
      RadioButton radioSecond = ViewBindings.findChildViewById(rootView, id);
      if (radioSecond == null) {
        break missingId;
      }

      id = R.id.radioThird;
      RadioButton radioThird = ViewBindings.findChildViewById(rootView, id);
      if (radioThird == null) {
        break missingId;
      }

      id = R.id.radioFourth;
      RadioButton radioFourth = ViewBindings.findChildViewById(rootView, id);
      if (radioFourth == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.toggle_switch;
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = R.id.title_text_6;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. bind does not check the root's type before
      // this point, so another root type throws a ClassCastException here.
      return new SettingsRadioBinding((LinearLayout) rootView, radioFirst, radioSecond, radioThird,
          radioFourth, radioGroup, toggleSwitch, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
