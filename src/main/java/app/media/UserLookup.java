/*
 * Finds users in member lists by uid, and tells which uids changed between two member lists (the
 * uids in one list but not in the other, either way), as the group sync needs.
 */
package app.media;

import com.devlomi.fireapp.model.realms.User;

import java.util.ArrayList;
import java.util.List;

public class UserLookup {

    /** The user of the list with this uid, or null when none has it. */
    public static User findByUid(String uid, List<User> users) {
        if (uid == null || users == null) return null;
        for (User user : users) {
            if (user != null && uid.equals(user.getUid())) return user;
        }
        return null;
    }

    /** The group member (of the chat rows) with this uid, or null. */
    public static User findMember(String uid, List<User> members) {
        return findByUid(uid, members);
    }

    public static User findUser(String uid, List<User> members) {
        return findByUid(uid, members);
    }

    /** The uids that are in only one of the two lists: new members first, then removed ones. */
    public static List<String> mergeUids(List<String> local, List<String> remote) {
        List<String> changed = new ArrayList<>();
        for (String uid : remote) {
            if (!local.contains(uid) && !changed.contains(uid)) changed.add(uid);
        }
        for (String uid : local) {
            if (!remote.contains(uid) && !changed.contains(uid)) changed.add(uid);
        }
        return changed;
    }
}
