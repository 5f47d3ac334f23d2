/*
 * The reply row's attachment panel: one button per kind of attachment (gallery, camera, audio,
 * file, location, contact), each with its own id, which a tap hands to the listener. show(anchor)
 * opens it, hide(anchor) closes it, isOpen() tells which.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devlomi.fireapp.R;

public class AttachmentView extends LinearLayout {
    public interface OnAttachmentClick {
        void onAttachmentClick(int id);
    }

    /**
     * IDS, LABELS and ICONS are parallel arrays: entry i of each describes the same button. The
     * loop runs over IDS.length, so the other two arrays must be at least as long and in the same
     * order.
     */
    private static final int[] IDS = {R.id.gallery_button, R.id.camera_button, R.id.audio_button,
            R.id.file_button, R.id.location_button, R.id.contact_button};
    private static final int[] LABELS = {R.string.attach_gallery, R.string.attach_camera, R.string.attach_audio,
            R.string.attach_file, R.string.attach_location, R.string.attach_contact};
    private static final int[] ICONS = {R.drawable.ic_photo, R.drawable.ic_photo_camera, R.drawable.ic_music,
            R.drawable.ic_file, R.drawable.ic_location, R.drawable.ic_person};

    private OnAttachmentClick onAttachmentClick;

    public AttachmentView(Context context) {
        this(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < IDS.length; i++) {
            TextView button = new TextView(context);
            button.setId(IDS[i]);
            button.setText(LABELS[i]);
            button.setGravity(Gravity.CENTER);
            // Putting the icon in the top drawable slot places it above the label.
            button.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[i], 0, 0);
            // The panel closes before the listener runs; with no listener set, a tap only closes
            // it.
            button.setOnClickListener(v -> {
                hide(v);
                if (onAttachmentClick != null) onAttachmentClick.onAttachmentClick(v.getId());
            });
            // Width 0 with weight 1 makes the buttons share the row's width equally.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // The panel starts hidden, so isOpen is false until show is called.
        setVisibility(GONE);
    }

    public void setOnAttachmentClick(OnAttachmentClick onAttachmentClick) {
        this.onAttachmentClick = onAttachmentClick;
    }

    public void show(View anchor) {
        setVisibility(VISIBLE);
    }

    public void hide(View anchor) {
        setVisibility(GONE);
    }

    public boolean isOpen() {
        // Only VISIBLE counts as open; INVISIBLE and GONE both count as closed.
        return getVisibility() == VISIBLE;
    }
}
