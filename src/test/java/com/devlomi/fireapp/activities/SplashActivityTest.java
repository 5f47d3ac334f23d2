/*
 * Checks which screen the launcher starts for each stage of a fresh install, and how the privacy
 * consent screen reacts to its two answers. Each test starts signed out with the database reset to
 * AdminData.tree(). State is then added step by step through AppPrefs, TestAccounts and the
 * database. routeFrom builds SplashActivity, runs the main looper and reads the next activity it
 * started. A permission refusal is answered through the dialog that follows, and the consent
 * screen's buttons are tapped directly.
 */
package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.devlomi.fireapp.activities.authentication.AuthenticationActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.activities.setup.EnterUsernameActivity;
import com.devlomi.fireapp.guddyai.GuddyWebAiActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.AdminData;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.firebase.sync.TestAccounts;
import app.media.AppPrefs;
import app.media.LocationPermissionHelper;

/** Start-up routing from the launcher, and the privacy consent screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The shadow of this application records every activity start, and routeFrom reads those
     * records.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        // Signing out and reloading the admin tree make each test begin like a fresh install with
        // no user.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().setValue(AdminData.tree());
    }

    private static void grantPermissions(Application app) {
        // The same permission list that LocationPermissionHelper reports is granted, so Splash has
        // nothing left to ask for.
        shadowOf(app).grantPermissions(app_media_permissions());
    }

    private static String[] app_media_permissions() {
        return LocationPermissionHelper.getPermissions();
    }

    /** Launches Splash and answers which screen it started next (null if none). */
    private Class<?> routeFrom(SplashActivity[] out) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the work Splash posted during setup, which is where it chooses and starts
        // the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        if (out != null) out[0] = splash;
        // getNextStartedActivity removes the intent it returns. Each call therefore sees only the
        // screen this launch started, not one left over from an earlier call.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A started class that cannot be loaded fails the test rather than returning null.
            throw new AssertionError(e);
        }
    }

    /**
     * The state built up here is never reset within the test, so each assertion depends on all the
     * steps before it. Reordering them would change the expected screen.
     */
    @Test
    public void routesEachStartState() {
        assertEquals(AgreePrivacyPolicyActivity.class, routeFrom(null));

        AppPrefs.setPrivacyPolicyAgreed(true);
        assertEquals(AuthenticationActivity.class, routeFrom(null));

        TestAccounts.signIn("u1", "+15550100");
        assertEquals(SaveE2EActivity.class, routeFrom(null));

        AppPrefs.setKeysSaved(true);
        // Permissions are granted before the username step. The next test shows that without them
        // Splash stays open and asks for them.
        grantPermissions(app);
        assertEquals(EnterUsernameActivity.class, routeFrom(null));

        AppPrefs.setSetupComplete(true);
        assertEquals(MainActivity.class, routeFrom(null));

        // Once the app_config node enables webActivity, even a fully set-up user is routed to the
        // web screen. That screen also receives the configured webUrl as its static homeUrl.
        Map<String, Object> config = new HashMap<>();
        config.put("webActivity", true);
        config.put("webUrl", "http://127.0.0.1/ai");
        FirebaseDatabase.getInstance().getReference("app_config").setValue(config);
        assertEquals(GuddyWebAiActivity.class, routeFrom(null));
        assertEquals("http://127.0.0.1/ai", GuddyWebAiActivity.homeUrl);
    }

    @Test
    public void missingPermissionsAreAskedAndARefusalOffersRetryOrClose() {
        AppPrefs.setPrivacyPolicyAgreed(true);
        AppPrefs.setKeysSaved(true);
        TestAccounts.signIn("u1", "+15550100");
        SplashActivity[] splash = new SplashActivity[1];
        // No permissions are granted here, so Splash stops to ask and does not finish.
        routeFrom(splash);
        assertFalse(splash[0].isFinishing());

        // The result arrives under request code 451 with the first permission denied, and that
        // single refusal is enough to show the dialog.
        splash[0].onRequestPermissionsResult(451, app_media_permissions(),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the app, which the isFinishing check confirms once the looper
        // has run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash[0].isFinishing());
    }

    @Test
    public void agreeStoresConsentAndDeclineStays() {
        AgreePrivacyPolicyActivity screen = Robolectric.buildActivity(AgreePrivacyPolicyActivity.class).setup().get();
        // The action button opens a confirmation dialog rather than agreeing at once.
        screen.findViewById(com.devlomi.fireapp.R.id.action_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining only dismisses the dialog: the screen stays open and no consent is stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertFalse(AppPrefs.isPrivacyPolicyAccepted());

        screen.findViewById(com.devlomi.fireapp.R.id.action_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.isPrivacyPolicyAccepted());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
