/*
 * Stores the four favourite slots in a private preferences file, one key per slot. A Favourite is
 * written as Gson JSON and read back into the class the caller passes in. Removing the key empties
 * a slot, and an empty slot reads back as null. Writes use apply, so they reach the in-memory
 * preferences at once and the disk later.
 */
package com.fenvinix.row.calls.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvinix.row.calls.adapters.items.Favourite;
import com.google.gson.Gson;

/**
 * The four favourite slots of Home, each kept as one JSON value (Gson) in its own preferences
 * file. An empty slot has no value and reads back as null.
 */
public class ContactTopSet {

    /**
     * Keys contact1 to contact4 hold slots 1 to 4.
     */
    private static final String PREFS_NAME = "contact_top_set";
    private static final String CONTACT_1 = "contact1";
    private static final String CONTACT_2 = "contact2";
    private static final String CONTACT_3 = "contact3";
    private static final String CONTACT_4 = "contact4";

    /**
     * Kept apart from the default preferences that DialerFragment.saveInPreference writes to.
     */
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public ContactTopSet(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gson writes a null favourite as "null", and read parses that back to null, so the slot then
     * reads as empty.
     */
    private void put(String key, Favourite value) {
        prefs.edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * Gson fills fields by name: JSON fields without a match are skipped, and missing ones keep
     * their defaults (intImageId 0).
     */
    private <T> T read(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // A missing key and an empty string both mean an empty slot.
        if (json == null || json.length() == 0) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    private void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void setContact1(Favourite favourite) {
        put(CONTACT_1, favourite);
    }

    public void setContact2(Favourite favourite) {
        put(CONTACT_2, favourite);
    }

    public void setContact3(Favourite favourite) {
        put(CONTACT_3, favourite);
    }

    public void setContact4(Favourite favourite) {
        put(CONTACT_4, favourite);
    }

    /**
     * Called as getContact1(Favourite.class); the other slots work the same way.
     */
    public <T> T getContact1(Class<T> type) {
        return read(CONTACT_1, type);
    }

    public <T> T getContact2(Class<T> type) {
        return read(CONTACT_2, type);
    }

    public <T> T getContact3(Class<T> type) {
        return read(CONTACT_3, type);
    }

    public <T> T getContact4(Class<T> type) {
        return read(CONTACT_4, type);
    }

    public void setContactRemove1() {
        remove(CONTACT_1);
    }

    public void setContactRemove2() {
        remove(CONTACT_2);
    }

    public void setContactRemove3() {
        remove(CONTACT_3);
    }

    public void setContactRemove4() {
        remove(CONTACT_4);
    }
}
