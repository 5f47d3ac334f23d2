/*
 * Starts sharing a video unless its description is PENDING or REJECTED. It shows a cancellable
 * progress dialog, stored in the fragment's shareDialog. It then calls ShortsFragment.shareVideo
 * with the current page's path, title, id and url. Finally it locks the share entry for two
 * seconds.
 */
package app.shorts;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.PostViewHolder;

class ShareClickListener implements View.OnClickListener {
    final ShortsAdapter adapter;
    final int position;
    final PostViewHolder holder;

    ShareClickListener(ShortsAdapter adapter, int position, PostViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        // The status check uses this listener's stored position, while the shared video comes from
        // the ViewPager's current item.
        if (adapter.fragment.videos.get(position).getDescription() != null && (adapter.fragment.videos.get(position).getDescription().equals("PENDING") || adapter.fragment.videos.get(position).getDescription().equals("REJECTED"))) {

        } else {
            adapter.fragment.shareDialog = new ProgressDialog(adapter.fragment.getContext(), R.style.TransparentProgressDialog);
            adapter.fragment.shareDialog.setCancelable(true);
            adapter.fragment.shareDialog.setMessage("Sharing..");
            adapter.fragment.shareDialog.show();
            int mPage = adapter.fragment.viewPager.getCurrentItem();
            adapter.fragment.createShareLink(adapter.fragment.videos.get(mPage).getPath(), adapter.fragment.videos.get(mPage).getTitle(), adapter.fragment.videos.get(mPage).getId(), adapter.fragment.videos.get(mPage).getUrl());
            // Disabling the click and re-enabling it 2000 ms later through ReenableShareRunnable
            // keeps rapid taps from starting several shares.
            holder.commentLayout.setClickable(false);
            new Handler().postDelayed(new ReenableShareRunnable(this), 2000);

        }
    }
}
