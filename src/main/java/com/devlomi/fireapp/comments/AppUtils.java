package com.devlomi.fireapp.comments;

import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.text.DecimalFormat;

public abstract class AppUtils
{
    public static String userId;
    public static String userName;
    public static String userPhoto;
    public static String deviceId;
    public static long lastSyncTime;
    public static long lastPollTime;
    public static String fcmToken;
    public static String currentVideoId;
    public static String appVersion;
    public static String locale;

    public static String getDeviceId(Context context)
    {
        if (deviceId == null)
        {
            if (FirebaseAuth.getInstance().getCurrentUser() != null)
            {
                deviceId = FirebaseAuth.getInstance().getUid();
            }
            else
            {
                try
                {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                }
                catch (Exception ignored)
                {
                }
            }
        }
        return deviceId;
    }

    /**
     * Formats a number into a compact string with suffixes like "k", "M", "B".
     *
     * @param count The number to format.
     * @return A string representing the compact number (e.g., "1.2k", "3.5M").
     */
    public static String formatCompactCount(Number count) {
        final String[] SI_SUFFIXES = {" ", "k", "M", "B", "T", "P", "E"};

        long num = count.longValue();

        // Use a logarithmic approach to determine the correct suffix
        int log10 = (int) Math.floor(Math.log10(num));
        int siIndex = log10 / 3;

        // For numbers smaller than 1000, just return the number as is.
        if (log10 < 3) {
            return new DecimalFormat("#,##0").format(num);
        }

        // Prevent index out of bounds for numbers too large for our suffixes.
        if (siIndex >= SI_SUFFIXES.length) {
            return new DecimalFormat("#,##0").format(num);
        }

        double formattedNumber = (num / Math.pow(10, siIndex * 3));

        // Use a DecimalFormat to round to one decimal place
        DecimalFormat df = new DecimalFormat("#0.0");

        return df.format(formattedNumber) + SI_SUFFIXES[siIndex];
    }

    public static boolean validateNameFields(EditText eTuserName, EditText eTName) {
        if (eTuserName != null) {

            String userName = eTuserName.getText().toString();

            if (eTuserName.getText().length() < 4) {
                eTuserName.setError("user name is too short.");
                eTuserName.requestFocus();
                eTuserName.requestFocus(10);
                return false;
            }
        }

        if (eTName != null) {

            if (eTName.getText().toString().isEmpty()) {
                eTName.setError("Please enter your name.");
                eTName.requestFocus();
                eTName.requestFocus(10);
                return false;
            }

            if (eTName.getText().length() < 3) {
                eTName.setError("Name is too short.");
                eTName.requestFocus();
                eTName.requestFocus(10);
                return false;
            }
        }
        return true;
    }

}
