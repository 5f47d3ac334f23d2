/*
 * Adds nothing of its own. The constructor hands contacts, selected contacts, already-added
 * participants, the group flag, the auto-update flag, the context and the forward listener
 * unchanged to ForwardContactAdapter, which supplies all behavior.
 */
package app.chatui;

import android.content.Context;

import com.devlomi.fireapp.model.realms.User;

import io.realm.OrderedRealmCollection;

import java.util.List;

public class SelectableUserAdapter extends ForwardContactAdapter {

    public SelectableUserAdapter(OrderedRealmCollection<User> contacts, List<User> selectedContacts,
                                 List<User> alreadyAddedParticipants, boolean isGroup, boolean autoUpdate,
                                 Context context,OnSelectionChangedListener forwardListener) {
        super(contacts, selectedContacts, alreadyAddedParticipants, isGroup, autoUpdate, context, forwardListener);
    }
}
