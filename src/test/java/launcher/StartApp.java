/*
 * The README's start command (not a test of a job; the test command does not run it):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 * Starts the app in Robolectric as Android would: the manifest's Application, then the
 * MAIN/LAUNCHER activity, then each activity that the app starts in turn. For every screen (and a
 * dialog on top of it) it prints the class and the visible text and saves a PNG in target/screens.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, so the PNGs written by print show the
 * screens rather than blank images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Null when the manifest has no MAIN/LAUNCHER activity, and the loop then never runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        Dialog shown = null;
        // The cap of 8 screens ends the walk even if activities keep starting one another.
        for (int screen = 1; next != null && screen <= 8; screen++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible. Idling the main looper
            // then runs posted work, so the views are settled before printing.
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(screen, cls.getName(), activity.getWindow().getDecorView(), new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
            // getLatestDialog can return a dialog from an earlier screen. shown keeps one dialog
            // from being printed twice, and isShowing skips a dismissed one.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                print(screen, cls.getName() + " (dialog)", dialog.getWindow().getDecorView(),
                        new File(dir, screen + "-" + cls.getSimpleName() + "-dialog.png"));
            }
            // Takes and removes one recorded started intent. When none is left it returns null and
            // the walk ends.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void print(int screen, String title, View root, File png) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + screen + ": " + title);
        for (String t : texts) System.out.println("   " + t);
        // A view that was never laid out has width 0, so it is measured here: exactly 480 wide and
        // at most 800 tall. For example, a measured height of 300 gives a 480 by 300 bitmap, and
        // the max with 1 keeps createBitmap from getting a zero height.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, w, root.getMeasuredHeight());
            h = Math.max(1, root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality of 100 is ignored. try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + png.getPath() + ")");
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view skips its whole subtree, so text inside an invisible or gone parent is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Whitespace-only text is dropped, and the rest is stored trimmed, in depth-first
            // order.
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
