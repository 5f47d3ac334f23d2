/*
 * Shows the signed-in user's upload count and the total views and likes across the uploads whose
 * status is VERIFIED. It reads "uploads/<id>" from the realtime database, then queries
 * "views/<key>" and "likes/videos/<key>" for each verified upload. Each of those callbacks adds
 * its child count to a running total held in the activity and redraws that total. A count's
 * progress indicator is hidden only when a callback for it succeeds.
 */
package com.devlomi.fireapp.cck.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.StatusBarStyler;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.binding.ViewStatsActivityBinding;

public class ViewStatsActivity extends AppCompatActivity {
    ViewStatsActivityBinding binding;
    /**
     * Running totals shared by all per-upload callbacks; this class only ever adds to them and
     * never resets them.
     */
    long totalViews=0,totalLikes=0;
    String tag="STATS";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ViewStatsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), ViewStatsActivity::applyWindowInsets);
        new StatusBarStyler(this,true);
        getWindow().setStatusBarColor(
                ContextCompat.getColor(this,R.color.white));
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(this,R.color.white));

        // This button only shows a toast for now.
        binding.featureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ViewStatsActivity.this,"Feature is coming soon!",Toast.LENGTH_SHORT).show();
            }
        });
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Nothing is queried when h() returns null, so the counts are never filled in.
        if(FirebaseAuth.getInstance().getUid()!=null){
            FirebaseDatabase.getInstance().getReference().child("uploads").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The upload count includes every child under the user's uploads node,
                    // whatever its status.
                    binding.uploadsCount.setText(AppUtils.formatCompactCount(snapshot.getChildrenCount()));
                    binding.uploadsProgress.setVisibility(View.GONE);
                    binding.uploadsCount.setVisibility(View.VISIBLE);
                    // Only verified uploads count towards the view and like totals
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        String status = dataSnapshot.child("status").getValue(String.class);
                        // Concatenating with an empty string turns whatever h() returns into text
                        // for the database path.
                        String key =""+dataSnapshot.child("key").getValue();
                        // A missing status fails this check, so that upload adds nothing to the
                        // views or likes totals.
                        if(status!=null&&status.equals("VERIFIED")){
                            FirebaseDatabase.getInstance().getReference().child("views").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // Each upload's child count is added only when c() is true.
                                    // For example, verified uploads with 3 and 5 view children
                                    // give a display of 3 and then 8, in whichever order the
                                    // callbacks arrive.
                                    if(snapshot.exists()){
                                        long count = snapshot.getChildrenCount();
                                        totalViews+=count;
                                        // Until every callback has arrived, the text shows a
                                        // partial sum. If no verified upload qualifies,
                                        // viewsProgress stays visible.
                                        binding.viewsCount.setText(AppUtils.formatCompactCount(totalViews));
                                        binding.viewsProgress.setVisibility(View.GONE);
                                        binding.viewsCount.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    binding.viewsProgress.setVisibility(View.GONE);
                                    Toast.makeText(ViewStatsActivity.this,"Could not load views",Toast.LENGTH_SHORT).show();

                                }
                            });


                            // Likes are counted the same way as views, from the children of
                            // "likes/videos/<key>".
                            FirebaseDatabase.getInstance().getReference().child("likes").child("videos").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if(snapshot.exists()){
                                        long count = snapshot.getChildrenCount();
                                        totalLikes+=count;
                                        binding.likesCount.setText(AppUtils.formatCompactCount(totalLikes));
                                        binding.likesProgress.setVisibility(View.GONE);
                                        binding.likesCount.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    binding.likesProgress.setVisibility(View.GONE);
                                    Toast.makeText(ViewStatsActivity.this,"Could not load likes",Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    binding.uploadsProgress.setVisibility(View.GONE);
                    binding.viewsProgress.setVisibility(View.GONE);
                    binding.likesProgress.setVisibility(View.GONE);
                    Toast.makeText(ViewStatsActivity.this,"Could not load stats",Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
