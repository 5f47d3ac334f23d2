/*
 * Keeps one snackbar created with empty text and indefinite duration, together with its layout and
 * the text view found by id, so callers fill in the text through getMessageView. The constructor
 * colors the layout and registers a layout listener. On the first global layout, that listener
 * gives a CoordinatorLayout-hosted layout a behavior that never allows swipe dismissal.
 */
package app.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.devlomi.fireapp.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    private Snackbar snackbar;
    private Snackbar.SnackbarLayout snackbarLayout;
    private TextView messageView;
    private View view;

    public SnackbarHelper(View view, int colorResource) {
        this.view = view;
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE);

        snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
// Snackbars by default can be swiped aside by the user. If you want to disable
// this behaviour, you can give the Snackbar's view a custom behaviour.
                ViewGroup.LayoutParams lp = snackbarLayout.getLayoutParams();
                // Layout params of any other parent type are left alone, so swiping stays possible
                // there.
                if (lp instanceof CoordinatorLayout.LayoutParams) {
                    ((CoordinatorLayout.LayoutParams) lp).setBehavior(new NonSwipeableBehavior());
                    snackbarLayout.setLayoutParams(lp);
                }
                // Unregistering after the first run stops the behavior from being reapplied on
                // every later layout.
                SnackbarHelper.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        });

        snackbarLayout.setBackgroundColor(colorResource);

        messageView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public TextView getMessageView() {
        return messageView;
    }

    public boolean isShown() {
        return snackbar.isShown();
    }

    public void show() {
        snackbar.show();
    }
}
