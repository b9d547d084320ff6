package com.fenvinix.row.calls.ContactDetailsSupport;

/**
 * A phone contact as read from ContactsContract: display name, number and the photo uri (null
 * when the contact has no photo).
 */
public class ContactDetails {

    private final String name;
    private final String number;
    private final String photo;

    public ContactDetails(String name, String number, String photo) {
        this.name = name;
        this.number = number;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoto() {
        return photo;
    }
}
