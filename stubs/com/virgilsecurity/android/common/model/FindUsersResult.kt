/*
 * Stand-in for Virgil E3Kit: FindUsersResult, the cards found for a list of identities, by identity.
 */
package com.virgilsecurity.android.common.model

import com.virgilsecurity.sdk.cards.Card

class FindUsersResult(cards: Map<String, Card> = emptyMap()) : HashMap<String, Card>(cards)
