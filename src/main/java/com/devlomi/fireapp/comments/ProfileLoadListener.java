/*
 * Fills the edit-profile dialog from a profile snapshot, then arms the dialog's save control. When
 * exists() on the snapshot is true, the "uimage" value is loaded with Glide into avatarImage, which
 * replaces backIcon. In that case "uname" also goes to phoneInput, and "userName" goes to
 * emailInput when present. The save click listener is attached whether or not the profile had
 * data, and it keeps this listener to reach the activity and the binding.
 */
package com.devlomi.fireapp.comments;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.binding.EditProfileBinding;

class ProfileLoadListener implements ValueEventListener {

    final MainActivity mainActivity;
    final EditProfileBinding profileBinding;

    ProfileLoadListener(MainActivity mainActivity, EditProfileBinding profileBinding) {
        this.mainActivity = mainActivity;
        this.profileBinding = profileBinding;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {

    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {

        if (snapshot.exists()) {
            if (snapshot.child("uimage").exists()) {
                profileBinding.avatarImage.setVisibility(View.VISIBLE);
                Glide.with(profileBinding.avatarImage).load(snapshot.child("uimage").getValue()).into(profileBinding.avatarImage);
                profileBinding.backIcon.setVisibility(View.GONE);
            }

            profileBinding.phoneInput.setText("" + snapshot.child("uname").getValue());
            if (snapshot.child("userName").exists())
                profileBinding.emailInput.setText("" + snapshot.child("userName").getValue());

        }
        profileBinding.subtitleText.setOnClickListener(new SaveProfileClickListener(this));

    }
}
