/*
 * One address-book contact as ContactsHelper reads it: the contact row id, the display name and
 * its distinct phone numbers as typed.
 */
package app.contacts;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    private int id;
    private String name;
    private List<String> phones = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }
}
