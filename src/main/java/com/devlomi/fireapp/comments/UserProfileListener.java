/*
 * Fills one comment row's author header (name text, avatar image and VIP badge) from a profile
 * snapshot each time n is called. Nothing changes unless s.exists() is true, and a(...) ignores errors.
 */
package com.devlomi.fireapp.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

class UserProfileListener implements ValueEventListener{
    final CommentsAdapter adapter;
    final ImageView avatar;
    final ImageView vipBadge;
    final TextView nameText;
    UserProfileListener(CommentsAdapter a, ImageView avatarView, ImageView badgeView, TextView nameView){
        adapter=a;
        avatar=avatarView;
        vipBadge=badgeView;
        nameText=nameView;
    }
    @Override
    public void onCancelled(DatabaseError e){

    }
    @Override
    public void onDataChange(DataSnapshot s){
        if (s.exists()){
            // The name starts empty and is always written at the end, so a missing "userName"
            // clears the text instead of keeping an older name.
            String n="";
            if (s.child("userName").getValue()!=null){
                n= Objects.requireNonNull(s.child("userName").getValue()).toString();
            }

            if (s.child("uimage").getValue()!=null){
                String u= Objects.requireNonNull(s.child("uimage").getValue()).toString();
                // The avatar loads only when "uimage" is non-null; otherwise the view keeps
                // whatever image it already had.
                com.bumptech.glide.Glide.with(avatar.getContext()).load(u).into(avatar);
            }
            if (s.child("vip").exists()){
                if (s.child("vip").getValue().toString().equals("true")){
                    // The badge is only ever made visible here, never hidden, and the value must
                    // read exactly "true" as a string.
                    vipBadge.setVisibility(View.VISIBLE);
                }
            }
            nameText.setText(n);
        }
    }
}
