/*
 * Builds a short Snackbar on the activity's content view, with the not_using string formatted with
 * the app name, then shows it.
 */
package app.media;

import android.app.Activity;

import com.devlomi.fireapp.R;
import com.google.android.material.snackbar.Snackbar;

public abstract class SnackbarHelper {


    /**
     * Shows a short snackbar with a formatted message.
     *
     * @param activity The activity whose content view holds the snackbar
     */
    public static void showMessage(Activity activity) {

        String message = String.format(activity.getString(R.string.not_using), activity.getString(R.string.app_name));


        Snackbar snackbar = Snackbar
                .make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
}
