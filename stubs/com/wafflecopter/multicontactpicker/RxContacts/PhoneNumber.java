/*
 * Stand-in for MultiContactPicker (com.github.broakenmedia:MultiContactPicker): PhoneNumber, one
 * number of a picked contact.
 */
package com.wafflecopter.multicontactpicker.RxContacts;

public class PhoneNumber {
    private final String typeLabel;
    private final String number;

    public PhoneNumber(String typeLabel, String number) {
        this.typeLabel = typeLabel;
        this.number = number;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public String getNumber() {
        return number;
    }
}
