/*
 * Stand-in for com.firebase.ui.common.ChangeEventType (FirebaseUI, firebase-ui-common; its POM needs
 * the Firebase BoM, which is not served here): the kind of change a listened list reports.
 */
package com.firebase.ui.common;

public enum ChangeEventType {
    ADDED,
    CHANGED,
    REMOVED,
    MOVED
}
