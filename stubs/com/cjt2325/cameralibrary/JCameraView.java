/*
 * Stand-in for CJT camera library (cjt2325:cameralibrary, the fork this app uses): JCameraView,
 * a capture screen taking a photo or a video. Here it keeps its settings and shows its tip and
 * side buttons (the left one closes, the fork's pick-image one opens a picker); on resume it
 * looks for a camera and, with none on this device, reports a camera error as the library does
 * when the camera cannot be opened.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.listener.RecordStartListener;

public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;
    public static final int MEDIA_QUALITY_MIDDLE = 16 * 100000;

    private final TextView tipView;
    private final Button leftButton;
    private final Button pickImageButton;
    private String saveVideoPath;
    private int features = BUTTON_STATE_BOTH;
    private int mediaQuality = MEDIA_QUALITY_MIDDLE;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private RecordStartListener recordStartListener;
    private ClickListener leftClickListener;
    private ClickListener pickImageListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipView = new TextView(context);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        leftButton = new Button(context);
        leftButton.setText("✕");
        leftButton.setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM));
        pickImageButton = new Button(context);
        pickImageButton.setText("▣");
        pickImageButton.setVisibility(View.GONE);
        pickImageButton.setOnClickListener(v -> {
            if (pickImageListener != null) pickImageListener.onClick();
        });
        addView(pickImageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    /** The fork's switch that shows the pick-image button. */
    public void showPickImageButton() {
        pickImageButton.setVisibility(View.VISIBLE);
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setRecordStartListener(RecordStartListener recordStartListener) {
        this.recordStartListener = recordStartListener;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setPickImageListener(ClickListener pickImageListener) {
        this.pickImageListener = pickImageListener;
    }

    public void onResume() {
        if (Camera.getNumberOfCameras() == 0 && errorListener != null) {
            post(() -> errorListener.onError());
        }
    }

    public void onPause() {
    }
}
