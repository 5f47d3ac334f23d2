/*
 * Chooses the first screen shown at launch. onCreate reads the "app_config" node from Firebase
 * Realtime Database. If that node exists and its "webActivity" flag is true, it opens
 * GuddyWebAiActivity; otherwise routeToInitialScreen runs its checks in order: privacy policy,
 * login, E2E key, permissions, then setup state. Permission answers come back through
 * onRequestPermissionsResult, which either continues the routing or shows a retry/close dialog
 * whose retry asks again. Every target screen is started and this activity then finishes, so Back
 * does not return to the splash.
 */
package com.devlomi.fireapp.activities;

import app.firebase.sync.CurrentUser;
import app.media.AppPrefs;
import app.media.DeviceUtils;
import app.media.DialogClickWrapper;
import app.media.LocationPermissionHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.authentication.AuthenticationActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.activities.setup.EnterUsernameActivity;
import com.devlomi.fireapp.activities.setup.SetupUserActivity;
import com.devlomi.fireapp.guddyai.GuddyWebAiActivity;
import com.devlomi.fireapp.utils.MyApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class SplashActivity extends AppCompatActivity {

    /**
     * Turns the four sides of the insets for WindowInsetsCompat.Type.systemBars() into the view's padding
     * and returns the insets unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * Decides which screen to show first:
     * 1. Privacy policy not accepted → AgreePrivacyPolicyActivity
     * 2. User not logged in          → AuthenticationActivity
     * 3. E2E mode and key not saved  → SaveE2EActivity
     * 4. Permissions missing         → permission request
     * 5. Otherwise                   → routeAfterAgreement()
     */
    private void routeToInitialScreen() {
        // Order matters, because a later check runs only once every earlier one passes. A
        // logged-in user who never accepted the policy still goes to the policy screen first.
        if (!AppPrefs.isPrivacyPolicyAccepted()) {
            openPrivacyPolicy();
        } else if (!CurrentUser.isSignedIn()) {
            openAuthentication();
        } else if (MyApp.getContext().getString(R.string.encryptionType).
                equalsIgnoreCase("E2E") && !AppPrefs.isE2ESaved()) {
            openSaveE2E();
        } else if (CurrentUser.isSignedIn() && !LocationPermissionHelper.hasPermission(this)) {
            // Despite its name, this also requests the helper's permissions. The answer arrives in
            // onRequestPermissionsResult, not here.
            requestNotificationPermission();

        } else {
            routeAfterAgreement();
        }
    }

    /**
     * On Android 13 and higher asks for the notification permission first; whatever
     * the answer, then requests the helper's permissions.
     */
    private void requestNotificationPermission() {

        // All three listener outcomes lead to the same request, so the notification answer never
        // blocks the second request. The result handler does not read request code 451.
        if (DeviceUtils.isAndroid13OrHigher()) {
            Dexter.withContext(SplashActivity.this)
                    .withPermission(
                            Manifest.permission.POST_NOTIFICATIONS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            ActivityCompat.requestPermissions(SplashActivity.this, LocationPermissionHelper.getPermissions(), 451);

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            ActivityCompat.requestPermissions(SplashActivity.this, LocationPermissionHelper.getPermissions(), 451);

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            ActivityCompat.requestPermissions(SplashActivity.this, LocationPermissionHelper.getPermissions(), 451);

                        }
                    }).check();
        } else {
            ActivityCompat.requestPermissions(this, LocationPermissionHelper.getPermissions(), 451);
        }
    }

    private void showPermissionDeniedDialog() {
        // Retry restarts the whole permission request, so a user can return to this dialog again
        // and again; Close finishes the activity.
        DialogClickWrapper retryClick = DialogClickWrapper.create((dialogInterface, which) -> requestNotificationPermission());
        DialogClickWrapper closeClick = DialogClickWrapper.create((dialogInterface, which) -> finish());
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permissions_required)
                .setMessage(R.string.permissions_message)
                .setPositiveButton(R.string.retry, retryClick)
                .setNegativeButton(R.string.close, closeClick)
                .create();
        retryClick.attachToDialog(dialog);
        closeClick.attachToDialog(dialog);
        dialog.show();
    }

    private void openAuthentication() {
        Intent i = new Intent(this, AuthenticationActivity.class);
        // The activity finishes right after starting the next one, so it cannot be reached with
        // Back.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Routes a user who has accepted the privacy policy:
     *  - MainActivity          if setup is complete
     *  - EnterUsernameActivity if no username has been entered yet
     *  - SetupUserActivity     otherwise, with the saved setup values
     */
    private void routeAfterAgreement() {
        // The policy check is repeated because this method is also reached from
        // onRequestPermissionsResult, not only from routeToInitialScreen.
        if (!AppPrefs.isPrivacyPolicyAccepted()) {
            openPrivacyPolicy();
        } else if (AppPrefs.isSetupComplete()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (!AppPrefs.isUsernameSet()) {
            startActivity(new Intent(this, EnterUsernameActivity.class));
            finish();
        } else {
            // Passes the saved username, phone number, country code and photo URL, so setup
            // continues with what was already entered.
            SetupUserActivity.start(
                    this,
                    AppPrefs.getSavedUsername(),
                    AppPrefs.getSavedPhoneNumber(),
                    AppPrefs.getSavedCountryCode(),
                    AppPrefs.getSavedPhotoUrl());
            finish();
        }
    }

    private void openPrivacyPolicy() {
        Intent i = new Intent(this, AgreePrivacyPolicyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void openSaveE2E() {
        Intent i = new Intent(this, SaveE2EActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(R.style.SplashTheme);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_splash);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main),
                SplashActivity::applyWindowInsets);





        // Remote config decides whether the web screen replaces the normal flow
        FirebaseDatabase.getInstance().getReference().child("app_config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    DataSnapshot webActivityEnabled = snapshot.child("webActivity");
                    // Only a real Boolean enables the web screen. A value such as the string
                    // "true" leaves the flag false.
                    boolean webViewEnabled = webActivityEnabled.getValue() instanceof Boolean
                            ? (Boolean) webActivityEnabled.getValue() : false;
                    // Joining with "" turns a null value into the text "null". homeUrl is set even
                    // when the web screen is not opened.
                    String webUrl = snapshot.child("webUrl").getValue() + "";
                    GuddyWebAiActivity.homeUrl = webUrl;
                    if (webViewEnabled) {
                        Intent intent = new Intent(SplashActivity.this, GuddyWebAiActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        routeToInitialScreen();
                    }
                } else {
                    routeToInitialScreen();
                }
            }

        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code comes through this same path. When the user is logged in,
        // routeAfterAgreement skips the E2E key check that routeToInitialScreen makes.
        if (LocationPermissionHelper.isAllGranted(grantResults)) {
            // permissions granted: if not signed in,
            // go to Authentication, else continue the normal routing
                if (!CurrentUser.isSignedIn()){
                    openAuthentication();
                }
                else
                    routeAfterAgreement();


        } else {
            // permissions denied: let the user retry or close the app
            showPermissionDeniedDialog();

        }
    }



}
