/*
 * Lists one side of a follow relation for userId and performs the follow and unfollow writes that
 * FollowAdapter triggers. onCreateView registers a ValueEventListener for userId under the
 * chosen relation key. For each element its n callback yields, it registers another listener under
 * userprofile and appends a PlaylistItem to users for every profile that passes c(). Those
 * callbacks touch binding and adapter, which onCreateView assigns before it registers, so the
 * view exists by the time they run. follow and unfollow each change two mirrored entries: one under
 * followings for the acting id and one under followers for the target.
 */
package app.shorts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.video2.PlaylistItem;
import app.video2.ProfileUpdateConstants;

import app.binding.FollowItemBinding;
import app.binding.ListStatusBinding;

import java.util.ArrayList;

public class FollowListFragment extends Fragment {

    ListStatusBinding binding;
    RecyclerView.Adapter adapter;
    /**
     * Id whose relation list is shown; it is also compared with the FirebaseAuth h() id to pick
     * the own-list hints here and the own-followings shortcut in FollowAdapter.
     */
    String userId;
    int listType;
    DatabaseReference relationRef,userProfileRef;
    /**
     * Backing list for FollowAdapter. It grows by one entry per profile callback, in the order
     * those callbacks run, and its entries later receive the name, handle, image, vip and
     * follow-state values cached by the row listeners.
     */
    ArrayList<PlaylistItem> users;

    public FollowListFragment(){
    }

    public FollowListFragment(String userId,int listType){
        this.userId=userId;
        this.listType=listType;
        // Kept in the arguments too, so a fragment the system re-creates reads them back in onCreate.
        Bundle args=new Bundle();
        args.putString("userId",userId);
        args.putInt("listType",listType);
        setArguments(args);
    }


    /**
     * Binds FollowItemBinding once per inflated row, so FollowAdapter reuses the same view
     * references on every bind.
     */
    public static class FollowViewHolder extends RecyclerView.ViewHolder {

        FollowItemBinding binding;

        public FollowViewHolder(@NonNull View itemView) {
            super(itemView);
            binding=FollowItemBinding.bind(itemView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(userId==null){
            userId=requireArguments().getString("userId");
            listType=requireArguments().getInt("listType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter is created right after binding because the callbacks registered below call
        // adapter.notifyItemChanged and FollowAdapter reads users.
        binding=ListStatusBinding.bind(inflater.inflate(R.layout.list_status,container,false));
        adapter=new FollowAdapter(this);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        userProfileRef= FirebaseDatabase.getInstance().getReference().child("userprofile");
        // list type 1 shows followers, anything else shows followings
        if(listType==1) {
            relationRef = FirebaseDatabase.getInstance().getReference().child("followers");
        }else{
            relationRef = FirebaseDatabase.getInstance().getReference().child("followings");
        }
        users=new ArrayList<>();
        // n iterates snapshot.getChildren() and treats each element's f() as a user id to look up under
        // userprofile.
        relationRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    for (final DataSnapshot postSnapshot : snapshot.getChildren()) {
                        // This local shadows the userId field inside the loop; the emptiness check
                        // after the loop still reads the field.
                        final String userId = postSnapshot.getKey();
                        userProfileRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.exists()){
                                    // Concatenating with an empty string turns whatever h()
                                    // returns into text; userName stays null when
                                    // snapshot.child("userName").exists() is false.
                                    String uname=""+snapshot.child("uname").getValue();
                                    String userImage=""+snapshot.child("uimage").getValue();
                                    String userName=null;
                                    if(snapshot.child("userName").exists()){
                                        userName=""+snapshot.child("userName").getValue();
                                    }
                                    // vip is true only when the entry passes c() and its value's
                                    // toString() equals "true", so a boolean true or the string
                                    // "true" both count, while "TRUE" or 1 do not.
                                    boolean vip=snapshot.child("vip").exists()&&
                                            snapshot.child("vip").getValue().toString().equals("true");

                                    // A profile failing snapshot.exists() is skipped, so users can end
                                    // up shorter than the relation list.
                                    users.add(new PlaylistItem(userId,uname,userName,userImage,vip,ProfileUpdateConstants.TYPE_NONE));
                                    adapter.notifyItemChanged(users.size()-1);
                                    // Only the first arriving profile flips the view; the GONE
                                    // check makes later arrivals skip hiding the title and status
                                    // layout again.
                                    if(binding.recyclerView.getVisibility()==View.GONE){
                                        binding.titleText.setVisibility(View.GONE);
                                        binding.statusLayout.setVisibility(View.GONE);
                                        binding.recyclerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }
                }
                // Runs after the loop on every callback. With no relation entry, or e() returning
                // 0, the title shows a generic empty message, which is replaced by a
                // viewer-specific hint when userId equals the h() id. Example: listType 1 on one's
                // own empty list shows the followers hint.
                if(!snapshot.exists()||snapshot.getChildrenCount()==0){
                    binding.titleText.setVisibility(View.VISIBLE);
                    binding.statusLayout.setVisibility(View.GONE);
                    binding.titleText.setText("List is empty");
                    if(userId.equals(FirebaseAuth.getInstance().getUid())){
                        if(listType==1) {
                            binding.titleText.setText("Users who are following you will be displayed here");
                        }else {
                            binding.titleText.setText("Users you're following will displayed here");
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        return binding.getRoot();
    }
    /**
     * Makes the acting h() id follow userId. It passes one date string to N on the node reached by
     * H("followings"), H(followingId), H(userId), and only after that task succeeds does the same
     * on followers, userId, followingId. Success on both switches the button to the text and
     * background the adapter uses for a followed entry. Either failure shows a toast, and a
     * failure on the second step leaves the first write in place.
     */
    public void follow(final String userId, final Button followButton){
        final String followingId= FirebaseAuth.getInstance().getUid();
        // Millisecond clock value as a decimal string, computed once so both entries store the
        // same value.
        final String date=System.currentTimeMillis()+"";
        FirebaseDatabase.getInstance().getReference().child("followings")
                .child(followingId)
                .child(userId)
                .setValue(date)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            FirebaseDatabase.getInstance().getReference().child("followers")
                                    .child(userId)
                                    .child(followingId)
                                    .setValue(date).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful()){
                                        followButton.setText("UnFollow");
                                        followButton.setBackgroundResource(R.drawable.outline_red);
                                    }else{
                                        Toast.makeText(getContext(), "Failed to follow",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }else{
                            Toast.makeText(getContext(), "Failed to follow",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Mirrors follow, using M() on the same two nodes: followings first, and followers only after
     * that succeeds. On success the button returns to the Follow text and background the adapter
     * uses for an entry not yet followed.
     */
    public void unfollow(final String userId, final Button followButton){
        final String followingId= FirebaseAuth.getInstance().getUid();
        FirebaseDatabase.getInstance().getReference().child("followings")
                .child(followingId)
                .child(userId)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            FirebaseDatabase.getInstance().getReference().child("followers")
                                    .child(userId)
                                    .child(followingId)
                                    .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful()){
                                        followButton.setText("Follow");
                                        followButton.setBackgroundResource(R.drawable.blue_round_corner_btn);
                                    }else{
                                        Toast.makeText(getContext(), "Failed to follow",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }else{
                            Toast.makeText(getContext(), "Failed to follow",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
