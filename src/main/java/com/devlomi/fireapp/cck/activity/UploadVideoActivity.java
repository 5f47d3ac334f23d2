/*
 * Lets a user pick a video from the device, preview it, fill in a title and categories, and
 * publish it. onCreate opens the system picker straight away; the pick result fills
 * selectedVideoUri, fileSizeMb and durationSeconds, which the upload button checks before calling
 * startUpload. startUpload copies the video into the cache directory and sends it through Amplify
 * Storage. On success, saveUploadRecord writes a PENDING record under "uploads", then a full
 * record under "uploadRequests", then optional affiliation data. Categories come from the
 * "Categories" database node, and the adapter's taps keep selectedCategories in step for
 * validateInput and the saved record.
 */
package com.devlomi.fireapp.cck.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.options.StorageUploadFileOptions;
import com.amplifyframework.storage.result.StorageUploadFileResult;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.AppConstants;
import com.devlomi.fireapp.comments.StatusBarStyler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.binding.UploadVideoBinding;
import holder.CategoryHolder;
import app.video2.RandomStrings;
import app.video2.SelectableOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UploadVideoActivity extends AppCompatActivity {
 UploadVideoBinding binding;
    Uri selectedVideoUri;
    /**
     * Whole megabytes, truncated by integer division when a video is picked, and 0 until then;
     * 5,500,000 bytes gives 5371 KB and then 5 MB.
     */
    long fileSizeMb =0;
    /**
     * Set only in onPrepared, as truncated seconds, so it stays 0 until the picked video has been
     * prepared by the player.
     */
    long durationSeconds = 0;
    /**
     * Reassigned during saveUploadRecord: first to the "uploads" child for userId, then to
     * "uploadRequests", which is the node the affiliation write nests under.
     */
    DatabaseReference uploadsRef;

    private ArrayList<SelectableOption> categoryItems;
    private RecyclerView.Adapter adapter;
    /**
     * Ids of the currently selected categories; created empty in loadCategories, and only index 0
     * is written to the upload record.
     */
    private ArrayList<String> selectedCategories;
    /**
     * selectedIndex and selectedHolder remember the single selected card while maxSelections is 1,
     * so the next tap on another card can switch the selection over.
     */
    private int selectedIndex;
    /**
     * Default limit, replaced only by a positive "limit" value read from the database.
     */
    private int maxSelections = 1;
    private CategoryHolder selectedHolder = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = UploadVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Edge-to-edge drawing puts content under the system bars, so the root view is padded with
        // the Insets taken from the callback to keep controls clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );
            return insets;
        });
        new StatusBarStyler(this, true);
        getWindow().setStatusBarColor(
                ContextCompat.getColor(this, R.color.color_primary_dark)
        );
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(this, R.color.color_primary_dark)
        );

        // Amplify must be configured before startUpload uses Amplify.Storage, and loadCategories
        // creates selectedCategories, which validateInput dereferences on every upload click.
        initAmplify();
        loadCategories();

        binding.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: duration, size, title and category, affiliate image, and
                // then the presence of a video. Only when all pass does startUpload run.
                if (durationSeconds>59){
                    Toast.makeText(UploadVideoActivity.this, "The video must be less than a minute.", Toast.LENGTH_LONG).show();
                }else if (fileSizeMb>600) {
                    Toast.makeText(UploadVideoActivity.this, "This file is too large", Toast.LENGTH_LONG).show();
                } else if (validateInput()) {
                    // A typed affiliate link is saved together with AppConstants.defaultValue as
                    // its image, so that value must be non-empty before the upload can start.
                    if (binding.affiliateInput.getText().length()>0 && AppConstants.defaultValue.isEmpty()){
                        Toast.makeText(UploadVideoActivity.this, "Affiliation Image is not loaded!", Toast.LENGTH_SHORT).show();
                    }else if (selectedVideoUri != null) {
                        startUpload();
                    }  else {
                        Toast.makeText(UploadVideoActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // One Handler serves both branches and hides the play icon 1000 ms after each tap.
        Handler handler = new Handler();
        binding.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (binding.videoView.isPlaying()) {
                    binding.videoView.pause();
                    binding.playIcon.setImageResource(R.drawable.ic_video_pause);
                    binding.playIcon.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binding.playIcon.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    binding.videoView.start();
                    binding.playIcon.setImageResource(R.drawable.ic_video_start);
                    binding.playIcon.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binding.playIcon.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
        });


        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_PICK);

        // The launcher is registered inside onCreate, as the activity result API requires before
        // the activity starts, and it is launched directly from the returned object.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object o) {
                handleResult((ActivityResult) o);
            }

            public void handleResult(ActivityResult result) {
                // Only when this value equals RESULT_OK is the returned intent read; otherwise the
                // earlier selection state is left unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent originalIntent = result.getData();
                    if (originalIntent != null) {
                        selectedVideoUri = originalIntent.getData();
                        try {

                            // The asset file descriptor gives the content length in bytes without
                            // reading the stream.
                            long size = getApplicationContext().getContentResolver().openAssetFileDescriptor(selectedVideoUri, "r").getLength();
                             long fileInKB = size/1024;
                             // Integer division truncates at each step: 157,286,400 bytes gives
                             // 153,600 KB and 150 MB, which is rejected below, while 104,857,599
                             // bytes gives 99 MB and is accepted.
                             long fileInMB = fileInKB/1024;

                            Log.e("fileSize", "file size is: "+size+"" +" file size in kb: "+fileInKB+" file size in mb: "+fileInMB);
                            fileSizeMb = fileInMB;

                            // A rejected file clears selectedVideoUri and returns before the
                            // preview is set up, so the video view shows nothing new.
                            if (fileSizeMb>100){
                                Toast.makeText(UploadVideoActivity.this, "This file is too large", Toast.LENGTH_LONG).show();
                                selectedVideoUri = null;
                                return;
                            }
                        } catch (FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                        Log.e("result", "dta input found");
                        // The preview plays the same content as selectedVideoUri, passed in its
                        // string form.
                        binding.videoView.setVideoPath(originalIntent.getDataString());
                        binding.videoView.setVisibility(View.VISIBLE);

                        // Runs once the media is ready: it loops the preview and records the
                        // duration that the upload button checks.
                        binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(@NonNull MediaPlayer mediaPlayer) {
                               mediaPlayer.setLooping(true);
                               binding.videoView.start();

                               long duration =  mediaPlayer.getDuration();
                               // toSeconds truncates, so 59,999 ms gives 59 s and is accepted,
                               // while 60,000 ms gives 60 s and is rejected.
                               long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                               durationSeconds = seconds;
                                Log.e("video", "video duration is: "+seconds+" video extension is: "+ getFileExtension(originalIntent.getData()));

                                // Clearing selectedVideoUri and stopping playback leave
                                // durationSeconds above 59, so the upload button keeps refusing
                                // until another video is picked.
                                if (seconds>59){
                                    Toast.makeText(UploadVideoActivity.this, "The video must be less than a minute.", Toast.LENGTH_LONG).show();
                                    selectedVideoUri = null;
                                    binding.videoView.setVideoPath(null);
                                    binding.videoView.stopPlayback();
                                }
                            }
                        });
                        binding.videoView.start();
                    }
                }
            }
        }).launch(intent);

    }
    /**
     * Maps the content resolver's MIME type for the uri to a file extension through MimeTypeMap;
     * the result becomes the suffix of the upload file name.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        return MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(contentResolver.getType(uri));
    }

    /**
     * The progress dialog cannot be dismissed by the user while the upload runs; only the failure
     * path makes it cancelable.
     */
    private void startUpload() {


        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Uploading Video");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 1. Copy the selected video to a temporary file
        String fileName = "upload_" + System.currentTimeMillis() + "." + getFileExtension(selectedVideoUri);
        // The name has the form upload_<millis>.<extension>, and the same string serves as the
        // storage key and as the fileName field in the database record.
        File file = new File(getCacheDir(), fileName);

        // try-with-resources closes both streams; the loop copies 8 KB chunks until read returns
        // -1 at end of stream.
        try (InputStream inputStream = getContentResolver().openInputStream(selectedVideoUri);
             java.io.FileOutputStream outputStream = new java.io.FileOutputStream(file)) {

            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

        } catch (IOException e) {
            // A failed copy logs the error and returns without starting the upload.
            Log.e("MyAmplifyApp", "File creation failed", e);
            progressDialog.dismiss();
            Toast.makeText(UploadVideoActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }

        // 2. Upload file to S3 bucket
        Amplify.Storage.uploadFile(
                fileName,
                file,
                StorageUploadFileOptions.defaultInstance(),
                progress -> {
                    // The fraction runs from 0 to 1, and the cast truncates it, so 0.437 becomes
                    // 43 percent.
                    int percent = (int) ((progress.getFractionCompleted() * 100));
                    // Dialog updates are posted through runOnUiThread so the view is only touched
                    // on the UI thread.
                    runOnUiThread(() -> progressDialog.setProgress(percent));
                },

                success -> {

                    runOnUiThread(() -> onUploadSuccess(fileName,progressDialog,success));
                },
                error -> {

                    // The dialog stays open on failure, shows the error message and becomes
                    // cancelable so the user can close it.
                    runOnUiThread(() -> {
                        Log.e("MyAmplifyApp", "Upload failed", error);
                        progressDialog.setTitle("Failed");
                        progressDialog.setMessage("Error: " + error.getMessage());
                        progressDialog.setCancelable(true);
                        Log.e("Upload", "Upload failed", error);
                    });
                }
        );
    }

    private void onUploadSuccess(String fileName,ProgressDialog progressDialog, StorageUploadFileResult result) {
        // Database records are written only after the storage upload succeeds, so a record never
        // points to a file that failed to upload.
        saveUploadRecord(fileName,progressDialog);
        Log.i("Upload", "Upload succeeded: " + result.getKey());
    }

    private void saveUploadRecord(String fileName,ProgressDialog progressDialog) {
        // userId keys the "uploads" record and is stored as creatorId; when it is null nothing is
        // written.
        String userId = FirebaseAuth.getInstance().getUid();
        if (userId == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        uploadsRef = FirebaseDatabase.getInstance().getReference().child("uploads").child(userId);

        // The dialog is dismissed before the database writes start, so their outcome is reported
        // only through toasts.
        progressDialog.dismiss();

        Map<String, Object> userData = new ArrayMap<>();
        // The first write holds only status PENDING under uploads/userId/oId.
        userData.put("status","PENDING");

        // oId is the current millis, an underscore and RandomStrings.randomString(5); the same key
        // is used under both "uploads" and "uploadRequests".
        String oId = String.valueOf(System.currentTimeMillis())+"_"+RandomStrings.randomString(5) ;
        // Each write is chained through its completion listener, so the "uploadRequests" record is
        // attempted only after the "uploads" record succeeds.
        uploadsRef.child(oId).setValue(userData).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if((task).isSuccessful()){

                    // The url is built by appending fileName to a fixed prefix and is stored as
                    // both thumbnail and url.
                    String url = "https://cdn.example/public/"+fileName;
                    // userData is the same map as in the first write, so the request record also
                    // carries status PENDING along with these fields.
                    userData.put("tittle", binding.titleInput.getText().toString());
                    userData.put("desc", binding.descriptionInput.getText().toString());
                    userData.put("creatorId", userId);
                    userData.put("fileName",fileName);
                    userData.put("thumbnail",url);
                   userData.put("url",url);
                   // validateInput has already ensured at least one category, so index 0 exists.
                   userData.put("category",selectedCategories.get(0));

                    // After this reassignment, uploadsRef.child(oId) below refers to the request
                    // record, not the user's "uploads" record.
                    uploadsRef = FirebaseDatabase.getInstance().getReference().child("uploadRequests");

                    uploadsRef.child(oId).setValue(userData).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()){
                                // With a link typed, the activity finishes only after the third
                                // write succeeds; without one, it finishes right after the request
                                // record.
                                if (binding.affiliateInput.getText().length()>0){
                                    Map<String,String> affiliationData = new ArrayMap<>();
                                    affiliationData.put("affiliateLink", binding.affiliateInput.getText().toString());
                                    affiliationData.put("affiliateImg", AppConstants.defaultValue);
                                    uploadsRef.child(oId).child("affiliation").setValue(affiliationData).addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {
                                            if (task.isSuccessful()){
                                                Toast.makeText(UploadVideoActivity.this, "Video is Uploaded Successfully", Toast.LENGTH_LONG).show();
                                                finish();
                                            }else{
                                                Toast.makeText(UploadVideoActivity.this, "Affiliation failed!", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }else{
                                    Toast.makeText(UploadVideoActivity.this, "Video is Uploaded Successfully", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }else {
                                Toast.makeText(UploadVideoActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(UploadVideoActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    Toast.makeText(UploadVideoActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(UploadVideoActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when the title has at least 4 characters and a category is selected. "Cat"
     * is 3 long and gets the too-short error, while an empty title gets the enter-title error;
     * both fall through to the final false.
     */
    private boolean validateInput(){
        if (binding.titleInput.getText().length()<4){
            if (binding.titleInput.getText().length()==0){
                binding.titleInput.setError("Please enter video tittle here");
            }else {
                binding.titleInput.setError("The tittle is too short");
            }
            binding.titleInput.requestFocus();
        }
       else if (selectedCategories.isEmpty()){
            // The Snackbar is anchored to the content root because no specific view is tied to the
            // category error.
            Snackbar.make(findViewById(android.R.id.content), "Kindly select a category", Snackbar.LENGTH_SHORT).show();
           return false;
        }
        else {
           return true;
        }
        return false;
    }

    /**
     * Adds the Cognito auth and S3 storage plugins, then configures Amplify. Any AmplifyException
     * is logged and swallowed, so the screen still opens even if storage is not ready.
     */
    public void initAmplify(){
        try {
            Amplify.addPlugin(new com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin());
            Amplify.addPlugin(new com.amplifyframework.storage.s3.AWSS3StoragePlugin());
            Amplify.configure(getApplicationContext());

            Log.i("MyAmplifyApp", "Initialized Amplify");
        } catch (AmplifyException error) {
            Log.e("MyAmplifyApp", "Could not initialize Amplify", error);
        }
    }


    /**
     * Builds an adapter over categoryItems, so it must run after that list is filled; it is
     * recreated on every data load.
     */
    public void setupAdapter() {
        adapter = new RecyclerView.Adapter() {

            @Override
            public CategoryHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
                View view = LayoutInflater.from(UploadVideoActivity.this)
                        .inflate(R.layout.item_category_card, parent, false);
                return new CategoryHolder(view);
            }

            public void bindItem(CategoryHolder holder, int position) {
                SelectableOption item = categoryItems.get(position);
                // The card label shows the item's id, which is also the value saved as the
                // category.
                holder.labelView.setText(item.getId());
                // A recycled card takes its icon and colour from this item's flag, and the card of
                // the selected item is the one that the next single-mode tap deselects.
                holder.iconView.setImageResource(item.isSelected() ? R.drawable.ic_category_check : R.drawable.ic_category_default);
                holder.cardView.setCardBackgroundColor(getColor(item.isSelected() ? R.color.color_primary : R.color.color_surface));
                if (item.isSelected()) selectedHolder = holder;

                // Tapping a selected card deselects it; below the limit, a tap selects. In single
                // mode at the limit, the remembered card is deselected first, so with A selected a
                // tap on B moves selectedCategories from [A] to [] to [B]. In multi mode at the
                // limit, a toast refuses the tap.
                holder.cardView.setOnClickListener(view -> {
                    if (item.isSelected()) {
                        toggleSelection(holder.iconView, holder.cardView, item);
                    } else if (selectedCategories.size() < maxSelections) {
                        toggleSelection(holder.iconView, holder.cardView, item);
                        if (maxSelections == 1) {
                            selectedHolder = holder;
                            selectedIndex = position;
                        }
                    } else if (maxSelections == 1 ) {
                        // selectedHolder is null until a first single-mode selection is made, so
                        // the guard skips deselecting when nothing is remembered.
                        if (selectedHolder!= null && selectedHolder.iconView!= null && selectedHolder.cardView != null) {
                            toggleSelection(selectedHolder.iconView, selectedHolder.cardView, categoryItems.get(selectedIndex));
                        }
                        toggleSelection(holder.iconView, holder.cardView, item);
                        if (maxSelections == 1 ) {
                            selectedHolder = holder;
                            selectedIndex = position;
                        }
                    }else {
                        // Maximum limit reached
                        Toast.makeText(UploadVideoActivity.this, "You can only select (" + maxSelections + ") categories.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((CategoryHolder) holder, position);
            }

            // Flips the item flag, icon, card colour and list membership together so they never
            // disagree, then refreshes the count; the id is removed by value.
            public void toggleSelection(ImageView iconImageView, CardView cardView, SelectableOption item) {
                if (!item.isSelected()) {
                    iconImageView.setImageResource(R.drawable.ic_category_check);
                    cardView.setCardBackgroundColor(getColor(R.color.color_primary));
                    item.setSelected(true);
                    selectedCategories.add(item.getId());
                } else {
                    iconImageView.setImageResource(R.drawable.ic_category_default);
                    cardView.setCardBackgroundColor(getColor(R.color.color_surface));
                    item.setSelected(false);
                    selectedCategories.remove(item.getId());
                }
                updateCountLabel();
            }

            @Override
            public int getItemCount() {
                // One card for each loaded category option.
                return categoryItems.toArray().length;
            }
        };
    }
    private void updateCountLabel() {
        // Shows selected over limit, for example "1/3" when one of three allowed categories is
        // chosen.
        binding.countLabel.setText(selectedCategories.size()+"/"+maxSelections);
    }
    public void loadCategories(){
        // Reset before the asynchronous load, so validateInput sees an empty list rather than null
        // until categories arrive.
        selectedCategories = new ArrayList<>();

        // Reads the "Categories" node, which is expected to hold an integer "limit" and a "list"
        // of children whose keys become option ids.
        FirebaseDatabase.getInstance().getReference().child("Categories").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    try {
                        // A missing "limit" yields null, and unboxing it throws, which the catch
                        // absorbs. A value of 3 sets maxSelections to 3, while 0 or a negative
                        // value keeps the previous limit.
                        int limitDbValue = snapshot.child("limit").getValue(Integer.class);
                        if (limitDbValue > 0) {
                            maxSelections = limitDbValue;
                        }
                    } catch (Exception ignore) {
                        // If not present or invalid, keep the default limit
                    }
                    if (categoryItems != null) {
                        categoryItems.clear();
                    }
                    categoryItems = new ArrayList<>();
                    for (DataSnapshot itemSnap : snapshot.child("list").getChildren()) {

                        String idStr  = itemSnap.getKey();

                        // Appending "" turns whatever itemSnap.h() returns into a String, null
                        // included.
                        String name = itemSnap.getValue() + "";
                        Log.e("UploadActivity", "name: " + idStr);
                        SelectableOption selectable = new SelectableOption(idStr, name, false);
                        categoryItems.add(selectable);
                    }
                    // The adapter is rebuilt and attached each time data arrives, laid out as a
                    // two-row staggered grid that scrolls horizontally.
                    setupAdapter();
                    binding.categoriesList.setAdapter(adapter);
                    GridLayoutManager layoutManager = new GridLayoutManager(UploadVideoActivity.this, 2, GridLayoutManager.HORIZONTAL, false);
                    StaggeredGridLayoutManager sm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
                    binding.categoriesList.setLayoutManager(sm);
                    binding.categoriesList.setHasFixedSize(true);
                    // Shows the starting count, for example "0/1", for the fresh list.
                    updateCountLabel();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }
}
