/*
 * Shows or hides the system bars of an activity's window. The level says how much is hidden:
 * 0 nothing, 1 low profile (bars dimmed), 2 the status bar, 3 immersive (status and navigation
 * bars). Flag 2 makes hidden bars come back only for a moment after a swipe (sticky immersive).
 * start() and apply() both apply the configuration, so a screen calls either when it shows.
 */
package app.display;

import android.app.Activity;
import android.view.View;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class SystemUiHelper {
    public static final int LEVEL_STANDARD = 0;
    public static final int LEVEL_LOW_PROFILE = 1;
    public static final int LEVEL_HIDE_STATUS_BAR = 2;
    public static final int LEVEL_IMMERSIVE = 3;
    public static final int FLAG_IMMERSIVE_STICKY = 2;

    private final Activity activity;
    private final int level;
    private final int flags;

    public SystemUiHelper(Activity activity, int level, int flags) {
        this.activity = activity;
        this.level = level;
        this.flags = flags;
    }

    @SuppressWarnings("deprecation")
    public void apply() {
        View decor = activity.getWindow().getDecorView();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(activity.getWindow(), decor);
        controller.setSystemBarsBehavior((flags & FLAG_IMMERSIVE_STICKY) != 0
                ? WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                : WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE);
        switch (level) {
            case LEVEL_LOW_PROFILE:
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                controller.show(WindowInsetsCompat.Type.systemBars());
                break;
            case LEVEL_HIDE_STATUS_BAR:
                controller.hide(WindowInsetsCompat.Type.statusBars());
                controller.show(WindowInsetsCompat.Type.navigationBars());
                break;
            case LEVEL_IMMERSIVE:
                controller.hide(WindowInsetsCompat.Type.systemBars());
                break;
            default:
                controller.show(WindowInsetsCompat.Type.systemBars());
                break;
        }
    }

    public void start() {
        apply();
    }
}
