/*
 * Lets the user edit their profile: display name, user name, bio and picture. onCreate reads the
 * userBio and userprofile records into the form, and it wires the update button only inside the
 * profile read callback. A tap validates the names and, if the user name changed, checks the
 * userNames index. It then either uploads the cropped picture through Amplify Storage, whose
 * success path writes the image URL and falls through to saveProfile, or calls saveProfile
 * directly. The cropped picture reaches the upload through the imageUri field, and saveProfile
 * writes only the fields that differ from the loaded data before closing the screen.
 */
package com.devlomi.fireapp.cck.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.result.StorageUploadInputStreamResult;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.StatusBarStyler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import model.ValidationResult;

import app.binding.UpdateProfileBinding;

import validation.NameValidator;

public class UpdateProfileActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before any listener or button handler is registered, and read by every
     * callback in this class.
     */
    UpdateProfileBinding binding;
    /**
     * Holds the last cropped picture from onActivityResult. When it is non-null, an update uploads
     * it before saving; otherwise the stored picture is left untouched.
     */
    Uri imageUri;
    /**
     * Read by saveProfile to decide how the bio is written. When it is null, the bio is saved only
     * if it is longer than three characters.
     */
    DataSnapshot bioSnapshot;

    /**
     * Maps the MIME type the content resolver reports for the URI to an extension, e.g. image/png
     * gives png, which uploadImage upper-cases to PNG for the storage key.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = this.getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    // Pads the view by the system bar insets
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // The insets are returned rather than replaced, so the same values stay available to the
        // rest of the view hierarchy.
        return insets;
    }

    /**
     * Called by Amplify when the upload finishes. The result object is not used; the storage key
     * built in uploadImage is passed on to become part of the saved URL.
     */
    private void onUploadSuccess(String fileName, UpdateProfileBinding binding, DataSnapshot snapshot, ProgressDialog progressDialog, StorageUploadInputStreamResult result) {
        saveImageUrl(fileName,binding,snapshot,progressDialog);
    }

    /**
     * Only logs, under the same tag used by initAmplify and uploadImage.
     */
    private static void onUploadFailure(StorageException storageException) {
        Log.e("MyAmplifyApp", "Upload failed", storageException);
    }


    /**
     * Builds the public URL by appending the storage key to a fixed prefix, e.g. key
     * images/rawX.JPG gives a URL ending in public/images/rawX.JPG. It stores that URL in the
     * profile's uimage child and then continues with saveProfile, so the picture is written before
     * the text fields.
     */
    private void saveImageUrl(String fileName,UpdateProfileBinding binding, DataSnapshot snapshot, ProgressDialog progressDialog) {

        String imageUrl = "https://media-cdn.example/public/" + fileName;
        FirebaseDatabase.getInstance().getReference().child("userprofile").child(FirebaseAuth.getInstance().getUid()).child("uimage").setValue(imageUrl);
        saveProfile(binding,snapshot,progressDialog);
    }


    /**
     * Receives the crop result. Only request code 203 is handled. A cancelled or empty result
     * leaves imageUri and the shown picture as they were, so a later update keeps the stored
     * image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 203){
            Log.e("crop", "crop image request code");
            CropImageView.CropResult result = new CropImageContract().parseResult(resultCode, data);

            if(resultCode == Activity.RESULT_OK){
                if(result != null) {
                    Uri resultUri = result.getUriContent();
                    if(binding!=null) {
                        binding.profileImage.setImageURI(resultUri);
                        // The preview changes at once, but nothing is uploaded until the update
                        // button is pressed and validation passes.
                        imageUri = resultUri;
                    }else {
                        Log.e("data",  "binding is null ");

                    }
                }
            }
        }

    }

    /**
     * Builds the form and registers two reads on the database. The update handler is attached
     * inside the profile read callback, so the button does nothing until that read answers, and
     * each tap works against that callback's snapshot.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding= UpdateProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // EdgeToEdge lets content draw under the system bars, so the root is padded by their
        // insets to keep the controls clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, insets) -> {
            return UpdateProfileActivity.applyWindowInsets(view, insets);
        });
        new StatusBarStyler(UpdateProfileActivity.this, true);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.appColor));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.appColor));

        binding.loadingIndicator.setVisibility(View.VISIBLE);
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // imageUri can only be set after this button has been pressed, so initAmplify has always
        // run before uploadImage can be reached. The result of the crop screen launched here comes
        // back through onActivityResult.
        binding.changeImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                initAmplify();
                CropImageOptions options = new CropImageOptions();
                options.outputRequestWidth = 2000; options.outputRequestHeight = 2000;
                options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                options.aspectRatioX = 1; options.aspectRatioY = 1;
                options.fixAspectRatio = false;
                startActivityForResult(new CropImageContract().createIntent(UpdateProfileActivity.this,
                        new CropImageContractOptions(null, options)), 203);

            }
        });
        FirebaseDatabase.getInstance().getReference().child("userBio").child((FirebaseAuth.getInstance().getUid())).addListenerForSingleValueEvent(new ValueEventListener() {


            // A cancelled bio read is ignored and the bio field stays empty.
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Kept for saveProfile, which compares the bio input with it.
                bioSnapshot = snapshot;
                // The bio field is filled only when this check on the snapshot passes; the
                // empty-string concatenation turns the value into text.
                if (snapshot.exists()) {


                    binding.bioInput.setText(""+snapshot.getValue());
                }

            }
        });
        // When FirebaseAuth's d() is null, nothing below runs: the form stays unfilled and the
        // update button never gets a listener.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
            FirebaseDatabase.getInstance().getReference().child("userprofile").
                    child((FirebaseAuth.getInstance().getUid())).
                    addListenerForSingleValueEvent(new ValueEventListener() {


                        // A cancelled profile read leaves the update button without a listener.
                        @Override
                        public void onCancelled(DatabaseError error) {

                        }

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                // The picture is shown and the placeholder hidden only when the
                                // uimage child passes the check; otherwise the layout's own
                                // visibility stays.
                                if (snapshot.child("uimage").exists()) {
                                    binding.profileImage.setVisibility(View.VISIBLE);
                                    Glide.with(binding.profileImage)
                                            .load(snapshot.child("uimage").getValue())
                                            .into(binding.profileImage);
                                    binding.profilePlaceholder.setVisibility(View.GONE);

                                }

                                    // The name is filled whenever the profile record passes the
                                    // check, while userName is filled only when its own child
                                    // does, leaving that field empty otherwise.
                                    binding.nameInput.setText(""+snapshot.child("uname").getValue());
                                    if (snapshot.child("userName").exists()){
                                        binding.userNameInput.setText(""+snapshot.child("userName").getValue());

                                    }


                            }
                            // The listener is attached here so that it captures this profile
                            // snapshot; saveProfile compares the inputs against it to skip
                            // unchanged fields.
                            binding.updateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A new dialog is made on each tap. It is shown only after
                                    // validation passes and is dismissed by saveProfile.
                                    ProgressDialog progressDialog = new ProgressDialog(view.getContext());
                                    progressDialog.setMessage("updating..");
                                    // validateNameFields gates the whole update. If it fails, the
                                    // tap ends with no dialog shown.
                                    if (AppUtils.validateNameFields(binding.userNameInput  ,binding.nameInput)) {
                                    // NameValidator gives back either a value or an error. A null
                                    // value means the name is rejected: the error is shown on the
                                    // field, focus moves there, and nothing is saved.
                                    ValidationResult result = NameValidator.validate(binding.userNameInput .getText().toString());

                                        if (result.getValue() == null) {
                                            binding.userNameInput .setError((CharSequence) result.getError());
                                            binding.userNameInput .setFocusable(true);
                                            binding.userNameInput .requestFocus();
                                            return;
                                        }

                                        // The field is overwritten with the validated value first,
                                        // so the comparison with the stored userName and the
                                        // userNames lookup both use that form.
                                        binding.userNameInput .setText((CharSequence) result.getValue());

                                       if(binding.userNameInput.getText()!=null) {
                                           // An unchanged user name needs no uniqueness check, so
                                           // the flow goes straight to uploading or saving. The
                                           // return matters: the lookup below would find the
                                           // user's own userNames entry, written by saveProfile,
                                           // and report the name as taken.
                                           if (binding.userNameInput.getText().toString().equals("" + snapshot.child("userName").getValue())) {
                                               progressDialog.show();

                                               if (imageUri != null) {
                                                   uploadImage(binding, snapshot, progressDialog);
                                               } else {
                                                   saveProfile(binding, snapshot, progressDialog);
                                               }
                                               return;
                                           }

                                           // The user name changed: only save it if nobody has taken it yet
                                           FirebaseDatabase.getInstance().getReference().child("userNames").
                                                   child(binding.userNameInput.getText().toString()).
                                                   addListenerForSingleValueEvent(new ValueEventListener() {
                                                       @Override
                                                       public void onCancelled(DatabaseError error) {

                                                       }

                                                       @Override
                                                       public void onDataChange(DataSnapshot nameSnapshot) {
                                                           // The name counts as free only when the check on the
                                                           // userNames entry fails. Then the same
                                                           // upload-or-save choice as above runs; otherwise the
                                                           // field shows the error and no dialog appears.
                                                           if (!nameSnapshot.exists()) {
                                                               progressDialog.show();
                                                               if (imageUri != null) {
                                                                   uploadImage(binding, snapshot, progressDialog);
                                                               } else {
                                                                   saveProfile(binding, snapshot, progressDialog);
                                                               }

                                                           } else {
                                                               binding.userNameInput.setError("This user name already exists");
                                                               binding.userNameInput.setFocusable(true);
                                                               binding.userNameInput.requestFocus();

                                                           }
                                                       }
                                                   });
                                       }
                                }
                                }




                            });

                        }
                    });
        }

    }
 /**
  * Registers the Cognito auth and S3 storage plugins, which must be added before configure is
  * called, and then configures Amplify from the application context. An AmplifyException is only
  * logged, and the click handler still goes on to the crop request.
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
   * Writes one child of the profile record without waiting for it to finish. A failure shows a
   * toast; success is silent because saveProfile shows its own success toast.
   */
  public void updateProfileField(String fieldName, String value) {
      FirebaseDatabase.getInstance().getReference().child("userprofile")
              .child(FirebaseAuth.getInstance().getUid())
              .child(fieldName)
              .setValue(value)
              .addOnCompleteListener(new OnCompleteListener() {
                  @Override
                  public void onComplete(Task task) {
                      if (!task.isSuccessful()) {
                          Toast.makeText(UpdateProfileActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                      }
                  }
              });

  }






    /**
     * Shows the dialog if the caller has not, switches it to the upload message and makes it
     * non-cancelable, so the screen stays blocked until saveProfile dismisses it. The key is
     * images/raw plus FirebaseAuth's h() plus the upper-cased extension, e.g. images/rawABC.JPG,
     * so the same user uploading the same file type always reuses one key.
     */
    public void uploadImage(UpdateProfileBinding binding, DataSnapshot snapshot,ProgressDialog progressDialog) {

        if (!progressDialog.isShowing()){
            progressDialog.show();

        }
        progressDialog.setMessage("Uploading image..");
        progressDialog.setCancelable(false);
        String fileName="raw"+FirebaseAuth.getInstance().getUid();
        try {
            InputStream exampleInputStream = this.getContentResolver().openInputStream(imageUri);
            String filePath = "images/" + fileName+"."+getFileExtension(imageUri).toUpperCase(Locale.ROOT);
            // The upload runs asynchronously. The success callback continues to saveImageUrl and
            // then saveProfile; the failure callback logs, closes the dialog and tells the user.
            Amplify.Storage.uploadInputStream(
                    filePath,
                    exampleInputStream,
                    // Amplify calls back on a worker thread; the rest of the save shows toasts
                    // and closes the screen, so it runs on the UI thread.
                    result -> runOnUiThread(() -> onUploadSuccess(filePath, binding, snapshot, progressDialog, result)),
                    storageError -> {
                        onUploadFailure(storageError);
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            Toast.makeText(UpdateProfileActivity.this, "Failed to upload image.", Toast.LENGTH_SHORT).show();
                        });
                    }
            );


        } catch (FileNotFoundException error) {
            // Handle the FileNotFoundException
            progressDialog.setTitle("Failed");
            // When the file cannot be opened, the dialog shows a failure message and becomes
            // cancelable so the user can close it; nothing is uploaded or saved.
            progressDialog.setMessage("Could not find file to open for input stream.");
            progressDialog.setCancelable(true);
            Log.e("MyAmplifyApp", "Could not find file to open for input stream.", error);
        }
        // Logged as soon as the upload request is made or the failure above is handled, not when
        // the upload finishes.
        Log.e("MyAmplifyApp", "Upload called");



    }
    /**
     * Repeats the name validation and then writes each field only when the snapshot holds no value
     * for it or its value differs from the input. No write is awaited, so the success toast,
     * dismiss and finish happen straight away, and a later failure only shows its own toast.
     */
    public void saveProfile(UpdateProfileBinding binding, DataSnapshot snapshot, ProgressDialog progressDialog) {
            if (AppUtils.validateNameFields(binding.userNameInput  ,binding.nameInput)) {
                if (snapshot.child("uname").getValue() != null) {
                    if (!String.valueOf(snapshot.child("uname").getValue()).equals(binding.nameInput.getText().toString()))
                        updateProfileField("uname", binding.nameInput.getText().toString());
                } else {
                    updateProfileField("uname", binding.nameInput.getText().toString());
                }
                if (snapshot.child("userName").getValue() != null) {
                    // A changed user name is written both to the profile and to userNames under
                    // the new name, with FirebaseAuth's h() as the value; that entry is what the
                    // uniqueness lookup in onCreate reads.
                    if (!String.valueOf(snapshot.child("userName").getValue()).equals(binding.userNameInput.getText().toString())) {
                        updateProfileField("userName", binding.userNameInput.getText().toString());
                        FirebaseDatabase.getInstance().getReference().child("userNames").
                                child(binding.userNameInput.getText().toString()).
                                setValue((FirebaseAuth.getInstance().getUid())).
                                addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        if (!task.isSuccessful()) {
                                            Toast.makeText(UpdateProfileActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });



                    }
                } else {

                    // With no stored userName, both the profile child and the userNames entry are
                    // written without a comparison.
                    updateProfileField("userName", binding.userNameInput.getText().toString());
                    FirebaseDatabase.getInstance().getReference().child("userNames").
                            child(binding.userNameInput.getText().toString()).
                            setValue((FirebaseAuth.getInstance().getUid())).
                            addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(UpdateProfileActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }

                // The bio is written only when it differs from bioSnapshot. When bioSnapshot is
                // null, the bio is written only if it is longer than three characters, e.g. "hey"
                // (3) is skipped and "hello" (5) is saved.
                if (bioSnapshot != null && bioSnapshot.getValue() !=null){

                    if (!String.valueOf(bioSnapshot.getValue()).equals(binding.bioInput.getText().toString())){
                        FirebaseDatabase.getInstance().getReference().child("userBio")
                                .child(FirebaseAuth.getInstance().getUid())
                                .setValue(binding.bioInput.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        if (!task.isSuccessful()) {
                                            Toast.makeText(UpdateProfileActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    }

                }else {
                    if (binding.bioInput.getText().length()>3) {
                        FirebaseDatabase.getInstance().getReference().child("userBio")
                                .child(FirebaseAuth.getInstance().getUid())
                                .setValue(binding.bioInput.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        if (!task.isSuccessful()) {
                                            Toast.makeText(UpdateProfileActivity.this, "Failed to update profile.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }


                }
                // Reached without waiting for any of the writes above, so the toast appears once
                // they have been issued.
                Toast.makeText(this, "Successfully updated profile.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                finish();
            }
                else {

                // Validation failed: the dialog is closed and the screen stays open so the fields
                // can be corrected.
                progressDialog.dismiss();
            }
    }

}
