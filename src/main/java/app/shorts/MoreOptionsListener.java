/*
 * Opens the options bottom sheet for one video, showing the bottom section of the shared layout
 * and hiding its delete section. The info and report entries each get a listener holding this
 * object and the sheet. Through it they can close the sheet and reach the adapter, the fragment
 * and the position.
 */
package app.shorts;

import android.view.LayoutInflater;
import android.view.View;

import com.devlomi.fireapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class MoreOptionsListener implements View.OnClickListener {
    final ShortsAdapter adapter;
    final int position;

    MoreOptionsListener(ShortsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        BottomSheetDialog dialog = new BottomSheetDialog(adapter.fragment.getContext());
        View dialogView = LayoutInflater.from(adapter.fragment.getContext()).inflate(R.layout.layout_bottom_sheet_videos,
                null);
        dialog.setContentView(dialogView);
        // The same layout also serves the info sheet, which sets these two visibilities the other
        // way round.
        dialogView.findViewById(R.id.deleteLayout).setVisibility(View.GONE);
        dialogView.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.infoRecyclerLayout).setOnClickListener(new InfoClickListener(this, dialog));
        dialogView.findViewById(R.id.reportLayout).setOnClickListener(new ReportClickListener(this, dialog));

        dialog.show();
    }
}
