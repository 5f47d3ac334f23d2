/* Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of generated proxies.
 * The in-memory store uses no proxies, so no model object is ever one. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
