/*
 * Stand-in for Virgil SDK (com.virgilsecurity.sdk:sdk): Card, a user's published public key.
 */
package com.virgilsecurity.sdk.cards

import java.security.PublicKey

class Card(val identity: String, val publicKey: PublicKey)
