/*
 * Watches whether the members of one group are typing or recording in it: each member writes its
 * state under typingStat/<member uid>/<group uid> (1 typing, 2 recording, anything else idle).
 * A member's typing or recording goes to the callback's showTypingUser, an idle state to
 * clearGroupTyping. stop() removes every listener.
 */
package app.media;

import androidx.annotation.NonNull;

import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class GroupTypingListener {

    public interface Callback {
        void showTypingUser(int typingStat, String roomId, User user);

        void clearGroupTyping(String roomId);
    }

    private final ListenerRegistry registry = new ListenerRegistry();

    public GroupTypingListener(List<User> users, String groupUid, Callback callback) {
        String myUid = FirebaseAuth.getInstance().getUid();
        if (users == null) return;
        for (User member : users) {
            if (member == null || member.getUid() == null || member.getUid().equals(myUid)) continue;
            registry.addValueListener(ContentLimits.rootRef.child("typingStat").child(member.getUid()).child(groupUid),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            Integer stat = snapshot.getValue(Integer.class);
                            if (stat != null && (stat == 1 || stat == 2)) {
                                callback.showTypingUser(stat, groupUid, member);
                            } else {
                                callback.clearGroupTyping(groupUid);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });
        }
    }

    public void stop() {
        registry.removeAllListeners();
    }
}
