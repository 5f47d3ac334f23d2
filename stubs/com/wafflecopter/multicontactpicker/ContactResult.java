/*
 * Stand-in for MultiContactPicker (com.github.broakenmedia:MultiContactPicker): ContactResult,
 * one picked contact with its phone numbers.
 */
package com.wafflecopter.multicontactpicker;

import com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the name and a copy of the number list passed in.
 */
public class ContactResult {
    private final String displayName;
    private final List<PhoneNumber> phoneNumbers;

    public ContactResult(String displayName, List<PhoneNumber> phoneNumbers) {
        this.displayName = displayName;
        this.phoneNumbers = new ArrayList<>(phoneNumbers);
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
