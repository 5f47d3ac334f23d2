/*
 * Reads one value and, unless it is "0", builds a banner ad from it that replaces the contents of
 * the sheet's root container. The value is stored in AppUtils.locale before that check, and
 * replyPending is set once a banner is placed.
 */
package com.devlomi.fireapp.comments;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class AdBannerListener implements ValueEventListener{
    final CommentsAdapter adapter;
    AdBannerListener(CommentsAdapter a){
        adapter=a;
    }
    @Override
    public void onCancelled(DatabaseError e){
    }
    @Override
    public void onDataChange(DataSnapshot s){
        if (s.exists()){
            // Concatenating with "" turns a null value into the text "null", so the string is
            // never null and the equals check below cannot throw.
            String a=""+s.getValue();
            AppUtils.locale=a;
            // "0" disables the banner
            if (!a.equals("0")){
                AdView mAdView=new AdView(adapter.sheet.getContext());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(a);
                AdRequest adRequest=new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Old children are removed first, so repeated callbacks leave a single banner in
                // the container.
                adapter.sheet.rootContainer.removeAllViews();
                adapter.sheet.rootContainer.addView(mAdView);
                adapter.sheet.rootContainer.bringToFront();
                adapter.sheet.replyPending=true;
            }
        }
    }
}
