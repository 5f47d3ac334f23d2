/*
 * Stand-in for com.firebase.ui.common.ChangeEventType (FirebaseUI firebase-ui-common; the served
 * FirebaseUI artifacts cannot be resolved here because their POMs import the unserved Firebase BOM).
 */
package com.firebase.ui.common;

public enum ChangeEventType {
    ADDED,
    CHANGED,
    REMOVED,
    MOVED
}
