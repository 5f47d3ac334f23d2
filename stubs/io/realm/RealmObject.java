/* Stand-in for Realm Java's io.realm.RealmObject: base class of the stored models. An object is
 * managed once a Realm stored it (the in-memory store keeps the object itself, so changes made
 * through its setters are the stored data) and stops being valid once deleted. */
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient boolean managed;
    transient boolean deleted;

    public RealmObject() {
    }

    /** False once the object was deleted from the Realm; an unmanaged object is always valid. */
    public final boolean isValid() {
        return !deleted;
    }

    /** True once a Realm stored this object. */
    public final boolean isManaged() {
        return managed;
    }

    /** The Realm that holds this object, null when it is not managed. */
    public Realm getRealm() {
        return managed ? Realm.getDefaultInstance() : null;
    }

    /** Removes this object from the Realm; only inside a write transaction. */
    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        Realm.checkInTransaction();
        Realm.removeObject(this);
    }
}
