/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served here.
 * Internal value object: the parameters of a query (order, equality filter, limit).
 */
package com.google.firebase.database;

import java.util.Objects;

/**
 * Holds no startAt, endAt or limitToFirst bound, so queries here lack the library's range and
 * limitToFirst filters.
 */
final class QuerySpec {

    static final QuerySpec DEFAULT = new QuerySpec(null, false, false, null, 0);

    final String orderByChild;
    final boolean orderByKey;
    final boolean hasEqualTo;
    final Object equalTo;
    final int limitToLast;

    QuerySpec(String orderByChild, boolean orderByKey, boolean hasEqualTo, Object equalTo, int limitToLast) {
        this.orderByChild = orderByChild;
        this.orderByKey = orderByKey;
        this.hasEqualTo = hasEqualTo;
        this.equalTo = equalTo;
        this.limitToLast = limitToLast;
    }

    boolean hasParams() {
        return orderByChild != null || orderByKey || hasEqualTo || limitToLast > 0;
    }

    boolean hasOrder() {
        return orderByChild != null || orderByKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QuerySpec)) return false;
        QuerySpec q = (QuerySpec) o;
        return orderByKey == q.orderByKey && hasEqualTo == q.hasEqualTo && limitToLast == q.limitToLast
                && Objects.equals(orderByChild, q.orderByChild) && Objects.equals(equalTo, q.equalTo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderByChild, orderByKey, hasEqualTo, equalTo, limitToLast);
    }
}
