/*
 * Displays one user's bio text. onCreateView settles which user id to use, inflates the view
 * through BioBinding, and registers a ValueEventListener under the userBio key for that id. Its n
 * callback writes the snapshot's h() value into bioText only when snapshot.exists() is true; otherwise
 * the text stays as inflated. onDestroyView removes that listener, so each view has only its own.
 */
package app.shorts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.devlomi.fireapp.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.binding.BioBinding;

public class BioFragment extends Fragment {

    BioBinding binding;
    String userId;
    ValueEventListener bioListener;

    public BioFragment(){
    }

    public BioFragment(String userId){
        this.userId=userId;
        // Kept in the arguments too, so a fragment the system re-creates reads it back in onCreate.
        Bundle args=new Bundle();
        args.putString("userId",userId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(userId==null){
            userId=requireArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null or empty id falls back to FirebaseAuth.getInstance().getUid(), and the field keeps
        // that resolved value for the rest of this instance's life.
        if(userId==null||userId.isEmpty()){
            userId= FirebaseAuth.getInstance().getUid();
        }
        binding= BioBinding.bind(inflater.inflate(R.layout.bio,container,false));

        bioListener=FirebaseDatabase.getInstance().getReference().child("userBio")
                .child(userId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // getContext() is null once the fragment is detached, so a callback that
                        // arrives late returns without touching bioText.
                        if(getContext()==null) return;
                        if(snapshot.exists()){
                            binding.bioText.setText(""+snapshot.getValue());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FirebaseDatabase.getInstance().getReference().child("userBio").child(userId).removeEventListener(bioListener);
    }

}
