/*
 * Tests the favourite slots on Home and the FavouriteContact picker screen, with two contacts
 * added before Home starts. Each slot is read back through ContactTopSet's getContact methods, and
 * picker rows are tapped by index. The first test fills slot 1, checks that a duplicate is refused
 * for slot 2, changes slot 1 from the long-press menu, calls it and removes it. The second opens
 * the picker screen for slot 3, checks that a duplicate is refused, then stores a new contact and
 * checks the result it returns.
 */
package com.fenvinix.row.calls.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.adapters.items.Favourite;
import com.fenvinix.row.calls.data.prefs.ContactTopSet;
import com.fenvinix.row.calls.tinkerLibs.hdLibManager;
import com.fenvinix.row.calls.ui.favourite.FavouriteContact;
import com.fenvinix.row.calls.ui.home.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The favourite slots on Home and the favourite picker screen. */
public class FavouritesTest extends HomeTestBase {

    private static final String PHOTO = "content://com.android.contacts/display_photo/7";

    private Home homeWithContacts() throws Exception {
        // Ann has a photo and Bob has none; in the picker, row 0 is Ann and row 1 is Bob.
        CONTACTS.add(new String[]{"Ann Lee", "+44 1632 960001", PHOTO});
        CONTACTS.add(new String[]{"Bob Brown", "01632 960002", null});
        return startHome();
    }

    /** Picks a row in the picker dialog that the slot opened. */
    private static Dialog pick(int row) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Idled before tapping so the dialog's list has its rows.
        idle(100);
        tapRow((RecyclerView) picker.findViewById(R.id.tcContactListRV), row);
        return picker;
    }

    private static String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void slotsArePickedChangedCalledAndRemoved() throws Exception {
        Home home = homeWithContacts();
        ContactTopSet slots = new ContactTopSet(app);
        TextView label1 = (TextView) home.findViewById(R.id.textView_Contact1);

        home.findViewById(R.id.image_Contact1).performClick();
        // A successful pick closes the dialog.
        assertFalse(pick(1).isShowing());
        Favourite bob = slots.getContact1(Favourite.class);
        assertEquals("Bob Brown", bob.getName());
        assertEquals("", bob.getImageUrl());
        // With no photo, the slot gets an empty image URL and a drawable index from 0 to 8.
        assertTrue(bob.getIntImageId() >= 0 && bob.getIntImageId() < 9);
        assertEquals("Bob Brown", label1.getText().toString());

        home.findViewById(R.id.image_Contact2).performClick();
        Dialog second = pick(1);
        // Bob is already in slot 1, so an alert appears, the dialog stays open and slot 2 stays
        // empty; the test dismisses the dialog itself.
        assertEquals(home.getString(R.string.alert_allready_save), alertMessage());
        assertTrue(second.isShowing());
        assertNull(slots.getContact2(Favourite.class));
        second.dismiss();

        // Held 200 ms past the long-press timeout, which opens the slot menu; its change item
        // reopens the picker.
        touch(home.findViewById(R.id.image_Contact1), ViewConfiguration.getLongPressTimeout() + 200);
        assertEquals("a long press places no call", 0, hdLibManager.getLc().getCallsNb());
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_change).performClick();
        pick(0);
        assertEquals(PHOTO, slots.getContact1(Favourite.class).getImageUrl());
        assertEquals("Ann Lee", label1.getText().toString());

        home.findViewById(R.id.image_Contact1).performClick();
        Intent call = started(home);
        assertEquals("Ann Lee", call.getStringExtra("NameofCalling"));
        // "+44 1632 960001" is passed with its spaces removed.
        assertEquals("+441632960001", call.getStringExtra("PhoneNumberofCalling"));
        assertEquals(PHOTO, call.getStringExtra("imageurl"));

        home.findViewById(R.id.image_Contact1).performLongClick();
        // Confirming removal clears the slot and puts the add-favourite text back on the label.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_Ok).performClick();
        assertNull(slots.getContact1(Favourite.class));
        assertEquals(home.getString(R.string.add_favourite), label1.getText().toString());
    }

    @Test
    public void pickerScreenStoresTheSlotItWasOpenedFor() throws Exception {
        homeWithContacts();
        ContactTopSet slots = new ContactTopSet(app);
        Favourite bob = new Favourite();
        bob.setName("Bob");
        // Stored with different spacing from the contact's "01632 960002", yet row 1 is still
        // refused as already saved.
        bob.setPhone("016 3296 0002");
        slots.setContact1(bob);

        FavouriteContact screen = Robolectric.buildActivity(FavouriteContact.class,
                new Intent(app, FavouriteContact.class).putExtra("contact", 3)).setup().get();
        idle(100);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.tcContactListRV);
        tapRow(list, 1);
        assertEquals(screen.getString(R.string.alert_allready_save), alertMessage());
        assertFalse(screen.isFinishing());

        tapRow(list, 0);
        assertTrue(screen.isFinishing());
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("true", shadowOf(screen).getResultIntent().getStringExtra("MESSAGE"));
        Favourite ann = slots.getContact3(Favourite.class);
        assertEquals("Ann Lee", ann.getName());
        assertEquals(PHOTO, ann.getImageUrl());
    }
}
