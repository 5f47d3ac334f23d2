/*
 * Opens the image cropper (CanHub's CropImageActivity) with the app's options for a profile
 * photo: a square crop from the gallery or the camera. The result comes back to the activity's
 * onActivityResult under request code 203.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

public class CropDefaults {
    public static final int REQUEST_CODE = 203;

    public static Request defaultOptions() {
        CropImageOptions options = new CropImageOptions();
        options.imageSourceIncludeGallery = true;
        options.imageSourceIncludeCamera = true;
        options.guidelines = CropImageView.Guidelines.ON;
        options.fixAspectRatio = true;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        return new Request(options);
    }

    public static Request create() {
        return defaultOptions();
    }

    public static class Request {
        private final CropImageOptions options;

        Request(CropImageOptions options) {
            this.options = options;
        }

        public void start(Activity activity) {
            Intent intent = new CropImageContract().createIntent(activity,
                    new CropImageContractOptions(null, options));
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
