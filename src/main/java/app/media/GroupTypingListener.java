/*
 * Watches whether the members of one group are typing or recording in it: each member writes its
 * state under typingStat/<member uid>/<group uid> (1 typing, 2 recording, anything else idle).
 * A member's typing or recording goes to the callback's showTypingUser; clearGroupTyping is called
 * once no member is typing or recording. stop() removes every listener.
 */
package app.media;

import androidx.annotation.NonNull;

import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupTypingListener {

    public interface Callback {
        void showTypingUser(int typingStat, String roomId, User user);

        void clearGroupTyping(String roomId);
    }

    private final ListenerRegistry registry = new ListenerRegistry();

    /**
     * Insertion order decides which remaining member is shown when another stops: the one that
     * started earliest.
     */
    private final Map<User, Integer> typingMembers = new LinkedHashMap<>();

    /**
     * Listening starts in the constructor, one listener per other member; a null list registers
     * none, so stop() then has nothing to remove.
     */
    public GroupTypingListener(List<User> users, String groupUid, Callback callback) {
        String myUid = FirebaseAuth.getInstance().getUid();
        if (users == null) return;
        for (User member : users) {
            // The signed-in user is skipped, so their own typing is never reported back to them.
            if (member == null || member.getUid() == null || member.getUid().equals(myUid)) continue;
            registry.addValueListener(ContentLimits.rootRef.child("typingStat").child(member.getUid()).child(groupUid),
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            Integer stat = snapshot.getValue(Integer.class);
                            // Only 1 and 2 count as active; a missing node (null) or any other
                            // value is treated as idle.
                            if (stat != null && (stat == 1 || stat == 2)) {
                                typingMembers.put(member, stat);
                                callback.showTypingUser(stat, groupUid, member);
                            } else {
                                Integer removed = typingMembers.remove(member);
                                // An idle report from a member who was never active still clears
                                // when the map is empty, so clearGroupTyping may repeat.
                                if (typingMembers.isEmpty()) {
                                    callback.clearGroupTyping(groupUid);
                                } else if (removed != null) {
                                    Map.Entry<User, Integer> other = typingMembers.entrySet().iterator().next();
                                    callback.showTypingUser(other.getValue(), groupUid, other.getKey());
                                }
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
