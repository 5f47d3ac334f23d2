/*
 * A dialog button listener that does not leak its activity: it holds the real listener only until
 * the dialog it is attached to is closed, after which clicks do nothing and the activity that
 * the listener refers to can be collected.
 */
package app.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogClickWrapper implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener delegate;

    private DialogClickWrapper(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public static DialogClickWrapper create(DialogInterface.OnClickListener delegate) {
        return new DialogClickWrapper(delegate);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (delegate != null) delegate.onClick(dialog, which);
    }

    /**
     * Drops the wrapped listener when the dialog's window goes away (dismissed, or its activity
     * destroyed). Several wrappers can be attached to one dialog.
     */
    public void attachToDialog(Dialog dialog) {
        if (dialog.getWindow() == null) return;
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                delegate = null;
            }
        });
    }
}
