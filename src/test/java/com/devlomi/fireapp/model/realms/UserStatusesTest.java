/*
 * Checks that UserStatuses keeps only the statuses posted within the last day and returns them
 * oldest first, with a small helper that builds the input list.
 */
package com.devlomi.fireapp.model.realms;

import static org.junit.Assert.assertEquals;

import io.realm.RealmList;
import io.realm.RealmResults;

import org.junit.Test;

public class UserStatusesTest {

    @Test
    public void filteredStatusesLeaveOutThoseOlderThanADayOldestFirst() {
        long now = System.currentTimeMillis();
        // This status is twenty-five hours old, so it falls outside a one-day window; the other
        // two are one second and one hour old.
        Status expired = new Status("old", "u1", now - 25 * 60 * 60 * 1000L, null, null, "a", 1);
        Status later = new Status("later", "u1", now - 1000L, null, null, "b", 1);
        Status earlier = new Status("earlier", "u1", now - 60 * 60 * 1000L, null, null, "c", 1);
        UserStatuses statuses = new UserStatuses("u1", now, null, statusList(expired, later, earlier));

        RealmResults<Status> shown = statuses.getFilteredStatuses();
        assertEquals(2, shown.size());
        // The input lists later before earlier, so this order shows the result is sorted by time,
        // not kept in insertion order.
        assertEquals("earlier", shown.get(0).getStatusId());
        assertEquals("later", shown.get(1).getStatusId());
    }

    private static RealmList<Status> statusList(Status... statuses) {
        RealmList<Status> list = new RealmList<>();
        for (Status status : statuses) list.add(status);
        return list;
    }
}
