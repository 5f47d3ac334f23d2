/*
 * Shows a two-tab pager of a user's followers and following, titled with the name extra, and
 * places a banner ad in the content frame when an ad unit id is available. onCreate builds the
 * pager from ProfileTabsAdapter, optionally jumps to the second tab, and ends with fetchBannerId.
 * fetchBannerId either uses the id cached in AppUtils.appVersion or reads it once from the
 * database, then calls showBannerAd.
 */
package com.devlomi.fireapp.cck.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.StatusBarStyler;
import app.binding.TabbedPagerBinding;
import app.video.ProfileTabsAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FollowingFollowers extends AppCompatActivity {
    /**
     * Tab labels indexed by pager position: 0 gives "Followers" and 1 gives "Following"; a
     * position above 1 would throw ArrayIndexOutOfBoundsException.
     */
    private final String[] tabTitles = new String[]{"Followers", "Following"};
    ProfileTabsAdapter adapter;
    TabbedPagerBinding binding;

    /**
     * Static forwarder used from the database callback; it only calls showBannerAd on the given
     * activity.
     */
    static void showBannerAdFrom(FollowingFollowers followingFollowers) {
        followingFollowers.showBannerAd();
    }

    /**
     * Skips entirely when AppUtils.lastPollTime is non-zero and more milliseconds than that have
     * passed since AppUtils.lastSyncTime. A cached id of "0" means no banner. With no cached id,
     * it reads AdsSettings/AdsMob/followersBannerId, caches the value as text, and shows the
     * banner unless the value is "0".
     */
    private void fetchBannerId(){
        long pollTime = AppUtils.lastPollTime;
        if (pollTime != 0 && (System.currentTimeMillis() - AppUtils.lastSyncTime) > pollTime) return;
        if (AppUtils.appVersion!=null) {
            if (!AppUtils.appVersion.equals("0"))
                showBannerAd();
        }else {
            FirebaseDatabase.getInstance().getReference().child("AdsSettings").child("AdsMob").child("followersBannerId").addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                AppUtils.appVersion = dataSnapshot.getValue() + "";
                                if (!AppUtils.appVersion.equals("0"))
                                    showBannerAdFrom(FollowingFollowers.this);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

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
    private void setTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = TabbedPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), FollowingFollowers::applyWindowInsets);
        new StatusBarStyler(this,true);
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this,R.color.white));
        getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this,R.color.white));

        String userId = getIntent().getStringExtra("userId");
        String name = getIntent().getStringExtra("name");
        binding.titleText.setText(name);

        int type = getIntent().getIntExtra("type",0);
        // Type 1 opens on the Following tab. The switch is posted 100 ms later, so it runs after
        // onCreate has attached the adapter below, and it jumps without animation.
        if (type == 1){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.viewPager.setCurrentItem(1,false);
                }
            },100);

        }

        adapter =
                new ProfileTabsAdapter(this,userId);

        binding.backIcon.setOnClickListener(view -> finish());


        // Turning off saved state keeps the TabLayout's own view state from being saved and
        // restored.
        binding.tabLayout.setSaveEnabled(false);
        binding.viewPager.setAdapter(adapter);
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> setTabTitle(tab, position)).attach();
        fetchBannerId();

    }

    /**
     * Builds a new banner view on every call, with AppUtils.appVersion as its unit id, replaces
     * whatever the content frame held, and brings the frame in front of its sibling views.
     */
    private void showBannerAd() {
        AdManagerAdView adView = new AdManagerAdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppUtils.appVersion);
        // Load a banner ad.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        binding.contentFrame.removeAllViews();
        binding.contentFrame.addView(adView);
        binding.contentFrame.bringToFront();

    }
}
