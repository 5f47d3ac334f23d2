/*
 * Opens the info sheet for the video currently on screen. It dismisses the options sheet it came
 * from and inflates the same bottom-sheet layout, this time showing the delete section and hiding
 * the bottom section. It then fills title1 with the video's title and title2 with its id, rendered
 * as legacy HTML with clickable links. The delete button gets a DelayedDismissListener that closes
 * this new sheet after a short delay.
 */
package app.shorts;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.devlomi.fireapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class InfoClickListener implements View.OnClickListener {
    final MoreOptionsListener moreOptions;
    final BottomSheetDialog dialog;

    InfoClickListener(MoreOptionsListener moreOptions, BottomSheetDialog dialog) {
        this.moreOptions = moreOptions;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // This local shadows the field. From here on, dialog is the new sheet, and that is the one
        // handed to DelayedDismissListener.
        BottomSheetDialog dialog = new BottomSheetDialog(moreOptions.adapter.fragment.getContext(), R.style.BottomSheetDialogTheme);
        View dialogView = LayoutInflater.from(moreOptions.adapter.fragment.getContext()).inflate(R.layout.layout_bottom_sheet_videos,
                null);
        dialog.setContentView(dialogView);
        dialog.show();
        View deleteLayout = dialogView.findViewById(R.id.deleteLayout);
        deleteLayout.setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        TextView title2 = dialogView.findViewById(R.id.title2);
        Spanned sp = null;
        // The video comes from the ViewPager's current item, not from the options listener's
        // stored position.
        String musicName = moreOptions.adapter.fragment.videos.get(moreOptions.adapter.fragment.viewPager.getCurrentItem()).getId();
        if (musicName != null && moreOptions.adapter.fragment.videos.get(moreOptions.adapter.fragment.viewPager.getCurrentItem()).getId() != null) {
            sp = HtmlCompat.fromHtml(musicName, HtmlCompat.FROM_HTML_MODE_LEGACY);
            title2.setLinkTextColor(moreOptions.adapter.fragment.getResources().getColorStateList(R.drawable.selector));
            title2.setLinksClickable(true);
            title2.setText(sp);
        }
        // Set even when no text was assigned, so any links in title2 respond to taps.
        title2.setMovementMethod(LinkMovementMethod.getInstance());
        TextView title1 = dialogView.findViewById(R.id.title1);
        title1.setText(moreOptions.adapter.fragment.videos.get(moreOptions.adapter.fragment.viewPager.getCurrentItem()).getTitle());
        dialogView.findViewById(R.id.deleteButton).setOnClickListener(new DelayedDismissListener(this, dialog));
    }
}
