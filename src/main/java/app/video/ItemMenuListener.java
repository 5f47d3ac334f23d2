/*
 * Opens the per-video options sheet when a row header is tapped. The buttons shown depend on the
 * getChannelId() status and on whether FirebaseAuth h() equals getDuration(). Each wired button
 * gets its own listener holding this object and the sheet, so later steps reach the adapter and
 * the video through it.
 */
package app.video;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.devlomi.fireapp.comments.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;

import app.binding.VideoOptionsBinding;
import app.video2.VideoDetails;

class ItemMenuListener implements View.OnClickListener {
    final VideoAdapter adapter;
    final VideoDetails video;

    ItemMenuListener(VideoAdapter adapter, VideoDetails item) {
        this.adapter = adapter;
        this.video = item;
    }

    @Override
    public void onClick(View v) {
        // PENDING items only get a toast; no sheet is built for them.
        if (video.getChannelId().equals("PENDING")) {
            Toast.makeText(adapter.context, "This video is In Review.", Toast.LENGTH_SHORT).show();
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(v.getContext(), R.style.AppBottomSheetDialog);
        VideoOptionsBinding binding = VideoOptionsBinding.bind(LayoutInflater.from(v.getContext()).inflate(R.layout.video_options, null));
        dialog.setContentView(binding.getRoot());

        // For VERIFIED items a matching user sees edit and delete, and anyone else sees report;
        // share is wired either way. Any other status, such as REJECTED, shows delete alone,
        // without checking ownership.
        if (video.getChannelId().equals("VERIFIED")) {
            if ((FirebaseAuth.getInstance().getUid() != null) && (video.getDuration().equals(FirebaseAuth.getInstance().getUid()))) {
                binding.editButton.setVisibility(View.VISIBLE);
                binding.deleteButton.setVisibility(View.VISIBLE);
                binding.reportButton.setVisibility(View.GONE);

                binding.editButton.setOnClickListener(new EditClickListener(this, dialog));
            } else {
                binding.editButton.setVisibility(View.GONE);
                binding.deleteButton.setVisibility(View.GONE);
                binding.reportButton.setVisibility(View.VISIBLE);
            }

            binding.shareButton.setOnClickListener(new ShareClickListener(this, dialog));
            binding.reportButton.setOnClickListener(new ReportDialogListener(this, dialog));
        } else {
            binding.editButton.setVisibility(View.GONE);
            binding.deleteButton.setVisibility(View.VISIBLE);
            binding.reportButton.setVisibility(View.GONE);
            binding.shareButton.setVisibility(View.GONE);
        }


        // Delete is wired for every status because DeleteClickListener repeats the ownership check
        // itself before offering deletion.
        binding.deleteButton.setOnClickListener(new DeleteClickListener(this, dialog));

        dialog.show();
    }
}
