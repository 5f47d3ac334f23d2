/*
 * Routes a signed-in user to a screen chosen from a Firebase Dynamic Link and shows a loading
 * dialog in the meantime. With no current Firebase user it hands off to the SplashActivity in
 * com.devlomi.fireapp.activities and stops. Otherwise it forces night mode, resolves the dynamic
 * link in the launch intent and parses its text. A link whose last parameter is userid opens
 * UserActivity; any other link opens the main activity with a videoId extra, which is also stored
 * in AppUtils.currentVideoId. No link, a parse error or a failed lookup opens MainActivity.
 */
package com.devlomi.fireapp.comments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.devlomi.fireapp.cck.activity.UserActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class SplashActivity extends AppCompatActivity {
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a signed-in user no link is resolved; the other SplashActivity takes over, and
        // return skips the rest of onCreate.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, com.devlomi.fireapp.activities.SplashActivity.class));
            finish();
            return;
        }

        // Force night mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        // The dialog is made non-cancelable so the user cannot dismiss it before routing finishes.
        progressDialog = new ProgressDialog(this, R.style.AlertDialogCustom);
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.e("MainLink", "This is recived link" + deepLink.toString());

                            try {
                                String referId = "";
                                String videoId = "";
                                String refers = deepLink.toString();
                                // referId is the text after the last "=". The local videoId is the
                                // element before the last "=" in the text after the last "?", so
                                // it holds a parameter name. Example: "…?userid=abc" gives referId
                                // "abc" and videoId "userid"; "…?v=42" gives "42" and "v".
                                referId = refers.substring(refers.lastIndexOf("=") + 1);

                                String videoIds = deepLink.toString().substring(deepLink.toString().lastIndexOf("?") + 1);
                                String[] videoString = videoIds.split("=");
                                videoId = videoString[videoString.length - 2];

                                Log.e("string", "refer link is: " + referId);
                                Log.e("string", "videoId 0: " + videoId);

                                Intent intent = new Intent(SplashActivity.this,
                                        com.devlomi.fireapp.activities.main.MainActivity.class);

                                // Only the exact name "userid" selects the profile screen; every
                                // other name is treated as a video link.
                                if (videoId.equals("userid")) {
                                    intent = new Intent(SplashActivity.this, UserActivity.class);
                                    intent.putExtra("userId", referId);
                                } else {
                                    intent.putExtra("videoId", referId);
                                    AppUtils.currentVideoId = referId;
                                }
                                // NEW_TASK with CLEAR_TASK replaces the whole task, so Back cannot
                                // return to this splash screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                startActivity(intent);
                                finish();
                                Log.e("MainLink", "refer string is " + referId);
                            } catch (Exception e) {
                                Log.e("MainLink", "failed" + e.getLocalizedMessage());
                                // A link without "=" names nothing: the package's home, as on failure
                                // (it left the user behind the "Loading.." dialog).
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        } else {
                            // No link (a plain launch): the package's home, as on failure.
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("MainLink", "getDynamicLink:onFailure", e);
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = null;
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        // The dialog is cancelled whenever the activity leaves the screen; onDestroy cancels it
        // again and drops the reference.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        super.onStop();
    }
}
