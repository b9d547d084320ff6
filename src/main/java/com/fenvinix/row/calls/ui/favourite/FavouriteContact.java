/*
 * Lets the user pick one contact from a searchable list and store it in one of four favourite
 * slots kept by ContactTopSet. The slot number comes from the "contact" intent extra. A tap on a
 * row, reported by TCRecyclerItemClickListener, reads name, phone and image back through the
 * adapter at that position. A number that any slot already holds is refused. Otherwise a Favourite
 * is written into the chosen slot, the result code is set to the slot number and the activity
 * finishes, so the caller learns which slot changed.
 */
package com.fenvinix.row.calls.ui.favourite;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvinix.row.calls.ContactDetailsSupport.ContactDetails;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.adapters.ContactAdapterForTC;
import com.fenvinix.row.calls.adapters.items.Favourite;
import com.fenvinix.row.calls.data.prefs.ContactTopSet;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.utils.CustomDisplay;

import java.util.ArrayList;

public class FavouriteContact extends Activity {
    /**
     * Slot number chosen by the caller, expected to be 1 to 4; any other value falls into the
     * default branch of the tap handler, so taps then store nothing.
     */
    int                   contactType;
    LinearLayout backArrowLayout;

    /**
     * The list the adapter shows, filled once in onCreate from Home.contactDetailsArrayList; later
     * changes to Home's list do not reach this screen.
     */
    @NonNull
    public ArrayList<ContactDetails> contactArrayList = new ArrayList<ContactDetails>();
    RelativeLayout searchLayout;
    ImageView searchIcon;
    ContactAdapterForTC contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only exists from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = FavouriteContact.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(FavouriteContact.this, R.color.colorStatus));
        }
        setContentView(R.layout.add_favourite_contacts_list);
        // The keyboard stays hidden on entry; the search panel is hidden too, further down, until
        // the search icon is tapped.
        FavouriteContact.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tcContactListRV);
        EditText searchText = (EditText) findViewById(R.id.edt_searchContact);
        backArrowLayout = (LinearLayout) findViewById(R.id.LayImgBackArrow);
        searchLayout = (RelativeLayout) findViewById(R.id.realtiveLayoutSearch);
        // addAll copies the element references present at this moment, giving a snapshot of the
        // contacts.
        contactArrayList.addAll(Home.contactDetailsArrayList);
        searchIcon = (ImageView) findViewById(R.id.country_search_icon);
        // With no "contact" extra the pick goes to slot 1.
        contactType = getIntent().getIntExtra("contact", 1);

        contactAdapter = new ContactAdapterForTC(contactArrayList, FavouriteContact.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(contactAdapter);
        // Starts collapsed; the search icon listener below toggles it.
        searchLayout.setVisibility(View.GONE);

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavouriteContact.this.finish();
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke passes the whole current text to the adapter, which does the
                // filtering.
                contactAdapter.filter(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the panel does not clear the search text, so an active filter stays
                // applied.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });


        recyclerView.addOnItemTouchListener(new TCRecyclerItemClickListener(getApplicationContext(), recyclerView, new TCRecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // The four cases differ only in which setContactN is called and which result code
                // is returned. Example: opened with contact=3, a tap on a row whose number is in
                // no slot calls setContact3, sets result 3 and closes the screen.
                switch (contactType) {
                    case 1:
                        // The duplicate test looks at all four slots, not just the target one, so
                        // one number can hold at most one slot.
                        if (!getAllreadySet(contactAdapter.getPhone(position))) {
                            ContactTopSet contactSet = new ContactTopSet(FavouriteContact.this);
                            Favourite item = new Favourite();
                            item.setName(contactAdapter.getName(position));
                            item.setPhone(contactAdapter.getPhone(position));
                            // A missing image is stored as an empty string so the saved favourite
                            // never has a null image URL.
                            if (contactAdapter.getImage(position) != null) {
                                item.setImageUrl(contactAdapter.getImage(position).toString());
                            } else {
                                item.setImageUrl("");
                            }
                            contactSet.setContact1(item);
                            // The result must be set before finish() for the caller to receive it.
                            setbackResult(1);
                            FavouriteContact.this.finish();
                        } else {
                            // On a duplicate the slot is left untouched and the screen stays open
                            // so another contact can be chosen.
                            new CustomDisplay(FavouriteContact.this, getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).errorDialogOK();

                        }
                        break;

                    case 2:
                        if (!getAllreadySet(contactAdapter.getPhone(position))) {
                            ContactTopSet contactSet = new ContactTopSet(FavouriteContact.this);
                            Favourite item = new Favourite();
                            item.setName(contactAdapter.getName(position));
                            item.setPhone(contactAdapter.getPhone(position));
                            if (contactAdapter.getImage(position) != null) {
                                item.setImageUrl(contactAdapter.getImage(position).toString());
                            } else {
                                item.setImageUrl("");
                            }
                            contactSet.setContact2(item);
                            setbackResult(2);
                            FavouriteContact.this.finish();
                        } else {

                            new CustomDisplay(FavouriteContact.this, getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).errorDialogOK();
                        }


                        break;

                    case 3:
                        if (!getAllreadySet(contactAdapter.getPhone(position))) {
                            ContactTopSet contactSet = new ContactTopSet(FavouriteContact.this);
                            Favourite item = new Favourite();
                            item.setName(contactAdapter.getName(position));
                            item.setPhone(contactAdapter.getPhone(position));
                            if (contactAdapter.getImage(position) != null) {
                                item.setImageUrl(contactAdapter.getImage(position).toString());
                            } else {
                                item.setImageUrl("");
                            }
                            contactSet.setContact3(item);
                            setbackResult(3);
                            FavouriteContact.this.finish();
                        } else {

                            new CustomDisplay(FavouriteContact.this, getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).errorDialogOK();
                        }
                        break;

                    case 4:
                        if (!getAllreadySet(contactAdapter.getPhone(position))) {
                            ContactTopSet contactSet = new ContactTopSet(FavouriteContact.this);
                            Favourite item = new Favourite();
                            item.setName(contactAdapter.getName(position));
                            item.setPhone(contactAdapter.getPhone(position));
                            if (contactAdapter.getImage(position) != null) {
                                item.setImageUrl(contactAdapter.getImage(position).toString());
                            } else {
                                item.setImageUrl("");
                            }
                            contactSet.setContact4(item);
                            setbackResult(4);
                            FavouriteContact.this.finish();
                        } else {

                            new CustomDisplay(FavouriteContact.this, getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save)).errorDialogOK();
                        }
                        break;

                    default:
                        break;
                }

            }

            // Long presses are reported but do nothing here.
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));


    }

    /**
     * The slot number itself is the result code, in place of RESULT_OK; the "MESSAGE" extra is
     * always the string "true".
     */
    private void setbackResult(int result) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("MESSAGE", "true");
        setResult(result, returnIntent);

    }


    /**
     * Returns true when the phone matches the phone of any of the four stored favourites after
     * both are trimmed and stripped of every character except digits and '+'. Slots that are null
     * or have a blank phone are skipped. Example: stored "(020) 555-0101" and tapped "020 5550101"
     * both reduce to "0205550101", so the result is true. Since only digits and '+' remain,
     * equalsIgnoreCase acts as plain equality.
     */
    private boolean getAllreadySet(String phone) {
        ContactTopSet contactSet = new ContactTopSet(this);
        Favourite item1 = contactSet.getContact1(Favourite.class);
        Favourite item2 = contactSet.getContact2(Favourite.class);
        Favourite item3 = contactSet.getContact3(Favourite.class);
        Favourite item4 = contactSet.getContact4(Favourite.class);
        if (item1 != null && item1.getPhone().trim().length() > 0) {
            String value1 = item1.getPhone().trim().replaceAll("[^0-9+]", "");
            // Normalising again in later branches leaves an already normalised phone unchanged.
            phone = phone.trim().replaceAll("[^0-9+]", "");
            if (value1.equalsIgnoreCase(phone)) {
                return true;
            }
        }
        if (item2 != null && item2.getPhone().trim().length() > 0) {
            String value2 = item2.getPhone().trim().replaceAll("[^0-9+]", "");
            phone = phone.trim().replaceAll("[^0-9+]", "");
            if (value2.equalsIgnoreCase(phone)) {
                return true;
            }
        }
        if (item3 != null && item3.getPhone().trim().length() > 0) {
            String value3 = item3.getPhone().trim().replaceAll("[^0-9+]", "");
            phone = phone.trim().replaceAll("[^0-9+]", "");
            if (value3.equalsIgnoreCase(phone)) {
                return true;
            }
        }
        if (item4 != null && item4.getPhone().trim().length() > 0) {
            String value4 = item4.getPhone().trim().replaceAll("[^0-9+]", "");
            phone = phone.trim().replaceAll("[^0-9+]", "");
            if (value4.equalsIgnoreCase(phone)) {
                return true;
            }
        }

        // Reached when no slot matches, including when all four slots are empty.
        return false;

    }


}
