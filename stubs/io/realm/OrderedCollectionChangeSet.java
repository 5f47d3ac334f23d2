/* Stand-in for Realm Java's io.realm.OrderedCollectionChangeSet: what changed in a RealmResults
 * between two notifications. */
package io.realm;

public interface OrderedCollectionChangeSet {
    Range[] getInsertionRanges();

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
