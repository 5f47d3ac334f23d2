/*
 * Wraps JCameraView as a capture screen that reports back to its caller only through setResult
 * codes. It returns 101 with a saved photo path, 102 with a video path, 103 on camera error and
 * 104 with a media-picker result. The "isStatus" extra picks different MediaFiles.newFile
 * arguments for status captures. onCreate wires every listener, onStart starts the SystemUiHelper,
 * and onPause and onResume forward to the camera view.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.listener.RecordStartListener;
import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.devlomi.fireapp.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;

import app.display.SystemUiHelper;
import app.media.MediaFiles;
import app.media.MediaUtils;

public class CameraActivity extends AppCompatActivity {
    private JCameraView cameraView;
    private Chronometer recordTimer;
    /**
     * Set only from whether the launching intent has an "isStatus" extra, and the extra's value is
     * ignored.
     */
    private boolean statusMode = false;
    /**
     * Built in onCreate, which the lifecycle runs before onStart, so start() never sees it null.
     */
    SystemUiHelper orientationSensor;

    static Chronometer getRecordTimer(CameraActivity activity) {
        return activity.recordTimer;
    }

    static boolean isStatusMode(CameraActivity activity) {
        return activity.statusMode;
    }

    static void openPicker(CameraActivity activity) {
        activity.openMediaPicker();
    }

    @Override
    protected void onStart() {
        super.onStart();
        orientationSensor.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        recordTimer = findViewById(R.id.chronometer);

        orientationSensor = new SystemUiHelper(this, 3, 2);

        statusMode = getIntent().hasExtra("isStatus");
        cameraView = findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(MediaFiles.newFile(statusMode ? 6 : 5).getPath());
        cameraView.setFeatures(259);
        cameraView.setTip(getString(R.string.move_cancel));
        if (getIntent().hasExtra("camera-view-show-pick-image")) {
            cameraView.showPickImageButton();
        }
        cameraView.setMediaQuality(1600000);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Log.i("CJT", "camera error");
                // A camera error returns code 103 with an empty intent, so the caller gets no
                // path.
                Intent intent = new Intent();
                setResult(103, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
                // A missing audio permission only shows a toast and the camera stays open.
                Toast.makeText(CameraActivity.this, R.string.be_no_right_of_audio, Toast.LENGTH_SHORT).show();
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                File f = MediaFiles.newFile(isStatusMode(CameraActivity.this) ? 4 : 2);
                MediaUtils.saveBitmap(bitmap, f);
                String path = f.getPath();
                Intent intent = new Intent();
                intent.putExtra("path_result", path);
                setResult(101, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                Intent intent = new Intent();
                // The video path comes back exactly as the camera view reported it.
                intent.putExtra("path_result", url);
                setResult(102, intent);
                finish();
            }
        });
        cameraView.setRecordStartListener(new RecordStartListener() {
            @Override
            public void onStop() {
                getRecordTimer(CameraActivity.this).stop();
            }
        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult gives the caller Android's default RESULT_CANCELED.
                finish();
            }
        });

        cameraView.setPickImageListener(new ClickListener() {
            @Override
            public void onClick() {
                openPicker(CameraActivity.this);
            }
        });
        Log.i("CJT", DeviceUtil.getDeviceModel());
    }

    private void openMediaPicker() {
        // The request code 2323 given last must match the check in onActivityResult.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.MP4, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.JPEG, MimeType.BMP, MimeType.PNG))
                .countable(true)
                .maxSelectablePerMediaType(5, 1)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(2323);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is forwarded, passing the picker's own data intent on
        // unchanged as code 104, and a cancelled pick leaves the camera open.
        if (requestCode == 2323 && resultCode == RESULT_OK) {
            setResult(104, data);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }
}
