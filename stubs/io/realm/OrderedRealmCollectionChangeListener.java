/* Stand-in for Realm Java's io.realm.OrderedRealmCollectionChangeListener: called after a commit with
 * the collection and its change set. */
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
