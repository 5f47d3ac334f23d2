/* Stand-in for Realm Java's io.realm.RealmList: the list type of model fields (links to models or
 * plain values). Models added to a list held by a stored object are stored at the next commit. */
package io.realm;

import java.util.ArrayList;
import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        items.add(location, object);
    }

    @Override
    public E remove(int location) {
        return items.remove(location);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return items.addAll(c);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(items.size() - 1);
    }

    /** A query over the elements of this list; its results follow later changes of the list. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this);
    }

    /** The elements sorted by a field, as results that follow later changes of this list. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return RealmResults.ofList(this, new String[]{fieldName}, new Sort[]{sortOrder});
    }
}
