/*
 * Stand-in for com.google.firebase.auth.PhoneAuthCredential (firebase-auth, not served here): proof
 * that the phone number was verified.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
