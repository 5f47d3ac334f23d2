/*
 * Start-up work of the home screen on devices where background work runs as jobs (Oreo on): the
 * token and last-seen jobs are scheduled by the home screen itself, and this starts the listener
 * that sends pending work again whenever the connection comes back. The home screen is in the
 * foreground when it calls this, so the service may be started.
 */
package app.media;

import android.content.Context;
import android.content.Intent;

import com.devlomi.fireapp.services.InternetConnectedListener;

public class StartupTasks {
    public static void run(Context context) {
        context.startService(new Intent(context, InternetConnectedListener.class));
    }
}
