/*
 * Group invite links: the code at the end of a link is kept in the database under
 * groupLinks/<code> with the group's id as its value. resolve looks the code up once and answers
 * the group id, or "not found" when the code is unknown or the lookup is refused.
 */
package app.media;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class InviteLinks {

    public interface Callback {
        void onNotFound();

        void onCodeReceived(String groupId);
    }

    public static void resolve(String code, Callback callback) {
        FirebaseDatabase.getInstance().getReference("groupLinks").child(code)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String groupId = snapshot.getValue(String.class);
                        if (groupId == null) {
                            callback.onNotFound();
                        } else {
                            callback.onCodeReceived(groupId);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        callback.onNotFound();
                    }
                });
    }
}
