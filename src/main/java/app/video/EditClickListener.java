/*
 * Closes the options sheet and starts EditVideoActivity, passing the item's getViewCount() value,
 * turned into a string, under the videoId extra.
 */
package app.video;

import android.content.Intent;
import android.view.View;

import com.devlomi.fireapp.cck.activity.EditVideoActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class EditClickListener implements View.OnClickListener {
    final ItemMenuListener menuListener;
    final BottomSheetDialog bottomSheet;

    EditClickListener(ItemMenuListener menuListener, BottomSheetDialog bottomSheet) {
        this.menuListener = menuListener;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onClick(View view) {
        bottomSheet.dismiss();
        Intent intent = new Intent(view.getContext(), EditVideoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoId", menuListener.video.getViewCount() + "");
        view.getContext().startActivity(intent);
    }
}
