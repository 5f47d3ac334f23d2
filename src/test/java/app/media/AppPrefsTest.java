package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPrefs.init(context);
    }

    @Test
    public void valuesSetUnderOneNameAreReadUnderTheOther() {
        // MainActivity reads the battery choice that the dialog and the settings screen write
        AppPrefs.setBatteryDialogShown(true);
        assertTrue(AppPrefs.isBatteryDialogDismissed());
        AppPrefs.setIgnoreBatteryOptimization(false);
        assertFalse(AppPrefs.isBatteryDialogDismissed());

        // a new push token (MyFCMService passes false) must not be skipped by SaveTokenJob
        AppPrefs.setTokenNeedsUpdate(false);
        assertFalse(AppPrefs.shouldSkipTokenSave());
        assertFalse(AppPrefs.isTokenSaved());

        // the splash screen resumes setup with what EnterUsernameActivity saved, in its order
        AppPrefs.saveSetupData("name", "/img.jpg", "/backup", "content://fb");
        AppPrefs.setSetupDataSaved(true);
        assertTrue(AppPrefs.isUsernameSet());
        assertEquals("name", AppPrefs.getSavedUsername());
        assertEquals("/img.jpg", AppPrefs.getSavedPhoneNumber());
        assertEquals("/backup", AppPrefs.getSavedCountryCode());
        assertEquals("content://fb", AppPrefs.getSavedPhotoUrl());

        // the settings screen shows the ringtone stored under its preference key
        AppPrefs.setRingtoneUri("content://ring/1");
        assertEquals("content://ring/1", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("notifications_new_message_ringtone", null));
    }

    @Test
    public void clearAllForgetsTheSignedInUser() {
        AppPrefs.setSignedIn(true);
        AppPrefs.setProfileCompleted(true);
        AppPrefs.clearAll();
        assertFalse(AppPrefs.isLoggedIn());
        assertFalse(AppPrefs.isSetupComplete());
    }
}
