/*
 * Lists the phone's contacts on Home's contacts page. onCreateView first reads every phone number
 * into Home's static contactDetailsArrayList. It then copies that list into this fragment's own
 * list and wraps the copy in a new adapter kept in the static horizontalAdapter. Text typed in the
 * search field, which is published in HDSupport, refilters that adapter on each change. A tap on a
 * row passes the row's number, name and photo to Home to place the call.
 */
package com.fenvinix.row.calls.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvinix.row.calls.ContactDetailsSupport.ContactDetails;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.adapters.ContactAdapterForTC;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.favourite.TCRecyclerItemClickListener;
import com.fenvinix.row.calls.ui.home.Home;

import java.util.ArrayList;

/**
 * Home's contacts page. It reads the phone's contacts into Home.contactDetailsArrayList (which the
 * favourite pickers copy) and lists its own copy through the static horizontalAdapter, so that
 * Home can clear the search when the tab changes. The search field filters as you type; a tap
 * calls the contact.
 */
public class ContactsFragment extends Fragment {

    /**
     * Replaced by a new adapter on every onCreateView, so outside readers get the adapter of the
     * current view.
     */
    public static ContactAdapterForTC horizontalAdapter;

    /**
     * The adapter's filter empties and refills this list, so it is kept apart from
     * Home.contactDetailsArrayList, which must stay unfiltered for the favourite pickers.
     */
    private final ArrayList<ContactDetails> contactList = new ArrayList<>();

    public ContactsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Kept in HDSupport so the field can be reached from outside this fragment.
        HDSupport.edt_searchContact = (EditText) view.findViewById(R.id.edt_contacts_search);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_contacts);

        // Must come before the copy: readContacts refills Home's list, and copying first would
        // show the contacts read last time.
        readContacts();
        // The field outlives the view, so without clearing, a recreated view would list every
        // contact twice.
        contactList.clear();
        contactList.addAll(Home.contactDetailsArrayList);
        // The adapter takes its full snapshot here, after the copy.
        horizontalAdapter = new ContactAdapterForTC(contactList, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(horizontalAdapter);

        HDSupport.edt_searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters again from the full snapshot, not from the rows already
                // narrowed.
                horizontalAdapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView.addOnItemTouchListener(new TCRecyclerItemClickListener(getActivity(), recyclerView, new TCRecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // NO_POSITION is -1, which would make the adapter's list lookup throw.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Marks this as a call from the contact list; DialerFragment sets the flag to true
                // for its own calls.
                HDSupport.callfromDialerFragment = false;
                // A contact without a photo passes "", as DialerFragment does for its calls.
                String image = horizontalAdapter.getImage(position) != null ? horizontalAdapter.getImage(position).toString() : "";
                Home.instance().setAddresGoToDialerAndCall(horizontalAdapter.getPhone(position), horizontalAdapter.getName(position), image);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        return view;
    }

    /** Replaces Home.contactDetailsArrayList with the phone numbers of the contacts, by name. */
    private void readContacts() {
        // Cleared first, so each read replaces the previous contents.
        Home.contactDetailsArrayList.clear();
        // Phone rows come one per number, so a contact with two numbers appears twice.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        // The provider sorts by display name; query may return null, which is handled next.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return;
        }
        try {
            // Column indexes are looked up once, outside the loop; all three are present because
            // they are in the projection.
            int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int photoColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            while (cursor.moveToNext()) {
                // Name or photo may be null here; ContactAdapterForTC treats a null name and a
                // null photo as "".
                Home.contactDetailsArrayList.add(new ContactDetails(cursor.getString(nameColumn),
                        cursor.getString(numberColumn), cursor.getString(photoColumn)));
            }
        } finally {
            // The cursor is closed even when building a row throws.
            cursor.close();
        }
    }
}
