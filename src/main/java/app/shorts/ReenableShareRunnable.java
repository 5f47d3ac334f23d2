/*
 * When run, makes the holder's commentLayout clickable again, ending the lock that
 * ShareClickListener sets while a share starts.
 */
package app.shorts;

class ReenableShareRunnable implements Runnable {
    final ShareClickListener shareListener;

    ReenableShareRunnable(ShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void run() {
        shareListener.holder.commentLayout.setClickable(true);
    }
}
