/*
 * When run, dismisses the bottom sheet held by the given DelayedDismissListener, which posts it
 * 200 ms after a click.
 */
package app.shorts;

class DismissDialogRunnable implements Runnable {
    final DelayedDismissListener delayedListener;

    DismissDialogRunnable(DelayedDismissListener delayedListener) {
        this.delayedListener = delayedListener;
    }

    @Override
    public void run() {
        delayedListener.dialog.dismiss();
    }
}
