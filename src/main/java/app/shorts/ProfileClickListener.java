/*
 * Opens UserActivity for the tapped row, passing the item's id under the "userId" extra and
 * starting it through the owning fragment with FLAG_ACTIVITY_NEW_TASK set.
 */
package app.shorts;

import android.content.Intent;
import android.view.View;

import com.devlomi.fireapp.cck.activity.UserActivity;

import app.video2.PlaylistItem;

class ProfileClickListener implements View.OnClickListener{

    final FollowAdapter adapter;
    final PlaylistItem item;

    ProfileClickListener(FollowAdapter adapter,PlaylistItem item){
        this.adapter=adapter;
        this.item=item;
    }

    @Override
    public void onClick(View v){
        Intent profile=new Intent(v.getContext(), UserActivity.class);
        profile.putExtra("userId",item.getId());
        profile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.fragment.startActivity(profile);
    }

}
