/*
 * Handles the dialog's save tap. It requires an image chosen through the cropper and checks both
 * text fields with AppUtils.validateNameFields. It then queries the "userNames" entry for the
 * typed name and hands the answer to UsernameCheckListener. That listener also receives a progress
 * dialog that is prepared here but not yet shown.
 */
package com.devlomi.fireapp.comments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;

import app.binding.EditProfileBinding;

class SaveProfileClickListener implements View.OnClickListener {
    final ProfileLoadListener profileLoadListener;

    SaveProfileClickListener(ProfileLoadListener profileLoadListener) {
        this.profileLoadListener = profileLoadListener;
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = profileLoadListener.mainActivity;
        EditProfileBinding editProfileBinding = profileLoadListener.profileBinding;

        // selectedImageUri lives on MainActivity and is assigned only by the crop result, so
        // nothing is saved from here until an image has been cropped in this activity.
        if (mainActivity.selectedImageUri == null) {
            Toast.makeText(mainActivity, "Please select a image for your profile.", Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialog dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("updating..");
        // A failed validation returns silently here, and the progress dialog created above is
        // simply dropped unshown.
        if (!AppUtils.validateNameFields(editProfileBinding.emailInput, editProfileBinding.phoneInput)) {
            return;
        }

        if (editProfileBinding.emailInput.getText() == null) {
            return;
        }

        //check if username is taken
        FirebaseDatabase.getInstance()
                .getReference()
                .child("userNames")
                .child(editProfileBinding.emailInput.getText().toString())
                .addListenerForSingleValueEvent(new UsernameCheckListener(this, dialog));


    }
}
