/*
 * Decides the save path once the "userNames" lookup for the typed name answers. When exists() on the
 * snapshot is false, it shows the progress dialog and continues in MainActivity. There it uploads
 * the image first if selectedImageUri is set, or else saves the text fields directly. Otherwise it
 * marks emailInput with an error and moves focus there. onCancelled is empty, so a failed lookup
 * leaves the dialog as it was.
 */
package com.devlomi.fireapp.comments;

import android.app.ProgressDialog;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.binding.EditProfileBinding;

class UsernameCheckListener implements ValueEventListener {
    final SaveProfileClickListener saveProfileClickListener;
    final ProgressDialog progressDialog;

    UsernameCheckListener(SaveProfileClickListener listener, ProgressDialog dialog) {
        saveProfileClickListener = listener;
        progressDialog = dialog;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (!snapshot.exists()) {
            progressDialog.show();
            ProfileLoadListener profileLoadListener = saveProfileClickListener.profileLoadListener;
            MainActivity mainActivity = profileLoadListener.mainActivity;
            // SaveProfileClickListener already returns when selectedImageUri is null, so calls
            // coming from it always take the upload branch.
            if (mainActivity.selectedImageUri != null)
                mainActivity.uploadProfileImage(profileLoadListener.profileBinding, snapshot, progressDialog);
            else mainActivity.saveProfile(profileLoadListener.profileBinding, snapshot, progressDialog);
        } else {
            EditProfileBinding editProfileBinding = saveProfileClickListener.profileLoadListener.profileBinding;
            editProfileBinding.emailInput.setError("This user name already exists");
            editProfileBinding.emailInput.setFocusable(true);
            editProfileBinding.emailInput.requestFocus();
        }
    }
}
