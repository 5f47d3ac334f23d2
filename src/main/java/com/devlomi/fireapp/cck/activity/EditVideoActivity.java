/*
 * Loads a video's stored title, description and thumbnail from the Realtime Database into an edit
 * form, then saves whichever of the title or description the user changed. Text watchers keep
 * titleChanged and descChanged in step with the form, and they enable the update button only when
 * a field differs from what was loaded. Pressing the button runs updateVideo, which starts an
 * interstitial ad load and chains the title save and then the description save before
 * showUpdateResult and showSuccessDialog end the flow. The ad callback and the result path meet
 * through the shared interstitialAd and updateDialog fields, so an ad that loads after the save
 * has finished can still end the flow.
 */
package com.devlomi.fireapp.cck.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.StatusBarStyler;
import app.binding.VideoDetailsBinding;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class EditVideoActivity extends AppCompatActivity {
    VideoDetailsBinding binding;
    ProgressDialog loadingDialog;
    /**
     * Set by the title watcher when the title differs from the loaded one and is longer than three
     * characters; updateVideo reads it with descChanged to decide which saves to run.
     */
    boolean titleChanged;
    /**
     * Set by the description watcher whenever the text differs from the loaded description, with
     * no length rule.
     */
    boolean descChanged;

    /**
     * Holds a loaded interstitial until it is shown; every path that shows it sets it back to
     * null, so the same ad object is not shown twice.
     */
    AdManagerInterstitialAd interstitialAd = null;
    /**
     * Points at videos/<videoId>, built in onCreate from the intent extra; updateVideo builds its
     * own local reference from the snapshot key instead.
     */
    DatabaseReference videoReference;

    /**
     * Receives the progress dialog only after a save succeeds; loadInterstitial checks it to know
     * whether the update is already done when an ad arrives, and onDestroy clears it.
     */
    ProgressDialog updateDialog;
    String tag = "EditVideoActivity";

    /**
     * Starts the ad fetch first so the ad can load while the saves run, then shows a
     * non-cancelable progress dialog and starts the save chain. When both flags are set, only
     * updateTitle is called here; it calls updateDescription itself after the title save succeeds,
     * so the two saves run one after the other and the same dialog is passed to whichever runs
     * last.
     */
    private void updateVideo(String videoId) {
       fetchInterstitialId();
        ProgressDialog  alertDialog1 = new ProgressDialog(EditVideoActivity.this);
        alertDialog1.setCancelable(false);
        alertDialog1.setMessage("Updating...");
        alertDialog1.show();
        // This local shadows the field; both point at the same videos/<videoId> node.
        DatabaseReference videoReference =
                FirebaseDatabase.getInstance().getReference().child("videos").child(videoId);

        if (titleChanged){
            updateTitle(videoReference,alertDialog1);
        }else if (descChanged){
            updateDescription(videoReference,alertDialog1);
        }

    }

    /**
     * Finishes a successful update. With an ad unit id other than "0", it waits 8000 ms so the
     * interstitial has time to load, then dismisses the progress dialog, shows the toast and
     * success dialog, and shows the ad if one arrived in time. With the id "0" or no id, ads are
     * off and it finishes at once.
     */
    private void showUpdateResult(){
        if (AppUtils.fcmToken != null && !AppUtils.fcmToken.equals("0")) {
            // An already loaded ad finishes at once; otherwise wait for it before finishing
            if (interstitialAd != null) {
                finishUpdate();
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception thrown while finishing in the delayed runnable is caught and
                    // ignored.
                    try {
                        if (updateDialog == null) return;
                        finishUpdate();

                    }catch (Exception e){
                    }

                }
            }, 8000);

        }
        // No ad unit id known (none configured, or its read has not answered yet) finishes at
        // once as well, or nothing would ever close the non-cancelable dialog.
        if (AppUtils.fcmToken == null || AppUtils.fcmToken.equals("0")) {
            updateDialog.dismiss();
            updateDialog = null;
            Toast.makeText(EditVideoActivity.this, "Video is successfully updated!", Toast.LENGTH_SHORT).show();
            showSuccessDialog();
        }

    }

    /**
     * Ends the update flow once: dismisses the progress dialog, shows the toast and success dialog,
     * then the interstitial if one has loaded.
     */
    private void finishUpdate() {
        updateDialog.dismiss();
        updateDialog = null;
        Toast.makeText(EditVideoActivity.this, "Video is successfully updated!", Toast.LENGTH_SHORT).show();
        showSuccessDialog();
        if (interstitialAd != null) {
            interstitialAd.show(EditVideoActivity.this);
            interstitialAd = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing this stops a late onAdLoaded callback from dismissing the dialog and opening
        // the success dialog after the activity is destroyed.
        updateDialog = null;
        super.onDestroy();
    }

    /**
     * Pads the view on all four sides by the inset values taken from the insets object and returns
     * the same insets object; onCreate installs it on the root view because edge-to-edge drawing
     * is enabled.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        view.setPadding(
                bars.left,
                bars.top,
                bars.right,
                bars.bottom
        );

        return insets;
    }

    /**
     * Requests an Ad Manager interstitial, using the given string as the ad unit id. If the update
     * has already finished (updateDialog is set), a loaded ad ends the flow at once: dismiss,
     * toast, success dialog, then the ad. Otherwise the ad is only stored, for showUpdateResult's
     * timer or the success dialog's button.
     */
    private void loadInterstitial(String purchaseReportID) {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        com.google.android.gms.ads.admanager.AdManagerInterstitialAd.load(
                EditVideoActivity.this,
                purchaseReportID,
                adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd1) {
                        interstitialAd = interstitialAd1;
                        if (updateDialog != null) {
                            finishUpdate();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves no ad, so the 8000 ms timer in showUpdateResult
                        // finishes without one.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Decides whether to load an interstitial, and with which unit id. It skips entirely when
     * AppUtils.lastPollTime is non-zero and more milliseconds than that have passed since
     * AppUtils.lastSyncTime; for example, pollTime 60000 and a sync 90000 ms ago gives 90000 >
     * 60000, so no ad loads. A cached id in AppUtils.fcmToken is used directly, and "0" means no
     * ad; with no cached id, it reads AdsSettings/AdsMob/editVideoInterstitialId and caches the
     * result.
     */
    private void fetchInterstitialId() {
        long pollTime = AppUtils.lastPollTime;
        if (pollTime != 0 && (System.currentTimeMillis() - AppUtils.lastSyncTime) > pollTime) return;
        if (AppUtils.fcmToken!=null) {
            if (!AppUtils.fcmToken.equals("0"))
                loadInterstitial(AppUtils.fcmToken);
        } else {
            FirebaseDatabase.getInstance().getReference().child("AdsSettings").child("AdsMob").child("editVideoInterstitialId").addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // String concatenation turns the returned object into text, so a
                                // numeric 0 becomes "0" and disables ads, and a null becomes
                                // "null".
                                AppUtils.fcmToken = dataSnapshot.getValue() + "";
                                if (!AppUtils.fcmToken.equals("0"))
                                    loadInterstitial(AppUtils.fcmToken);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Shows the final confirmation. The click listener attached with the "ok" label shows a
     * pending interstitial instead of closing; only when no ad is pending does it dismiss the
     * dialog and finish the activity.
     */
    private void showSuccessDialog(){
        new AlertDialog.Builder(this).setTitle("Successful")
                .setMessage("Your video is updated successfully")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (interstitialAd != null) {
                            interstitialAd.show(EditVideoActivity.this);
                            interstitialAd = null;
                        }else {
                            dialogInterface.dismiss();
                            finish();
                        }
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Passes the description text to the desc child and reacts to the resulting Task. On success,
     * it hands the progress dialog to updateDialog and runs showUpdateResult; on failure, it shows
     * a toast and dismisses the dialog. This is always the last step when descChanged is set.
     */
    private void  updateDescription(DatabaseReference videoReference,ProgressDialog alertDialog1){
        videoReference.child("desc").setValue(binding.descInput.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()){
                            updateDialog = alertDialog1;
                            showUpdateResult();
                        }else {
                            Toast.makeText(EditVideoActivity.this, "Failed, to update Video", Toast.LENGTH_SHORT).show();
                            alertDialog1.dismiss();
                        }
                    }
                });
    }
    /**
     * Same pattern for the title, stored under the child key "tittle" as spelled here and in
     * onCreate's read; renaming only one side would break loading or saving. On success, it
     * continues to updateDescription when descChanged is set, passing the same dialog along;
     * otherwise it finishes through showUpdateResult.
     */
    private void updateTitle(DatabaseReference videoReference,ProgressDialog alertDialog1){
        videoReference.child("tittle").setValue(binding.titleInput.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()){
                            if (descChanged){
                                updateDescription(videoReference,alertDialog1);
                            }else {
                                updateDialog = alertDialog1;
                                showUpdateResult();
                            }
                        }else {
                            alertDialog1.dismiss();
                            Toast.makeText(EditVideoActivity.this, "Failed, to update Video", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sets up the edge-to-edge layout and hides the picker and upload views so only the thumbnail
     * and text fields show, then reads the video's data. The update button starts unclickable in
     * the disabled color, and only the watchers added after loading can enable it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = VideoDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> applyWindowInsets(v, insets));
        new StatusBarStyler(this,true);
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this,R.color.white));
        getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this,R.color.white));
        binding.videoPickerView.setVisibility(View.GONE);
        binding.uploadOptionsView.setVisibility(View.GONE);
        binding.thumbnailView.setVisibility(View.VISIBLE);

        String videoId = getIntent().getStringExtra("videoId");
        binding.updateButton.setText("UPDATE");



        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();

        binding.updateButton.setTextColor(Color.parseColor("#8A8787"));
        binding.updateButton.setClickable(false);

        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If the auth check returns null or no videoId extra was passed, nothing is loaded and no
        // listeners are attached, so the form stays empty and the button stays disabled.
        if (FirebaseAuth.getInstance().getCurrentUser() == null || videoId==null) {
            Toast.makeText(this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            return;
        }


        videoReference  = FirebaseDatabase.getInstance().getReference().child("videos").child(videoId);

            Log.e(tag, "VideoId: " + videoId);
            videoReference.addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Dismissing first closes the loading dialog on every outcome of this
                            // callback.
                            loadingDialog.dismiss();
                            Log.e(tag, "onDataChange snapshot: " + dataSnapshot.toString());
                            if (dataSnapshot.exists()) {
                                String tittle = "";
                                String desc= "";

                                // If reading the title fails, the nested tries skip everything
                                // else and both baselines stay "". If a later step fails, the
                                // title baseline is kept but the inputs may stay unfilled.
                                try {
                                    tittle = dataSnapshot.child("tittle").getValue(String.class);

                                    try {
                                        desc = dataSnapshot.child("desc").getValue(String.class);

                                        String thumbnail_url = dataSnapshot.child("thumbnail").getValue(String.class);

                                        Log.e(tag, "onDataChange tittle: " + tittle + " desc: " + desc
                                                + " thumbnail: " + thumbnail_url);

                                        Glide.with(EditVideoActivity.this).load(thumbnail_url)
                                                .into(binding.thumbnailView);

                                        // The inputs are filled before the watchers are added, so
                                        // this initial setText does not count as a user change.
                                        binding.titleInput.setText(tittle);
                                        binding.descInput.setText(desc);
                                    }catch (Exception e){

                                    }

                                } catch (Exception ex) {
                                }

                                // Copies into effectively final locals because the anonymous
                                // watchers cannot capture tittle and desc, which are reassigned
                                // above; these copies are the baseline each keystroke is compared
                                // to.
                                String finalTittle = tittle;
                                binding.titleInput.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Enables the button only when the title differs from the
                                        // loaded one and has more than three characters; for
                                        // example, with "Cats" loaded, typing "Dogs!" (5) enables
                                        // it and "Dog" (3) does not. Otherwise the button is
                                        // disabled only if the description is also unchanged, so
                                        // this watcher never cancels a description change that is
                                        // still pending.
                                        if (!binding.titleInput.getText().toString().equals(finalTittle) && binding.titleInput.getText().length()>3) {
                                            binding.updateButton.setClickable(true);
                                            binding.updateButton.setTextColor(Color.parseColor("#FF03DAC5"));
                                            titleChanged  = true;
                                        }else if (!descChanged){
                                            binding.updateButton.setClickable(false);
                                            binding.updateButton.setTextColor(Color.parseColor("#8A8787"));
                                            titleChanged = false;
                                        }else {
                                            titleChanged = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                String finalDesc = desc;
                                binding.descInput.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Any difference from the loaded description counts, with
                                        // no length rule; the else branches mirror the title
                                        // watcher, so a pending title change keeps the button
                                        // enabled.
                                        if (!binding.descInput.getText().toString().equals(finalDesc)) {
                                            binding.updateButton.setClickable(true);
                                            binding.updateButton.setTextColor(Color.parseColor("#FF03DAC5"));
                                            descChanged=true;
                                        }else if (!titleChanged){
                                            binding.updateButton.setClickable(false);
                                            binding.updateButton.setTextColor(Color.parseColor("#8A8787"));
                                            descChanged=false;
                                        }else {
                                            descChanged = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                binding.updateButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Re-checks the three-character title rule because a
                                        // pending description change can keep the button clickable
                                        // while the title is too short. The snapshot key is the
                                        // videoId the reference was built from, so updateVideo
                                        // saves to the same node.
                                        if (descChanged || titleChanged) {
                                            if (binding.titleInput.getText().length()>3) {
                                                updateVideo(dataSnapshot.getKey());
                                            }else {
                                                // An empty title and a short one get different error
                                                // messages on the field.
                                                if (binding.titleInput.getText().length() == 0)
                                                    binding.titleInput.setError("Tittle is must needed.");
                                                else
                                                    binding.titleInput.setError("Tittle is too short.");
                                                binding.titleInput.requestFocus();
                                            }
                                        }else {
                                            Toast.makeText(EditVideoActivity.this, "No changes were made.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Shows the database error as a toast and closes the loading dialog;
                            // the update button stays disabled.
                            Toast.makeText(EditVideoActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    });




    }

}
