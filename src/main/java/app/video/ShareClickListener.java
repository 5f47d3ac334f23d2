/*
 * Closes the options sheet and hands the item's fields to the adapter's share routine through
 * launchShare.
 */
package app.video;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class ShareClickListener implements View.OnClickListener {
    final ItemMenuListener menuListener;
    final BottomSheetDialog bottomSheet;

    ShareClickListener(ItemMenuListener menuListener, BottomSheetDialog bottomSheet) {
        this.menuListener = menuListener;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View view) {
        bottomSheet.dismiss();
        // Arguments are matched by position: getPublishedAt() becomes id, getTitle() becomes
        // videoId, getVideoId() becomes description, and getDescription() becomes s, which
        // shareVideo parses as a Uri.
        VideoAdapter.launchShare(
                menuListener.adapter,
                menuListener.video.getPublishedAt(),                    //id
                menuListener.video.getTitle(),                   //videoId
                menuListener.video.getVideoId(),  //videoDescription
                menuListener.video.getDescription()
        );

    }
}
