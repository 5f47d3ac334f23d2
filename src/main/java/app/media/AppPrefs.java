/*
 * The app's SharedPreferences facade. MyApp calls init once with the application context; every
 * other member is static and reads or writes the default preferences, the same store that the
 * settings screens bind their keys to (so the ringtone is kept under the settings screen's
 * "notifications_new_message_ringtone" key). Where callers use two names for one value (set under
 * one name, read under another) both names use one key. The application context kept by init is
 * also what the other app.media helpers use when they are given none.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.devlomi.fireapp.model.realms.User;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.List;

public class AppPrefs {
    private static final String UID = "uid";
    private static final String NAME = "user_name";
    private static final String PHONE = "phone_number";
    private static final String COUNTRY_CODE = "country_code";
    private static final String STATUS = "user_status";
    private static final String PHOTO = "user_photo";
    private static final String THUMB = "user_thumb";
    private static final String PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";
    private static final String CONSENT_GIVEN = "consent_given";
    private static final String E2E_KEYS_SAVED = "e2e_keys_saved";
    private static final String ENCRYPTION_REGISTERED = "encryption_registered";
    private static final String LOGGED_IN = "logged_in";
    private static final String REGISTERED = "registered";
    private static final String SETUP_COMPLETE = "setup_complete";
    private static final String SETUP_DATA_SAVED = "setup_data_saved";
    private static final String ONBOARDING_DONE = "onboarding_done";
    private static final String TOKEN_SAVED = "token_saved";
    private static final String BATTERY_DIALOG_DISMISSED = "battery_dialog_dismissed";
    private static final String CONTACTS_SYNCED = "contacts_synced";
    private static final String LAST_CONTACTS_SYNC = "last_contacts_sync";
    private static final String LAST_SEEN_STATUS = "last_seen_status";
    private static final String GROUP_LIST = "group_list";
    private static final String LAST_TIME_APP_OPENED = "last_time_app_opened";
    private static final String LAST_UNLOCK_TIME = "last_unlock_time";
    private static final String BIOMETRIC_LOCK = "biometric_lock_enabled";
    private static final String LOCK_AFTER_MINUTES = "lock_after_minutes";
    private static final String RINGTONE = "notifications_new_message_ringtone";
    // the four values EnterUsernameActivity saves, in SetupUserActivity.start's argument order
    private static final String SETUP_NAME = "setup_user_name";
    private static final String SETUP_SECOND = "setup_image_path";
    private static final String SETUP_THIRD = "setup_backup_path";
    private static final String SETUP_FOURTH = "setup_fb_backup_path";

    private static Context appContext;
    private static SharedPreferences prefs;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** The application context given to init, for the helpers beside this class. */
    static Context context() {
        return appContext;
    }

    public static void clearAll() {
        prefs.edit().clear().apply();
    }

    private static void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private static void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    // user

    public static String currentUserUid() {
        return prefs.getString(UID, null);
    }

    /** The key of the signed-in user's records, which is the uid. */
    public static String getCurrentUserKey() {
        return currentUserUid();
    }

    public static void setUid(String uid) {
        put(UID, uid);
    }

    public static String getPhoneNumber() {
        return prefs.getString(PHONE, null);
    }

    public static void setPhone(String phone) {
        put(PHONE, phone);
    }

    public static String getCountryCode() {
        return prefs.getString(COUNTRY_CODE, null);
    }

    /** The region picked at sign-in (e.g. "US"), by which the contact sync reads local numbers. */
    public static void setCountryCode(String countryCode) {
        put(COUNTRY_CODE, countryCode);
    }

    public static void setName(String name) {
        put(NAME, name);
    }

    public static void setStatus(String status) {
        put(STATUS, status);
    }

    /** The profile photo: setPhotoUrl and setPhotoPath store the one value. */
    public static void setPhotoUrl(String photo) {
        put(PHOTO, photo);
    }

    public static void setPhotoPath(String photo) {
        setPhotoUrl(photo);
    }

    /** The profile thumbnail: setThumbImage and setThumbPath store the one value. */
    public static void setThumbImage(String thumb) {
        put(THUMB, thumb);
    }

    public static void setThumbPath(String thumb) {
        setThumbImage(thumb);
    }

    /**
     * The signed-in user: the stored user row with the saved uid when there is one (so it matches
     * the members of stored groups), else a user made of the saved profile values.
     */
    public static User getCurrentUser() {
        String uid = currentUserUid();
        User stored = uid == null ? null
                : Realm.getDefaultInstance().where(User.class).equalTo("uid", uid).findFirst();
        if (stored != null) return stored;
        User user = new User();
        user.setUid(uid);
        user.setUserName(prefs.getString(NAME, null));
        user.setPhone(getPhoneNumber());
        user.setStatus(prefs.getString(STATUS, null));
        user.setPhoto(prefs.getString(PHOTO, null));
        user.setThumbImg(prefs.getString(THUMB, null));
        return user;
    }

    public static User currentUser() {
        return getCurrentUser();
    }

    public static User getUser() {
        return getCurrentUser();
    }

    // setup and sign-in flags

    public static boolean isPrivacyPolicyAccepted() {
        return prefs.getBoolean(PRIVACY_POLICY_ACCEPTED, false);
    }

    public static void setPrivacyPolicyAgreed(boolean agreed) {
        put(PRIVACY_POLICY_ACCEPTED, agreed);
    }

    public static boolean isConsentGiven() {
        return prefs.getBoolean(CONSENT_GIVEN, false);
    }

    public static void setConsentGiven(boolean given) {
        put(CONSENT_GIVEN, given);
    }

    /** Whether the end-to-end keys were backed up (SaveE2EActivity sets it with setKeysSaved). */
    public static boolean isE2ESaved() {
        return prefs.getBoolean(E2E_KEYS_SAVED, false);
    }

    public static void setKeysSaved(boolean saved) {
        put(E2E_KEYS_SAVED, saved);
    }

    public static boolean isEncryptionRegistered() {
        return prefs.getBoolean(ENCRYPTION_REGISTERED, false);
    }

    public static void setEncryptionRegistered(boolean registered) {
        put(ENCRYPTION_REGISTERED, registered);
    }

    /**
     * Whether end-to-end encryption is set up for this user, so MyApp brings EThree up at start;
     * it is the flag that sign-in sets once EThree is registered.
     */
    public static boolean isE2EToggled() {
        return isEncryptionRegistered();
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        put(LOGGED_IN, loggedIn);
    }

    public static void setSignedIn(boolean signedIn) {
        setLoggedIn(signedIn);
    }

    /** Set once the profile was uploaded; a registered user is ready for the contact sync. */
    public static void setRegistered(boolean registered) {
        put(REGISTERED, registered);
    }

    public static boolean isUserReady() {
        return prefs.getBoolean(REGISTERED, false);
    }

    public static boolean isSetupComplete() {
        return prefs.getBoolean(SETUP_COMPLETE, false);
    }

    public static void setSetupComplete(boolean complete) {
        put(SETUP_COMPLETE, complete);
    }

    public static void setProfileCompleted(boolean complete) {
        setSetupComplete(complete);
    }

    /** Whether EnterUsernameActivity saved the setup values (setSetupDataSaved). */
    public static boolean isUsernameSet() {
        return prefs.getBoolean(SETUP_DATA_SAVED, false);
    }

    public static boolean isUserNameSet() {
        return isUsernameSet();
    }

    public static void setSetupDataSaved(boolean saved) {
        put(SETUP_DATA_SAVED, saved);
    }

    /**
     * Keeps the values that EnterUsernameActivity passes to SetupUserActivity.start, so that the
     * splash screen can start it again with the same four values (getSaved*, in the same order).
     */
    public static void saveSetupData(String userName, String imagePath, String backupPath, String fbBackupPath) {
        prefs.edit()
                .putString(SETUP_NAME, userName)
                .putString(SETUP_SECOND, imagePath)
                .putString(SETUP_THIRD, backupPath)
                .putString(SETUP_FOURTH, fbBackupPath)
                .apply();
    }

    public static String getSavedUsername() {
        return prefs.getString(SETUP_NAME, null);
    }

    public static String getSavedPhoneNumber() {
        return prefs.getString(SETUP_SECOND, null);
    }

    public static String getSavedCountryCode() {
        return prefs.getString(SETUP_THIRD, null);
    }

    public static String getSavedPhotoUrl() {
        return prefs.getString(SETUP_FOURTH, null);
    }

    public static boolean isOnboardingDone() {
        return prefs.getBoolean(ONBOARDING_DONE, false);
    }

    public static void setOnboardingDone(boolean done) {
        put(ONBOARDING_DONE, done);
    }

    // push token: one flag, "the current token is saved on the server"

    public static boolean isTokenSaved() {
        return prefs.getBoolean(TOKEN_SAVED, false);
    }

    public static boolean shouldSkipTokenSave() {
        return isTokenSaved();
    }

    /**
     * Writes the token-saved flag. MyFCMService passes false when a new token arrives, so the token
     * job uploads it instead of skipping it.
     */
    public static void setTokenNeedsUpdate(boolean tokenSaved) {
        put(TOKEN_SAVED, tokenSaved);
    }

    // battery optimisation dialog: one flag, "never show again" was chosen

    public static boolean isBatteryDialogDismissed() {
        return prefs.getBoolean(BATTERY_DIALOG_DISMISSED, false);
    }

    public static void setBatteryDialogShown(boolean neverShowAgain) {
        put(BATTERY_DIALOG_DISMISSED, neverShowAgain);
    }

    public static void setIgnoreBatteryOptimization(boolean neverShowAgain) {
        setBatteryDialogShown(neverShowAgain);
    }

    // contacts, presence, groups

    public static void setContactsSynced(boolean synced) {
        put(CONTACTS_SYNCED, synced);
    }

    public static void setLastContactsSync(long time) {
        put(LAST_CONTACTS_SYNC, time);
    }

    /** The last presence value written by this device; -1 before the first one. */
    public static int getLastSeenStatus() {
        return prefs.getInt(LAST_SEEN_STATUS, -1);
    }

    public static void setLastSeenStatus(int status) {
        prefs.edit().putInt(LAST_SEEN_STATUS, status).apply();
    }

    public static void setGroupList(List<?> groups) {
        put(GROUP_LIST, new Gson().toJson(groups));
    }

    public static void setLastTimeAppOpened(long time) {
        put(LAST_TIME_APP_OPENED, time);
    }

    /** When the app was last left (its last screen stopped); 0 before that. */
    public static long getLastTimeAppOpened() {
        return prefs.getLong(LAST_TIME_APP_OPENED, 0L);
    }

    // app lock

    public static void setLastUnlockTime(long time) {
        put(LAST_UNLOCK_TIME, time);
    }

    public static long getLastUnlockTime() {
        return prefs.getLong(LAST_UNLOCK_TIME, 0L);
    }

    public static boolean isBiometricLockEnabled() {
        return prefs.getBoolean(BIOMETRIC_LOCK, false);
    }

    public static void setBiometricLockEnabled(boolean enabled) {
        put(BIOMETRIC_LOCK, enabled);
    }

    public static int lockAfterMinutes() {
        return prefs.getInt(LOCK_AFTER_MINUTES, 0);
    }

    public static void setLockAfterMinutes(int minutes) {
        prefs.edit().putInt(LOCK_AFTER_MINUTES, minutes).apply();
    }

    // notifications

    /** The chosen new-message sound, "" when none was chosen. */
    public static String ringtoneUri() {
        return prefs.getString(RINGTONE, "");
    }

    public static void setRingtoneUri(String uri) {
        put(RINGTONE, uri);
    }
}
