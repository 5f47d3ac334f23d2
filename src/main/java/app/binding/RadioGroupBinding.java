/*
 * Holds typed references to a layout with two buttons and seven radio options. bind passes each
 * required ID with the root to ViewBindings.findChildViewById in a fixed order and stops at the
 * first null result, throwing with that ID's resource name. Only when all nine are present does it
 * build the holder, whose fields are final and never change afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.devlomi.fireapp.R;

public final class RadioGroupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton negativeButton;

  @NonNull
  public final RadioButton optionFive;

  @NonNull
  public final RadioButton optionFour;

  @NonNull
  public final RadioButton optionOne;

  @NonNull
  public final RadioButton optionSeven;

  @NonNull
  public final RadioButton optionSix;

  @NonNull
  public final RadioButton optionThree;

  @NonNull
  public final RadioButton optionTwo;

  @NonNull
  public final AppCompatButton positiveButton;

  /**
   * Parameters arrive in the order bind passes them: the two buttons, then options five, four,
   * one, seven, six, three and two. This differs from the field order, and every assignment
   * matches by name, so swapping two same-typed arguments at the call would cross-wire options
   * without any error.
   */
  private RadioGroupBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton negativeButton,
      @NonNull AppCompatButton positiveButton, @NonNull RadioButton optionFive,
      @NonNull RadioButton optionFour, @NonNull RadioButton optionOne,
      @NonNull RadioButton optionSeven, @NonNull RadioButton optionSix,
      @NonNull RadioButton optionThree, @NonNull RadioButton optionTwo) {
    this.rootView = rootView;
    this.negativeButton = negativeButton;
    this.optionFive = optionFive;
    this.optionFour = optionFour;
    this.optionOne = optionOne;
    this.optionSeven = optionSeven;
    this.optionSix = optionSix;
    this.optionThree = optionThree;
    this.optionTwo = optionTwo;
    this.positiveButton = positiveButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioGroupBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // id is declared outside this labeled block so that after any break it still holds the ID that
    // failed. The checks run negative, positive, then option_1 to option_7, so if option_3 and
    // option_5 are both absent the message names option_3.
    missingId: {
      id = R.id.negative_button;
      AppCompatButton negativeButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      AppCompatButton positiveButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.option_1;
      RadioButton optionOne = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (optionOne == null) {
        break missingId;
      }

      id = R.id.option_2;
      RadioButton optionTwo = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (optionTwo == null) {
        break missingId;
      }

      id = R.id.option_3;
      RadioButton optionThree = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (optionThree == null) {
        break missingId;
      }

      id = R.id.option_4;
      RadioButton optionFour = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (optionFour == null) {
        break missingId;
      }

      id = R.id.option_5;
      RadioButton optionFive = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (optionFive == null) {
        break missingId;
      }

      id = R.id.option_6;
      RadioButton optionSix = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (optionSix == null) {
        break missingId;
      }

      id = R.id.option_7;
      RadioButton optionSeven = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (optionSeven == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine lookups succeed, so a wrongly typed
      // root fails with ClassCastException rather than with the missing-view error.
      return new RadioGroupBinding((LinearLayout) rootView, negativeButton, positiveButton,
          optionFive, optionFour, optionOne, optionSeven, optionSix, optionThree, optionTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
