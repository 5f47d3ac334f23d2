/*
 * Unbinds a service connection without failing when it is not (or no longer) bound.
 */
package helpers;

import android.content.Context;
import android.content.ServiceConnection;

public class ServiceHelper {

    public static void unbindSafely(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // not bound: nothing to undo
        }
    }
}
