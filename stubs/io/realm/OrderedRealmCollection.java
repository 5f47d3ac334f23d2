/* Stand-in for Realm Java's io.realm.OrderedRealmCollection: an ordered list of models (RealmResults
 * or RealmList). */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    E last();
}
