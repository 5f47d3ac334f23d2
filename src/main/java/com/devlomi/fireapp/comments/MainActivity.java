/*
 * Main screen that hosts a short-video feed and a user profile behind a bottom navigation bar,
 * with uploading gated behind login and a user name. Each gated action first calls getCurrentUser() on the
 * FirebaseAuth instance and shows showLoginDialog when it returns null, then shows
 * showEditProfileDialog while hasUserName is false. The edit dialog's save flow runs through
 * ProfileLoadListener, SaveProfileClickListener and UsernameCheckListener. It then returns here
 * through uploadProfileImage, onImageUploaded, updateProfileImage and saveProfile, all sharing
 * dialogBinding, selectedImageUri and editProfileDialog. A connectivity receiver drives a shared
 * status snackbar.
 */
package com.devlomi.fireapp.comments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.devlomi.fireapp.cck.activity.UploadVideoActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import app.binding.ActivityMainBinding;
import app.binding.EditProfileBinding;
import app.shorts.ShortsFragment;
import app.shorts.UserProfileFragment;

public class MainActivity extends AppCompatActivity {

    public ActivityMainBinding binding;

    /**
     * Created once with the activity and reused each time Home is selected, so the same fragment
     * and its player are swapped back in rather than rebuilt.
     */
    ShortsFragment videoFragment = new ShortsFragment(null, 0, false, false);
    UserProfileFragment profileFragment;
    /**
     * Starts false and is changed only by the listener registered in onCreate; while false, the
     * Shorts and Profile tabs and the upload button open the edit-profile dialog instead.
     */
    public boolean hasUserName = false;

    /**
     * Set only by the crop result in onActivityResult; SaveProfileClickListener refuses to save
     * while it is null, and uploadProfileImage opens it as the upload source.
     */
    public Uri selectedImageUri = null;
    ActivityResultLauncher<Intent> imagePickerLauncher;
    /**
     * When true, onBackPressed hides the full-screen container instead of leaving the activity.
     */
    public boolean fullScreen;

    BroadcastReceiver connectivityReceiver;

    EditProfileBinding dialogBinding;
    AlertDialog editProfileDialog;


    public ShortsFragment fullScreenFragment;
    /**
     * Looks up the content resolver's MIME type for the uri in MimeTypeMap, so a uri of type
     * image/jpeg gives "jpg"; an unknown or missing type yields null.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Handles results from the launcher registered in onCreate by showing the picked image in the
     * dialog's backIcon and hiding avatarImage. Nothing changes when result.getData() is null or no edit
     * dialog has been built yet.
     */
    private void onImagePicked(ActivityResult result) {
        Intent data = result.getData();
        Log.e("data", "on result " + data);
        if (data != null) {
            Uri imageUri = data.getData();
            Log.e("data", "on result " + data);

            if (dialogBinding != null) {
                dialogBinding.avatarImage.setImageURI(imageUri);
                dialogBinding.backIcon.setImageURI(imageUri);
                dialogBinding.avatarImage.setVisibility(View.GONE);
                dialogBinding.backIcon.setVisibility(View.VISIBLE);
                Glide.with(this).load(data.getData()).into(dialogBinding.backIcon);
            } else {
                Log.e("data", "binding is null ");
            }
        }
    }

    /**
     * Success callback of the upload; the result object is not used, only the key, which becomes
     * the tail of the image URL.
     */
    private void onImageUploaded(String key, EditProfileBinding binding, DataSnapshot snapshot, ProgressDialog progress, StorageUploadInputStreamResult result) {
        updateProfileImage(key, binding, snapshot, progress);
    }

    private static void logUploadError(StorageException storageException) {
        Log.e("MyAmplifyApp", "Upload failed", storageException);
    }

    /**
     * Static so any screen can call it with its own context. The positive button starts
     * LogInActivity and the negative one only cancels; with setCancelable(false), those two
     * buttons are the only way to close it.
     */
    public static void showLoginDialog(Context context) {

        // Show a dialog to ask the user to log in


        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.ProgressBarstyle);
        builder
                .setMessage("If you want to use this feature then kindly Login.")
                .setTitle("Login")
                .setCancelable(false)
                .setPositiveButton("LogIn", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int riD) {
                        // Open the login screen
                        context.startActivity(new Intent(context, LogInActivity.class));
                    }
                })
                .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        // When the user declines
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // This title replaces the "Login" title set on the builder.
        alertDialog.setTitle("Please Login");
        alertDialog.show();
    }

    /**
     * Appends the storage key to the fixed URL prefix; for example, key "images/rawabc.JPG"
     * becomes the prefix followed by "images/rawabc.JPG". It passes that URL to N on the reference
     * built from "userprofile", getUid() and "uimage", then continues to saveProfile with the same
     * binding, snapshot and dialog. The text fields are therefore handled only after an upload
     * success.
     */
    private void updateProfileImage(String key, EditProfileBinding binding, DataSnapshot snapshot, ProgressDialog progress) {

        String imageUrl = "https://cdn.example/public/" + key;
        FirebaseDatabase.getInstance().getReference().
                child("userprofile").
                child(FirebaseAuth.getInstance().getUid()).
                child("uimage").
                setValue(imageUrl);
        saveProfile(binding, snapshot, progress);
    }

    /**
     * Uploads the chosen image with Amplify Storage under "images/raw" + getUid() + "." + the
     * uppercased extension, so a JPEG chosen when getUid() is "abc" gets key "images/rawabc.JPG".
     * Success continues through onImageUploaded, while failure only goes to logUploadError.
     * Amplify has to be configured first, which initAmplify does when the dialog header is tapped.
     */
    public void uploadProfileImage(EditProfileBinding binding, DataSnapshot snapshot, ProgressDialog progress) {
        // Reuses the dialog if the caller already showed it; making it non-cancelable keeps it on
        // screen until saveProfile dismisses it.
        if (!progress.isShowing()) progress.show();
        progress.setMessage("Uploading image..");
        progress.setCancelable(false);
        String uid = FirebaseAuth.getInstance().getUid();

        uid = "raw" + uid;
        try {
            InputStream exampleInputStream = getContentResolver().openInputStream(selectedImageUri);
            String key = "images/" + uid + "." + getFileExtension(selectedImageUri).toUpperCase(Locale.ROOT);
            MainActivity mainActivity = this;
            Amplify.Storage.uploadInputStream(
                    key,
                    exampleInputStream,
                    result -> {
                        // Amplify calls back on a worker thread; the save shows toasts and closes dialogs.
                        mainActivity.runOnUiThread(() -> mainActivity.onImageUploaded(key, binding, snapshot, progress, result));
                    },
                    storageFailure -> {
                        logUploadError(storageFailure);
                        mainActivity.runOnUiThread(() -> {
                            progress.dismiss();
                            Toast.makeText(mainActivity, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                        });
                    }
            );
        } catch (FileNotFoundException error) {
            // When the uri cannot be opened, the same dialog turns into an error message and
            // becomes cancelable, so the user can close it.
            progress.setTitle("Failed");
            progress.setMessage("Could not find file to open for input stream.");
            progress.setCancelable(true);
            Log.e("MyAmplifyApp", "Could not find file to open for input stream.", error);
        }
        // Logged on both paths, and before the upload finishes, because uploadInputStream reports
        // back through its callbacks.
        Log.e("MyAmplifyApp", "Upload called");
    }

    /**
     * Runs only after AppUtils.validateNameFields accepts both inputs. Each field goes to
     * updateProfileField only when the snapshot's b(key).getValue() is null or its string form differs
     * from the input: phoneInput under "uname" and emailInput under "userName". A changed or new
     * userName is also passed, with getUid(), through the reference built from "userNames" and that
     * name, the same path SaveProfileClickListener checks. The success toast and both dismissals
     * run straight after these calls are issued, and the completion listeners only toast on
     * failure.
     */
    public void saveProfile(EditProfileBinding binding, DataSnapshot snapshot, ProgressDialog progressDialog) {
        if (AppUtils.validateNameFields(binding.emailInput, binding.phoneInput)) {
            if (snapshot.child("uname").getValue() != null) {
                if (!String.valueOf(snapshot.child("uname").getValue()).equals(binding.phoneInput.getText().toString())) {
                    updateProfileField("uname", binding.phoneInput.getText().toString());
                }
            } else {
                updateProfileField("uname", binding.phoneInput.getText().toString());
            }

            if (snapshot.child("userName").getValue() != null) {
                if (!String.valueOf(snapshot.child("userName").getValue()).equals(binding.emailInput.getText().toString())) {
                    updateProfileField("userName", binding.emailInput.getText().toString());
                    FirebaseDatabase.getInstance()
                            .getReference()
                            .child("userNames")
                            .child(binding.emailInput.getText().toString())
                            .setValue(FirebaseAuth.getInstance().getUid()).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(MainActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                }
            } else {
                updateProfileField("userName", binding.emailInput.getText().toString());
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child("userNames")
                        .child(binding.emailInput.getText().toString())
                        .setValue(FirebaseAuth.getInstance().getUid()).addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                if (!task.isSuccessful()) {
                                    Toast.makeText(MainActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }

            Toast.makeText(MainActivity.this, "Successfully updated profile.", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            // editProfileDialog is the dialog created in showEditProfileDialog, so saving expects
            // that dialog to have been built first.
            editProfileDialog.dismiss();
        } else {
            // On a validation failure only the progress dialog closes, and the edit dialog stays
            // open for correction.
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 203 is handled, with its data read through
        // CropImage.getActivityResult. On RESULT_OK the cropped uri becomes both the avatar
        // preview and selectedImageUri, the only place that field is assigned.
        if (requestCode == 203) {
            Log.e("crop", "crop image request code");
            CropImageView.CropResult result = data == null ? null : (CropImageView.CropResult) data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);

            if (resultCode == RESULT_OK) {
                if (result != null) {
                    Uri resultUri = result.getUriContent();
                    // Use the resultUri to display the cropped image or save it
                    if (dialogBinding != null) {
                        dialogBinding.avatarImage.setImageURI(resultUri);
                        selectedImageUri=resultUri;
                    } else {
                        Log.e("data", "binding is null ");
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In full-screen mode, back only leaves full screen: it hides the container, brings back
        // the upload button and drops the full-screen fragment, and the activity stays open.
        if (fullScreen) {
            binding.fullScreenContainer.setVisibility(View.GONE);
            binding.uploadButton.setVisibility(View.VISIBLE);

            if (fullScreenFragment != null) {
                fullScreenFragment.onDestroy();
                fullScreenFragment = null;
            }
            fullScreen = false;
        } else
            super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = ActivityMainBinding.inflate(getLayoutInflater());

        // Built eagerly with the getUid() value at creation time, but shown only after the Profile tab
        // passes its login and user-name checks.
        profileFragment = new UserProfileFragment(FirebaseAuth.getInstance().getUid(), MainActivity.this, null);

        setContentView(binding.getRoot());

        // Calls C() on any MediaCache.cache left over from before and then nulls the field, so
        // each creation starts without the previous cache object.
        if (MediaCache.cache != null) {
            MediaCache.cache.release();
            MediaCache.cache = null;
        }

        // Returning false leaves the tapped item unselected, so Shorts and Profile are not
        // highlighted while login or a user name is missing. A passing Shorts tap only opens
        // UploadVideoActivity and pauses the feed's player.
        binding.bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.shorts) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        showLoginDialog(MainActivity.this);
                        return false;
                    } else if (!hasUserName) {
                        showEditProfileDialog();
                        return false;
                    } else {
                        if (videoFragment.player != null) videoFragment.player.pause();

                        startActivity(new Intent(MainActivity.this, UploadVideoActivity.class));
                        return true;
                    }

                } else if (id == R.id.home) {
                    if (videoFragment.player != null) videoFragment.player.play();
                    getSupportFragmentManager().beginTransaction().replace(binding.fragmentContainer.getId(), videoFragment).commit();
                    return true;
                } else if (id == R.id.profile) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        showLoginDialog(MainActivity.this);
                        return false;
                    } else if (!hasUserName) {
                        showEditProfileDialog();
                        return false;
                    } else {
                        if (videoFragment.player != null) videoFragment.player.pause();
                        getSupportFragmentManager().beginTransaction().replace(binding.fragmentContainer.getId(), profileFragment).commit();
                        return true;
                    }
                }

                return false;
            }
        });

        // Setting the selected item runs the listener above, which places videoFragment in the
        // container as the first screen.
        binding.bottomNavigation.setSelectedItemId(R.id.home);

        // Skipped when getCurrentUser() returns null. Otherwise, the listener given to the "userprofile", getUid(),
        // "userName" reference copies exists() of each snapshot into hasUserName, and onCancelled
        // leaves the flag unchanged.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference().child("userprofile").child(FirebaseAuth.getInstance().getUid()).child("userName")
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }

                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            hasUserName = snapshot.exists();
                        }
                    });
        }

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity starts; results are forwarded to onImagePicked.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onImagePicked((ActivityResult) result);
                }
        );

        binding.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    showLoginDialog(MainActivity.this);
                } else if (!hasUserName) {
                    showEditProfileDialog();
                } else {
                    Intent intent = new Intent(MainActivity.this, UploadVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                }
            }
        });
        // The receiver recolours and retexts the shared MyReceiver.snackbar on connectivity
        // broadcasts. onPause unregisters it and clears that snackbar, and onResume registers it
        // again.
        connectivityReceiver = new MyReceiver();
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            MyReceiver.snackbar=null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // One second after resuming, the snackbar is rebuilt against the feed's viewPager and
        // anchored to the upload button; any exception from that call is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MyReceiver.showSnackbar(videoFragment.viewPager, binding.uploadButton);
                } catch (Exception ignored) {

                }
            }
        }, 1000);
    }

    /**
     * Adds the Cognito auth and S3 storage plugins and configures Amplify from the application
     * context; an AmplifyException is only logged.
     */
    public void initAmplify() {
        try {
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            Amplify.configure(getApplicationContext());

            Log.i("MyAmplifyApp", "Initialized Amplify");
        } catch (AmplifyException error) {
            Log.e("MyAmplifyApp", "Could not initialize Amplify", error);
        }
    }

    /**
     * Builds a fresh dialog and binding on every call and stores them in dialogBinding and
     * editProfileDialog, which onImagePicked, onActivityResult and saveProfile use later. Tapping
     * the header configures Amplify and starts the cropper for this activity, and its result
     * arrives in onActivityResult. contentLayout is hidden. When getCurrentUser() is not null,
     * ProfileLoadListener is given to the "userprofile", getUid() reference to fill the fields and wire
     * the save control.
     */
    public void showEditProfileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view1 = LayoutInflater.from(this).inflate(R.layout.edit_profile, null);

        dialogBinding = EditProfileBinding.bind(view1);

        builder.setView(dialogBinding.getRoot());

        dialogBinding.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAmplify();
                // Start image picker
                CropImageOptions cropOptions = new CropImageOptions();
                cropOptions.outputRequestWidth = 2000;
                cropOptions.outputRequestHeight = 2000;
                cropOptions.fixAspectRatio = false;
                startActivityForResult(new CropImageContract().createIntent(MainActivity.this,
                        new CropImageContractOptions(null, cropOptions)), 203);
            }
        });

        dialogBinding.contentLayout.setVisibility(View.GONE);

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference().child("userprofile").child(FirebaseAuth.getInstance().getUid())
                    .addListenerForSingleValueEvent(new ProfileLoadListener(MainActivity.this, dialogBinding));
        }
        editProfileDialog = builder.create();
        editProfileDialog.show();

    }

    /**
     * Passes s to setValue on the reference built from "userprofile", getUid() and key; a failed task shows a
     * toast, and success is silent.
     */
    public void updateProfileField(String key, String s) {
        FirebaseDatabase.getInstance()
                .getReference()
                .child("userprofile")
                .child(FirebaseAuth.getInstance().getUid())
                .child(key)
                .setValue(s).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {

                        if (!task.isSuccessful()) {
                            Toast.makeText(MainActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
