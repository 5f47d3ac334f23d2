/*
 * Checks that getProperUserName returns the phone number until the user is flagged as stored in
 * contacts, and then returns the user name.
 */
package com.devlomi.fireapp.model.realms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UserTest {

    @Test
    public void properNameIsTheContactNameForSavedContactsElseThePhone() {
        User user = new User();
        user.setUserName("Ann");
        user.setPhone("+15550100");
        assertEquals("+15550100", user.getProperUserName());

        user.setStoredInContacts(true);
        assertEquals("Ann", user.getProperUserName());
    }
}
