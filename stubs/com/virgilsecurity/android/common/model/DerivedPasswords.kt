/*
 * Stand-in for Virgil E3Kit: DerivedPasswords, the two passwords EThree.derivePasswords makes from
 * one user password.
 */
package com.virgilsecurity.android.common.model

data class DerivedPasswords(val loginPassword: String, val backupPassword: String)
