/*
 * Manages four favourite-contact slots, numbered 1 to 4, stored through ContactTopSet and shown as
 * an image and a name each. onCreateView reads the stored favourites into the favourite fields,
 * draws them with setContactView and wires taps and long presses on each image. A tap on a filled
 * slot starts a call through Home, while a tap on an empty one opens the contact picker built by
 * addFavourite. A long press opens editContact, whose buttons either reopen the picker for that
 * slot or clear it through removeContact. Every change writes to ContactTopSet first and then
 * re-reads the slot, so each field mirrors the stored value.
 */
package com.fenvinix.row.calls.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvinix.row.calls.ContactDetailsSupport.ContactDetails;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.adapters.ContactAdapterForTC;
import com.fenvinix.row.calls.adapters.items.Favourite;
import com.fenvinix.row.calls.data.prefs.ContactTopSet;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.tinkerSupport.InternetConnection;
import com.fenvinix.row.calls.ui.favourite.TCRecyclerItemClickListener;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.utils.CustomDisplay;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Fragment holding four favourite slots. Slot n uses contactImageN, contactNameN, contactLayoutN
 * and favouriteN, and the number n is also the index passed to ContactTopSet, editContact,
 * removeContact, addFavourite and setbackResult.
 */
public class AddFavourite extends Fragment {

    /**
     * Each group of four fields below is parallel and indexed by slot number, so a change to one
     * slot must touch the matching field in every group.
     */
    ImageView contactImage1, contactImage2, contactImage3, contactImage4;
    TextView contactName1, contactName2, contactName3, contactName4;
    LinearLayout contactLayout1, contactLayout2, contactLayout3, contactLayout4;
    /**
     * Cached copies of the stored favourites; null means the slot is empty. Listeners read these
     * fields when they fire, so they must be refreshed whenever the stored slot changes.
     */
    Favourite favourite1, favourite2, favourite3, favourite4;

    /**
     * Nine different avatars used for favourite contacts without an image
     */
    private static List<Integer> homeImagelist = Arrays.asList(R.drawable.home_image_avatar1, R.drawable.home_image_avatar2, R.drawable.home_image_avatar3, R.drawable.home_image_avatar4,
            R.drawable.home_image_avatar5, R.drawable.home_image_avatar6, R.drawable.home_image_avatar7, R.drawable.home_image_avatar8, R.drawable.home_image_avatar9);

    /**
     * Builds the four slots, loads their stored contents and attaches click and long-click
     * handlers that branch on whether each slot is filled at the moment of the event.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);

        //*************** initializations of buttons ****************//

        contactImage1 = (ImageView) rootView.findViewById(R.id.image_Contact1);
        contactImage2 = (ImageView) rootView.findViewById(R.id.image_Contact2);
        contactImage3 = (ImageView) rootView.findViewById(R.id.image_Contact3);
        contactImage4 = (ImageView) rootView.findViewById(R.id.image_Contact4);
        contactName1 = (TextView) rootView.findViewById(R.id.textView_Contact1);
        contactName2 = (TextView) rootView.findViewById(R.id.textview_Contact2);
        contactName3 = (TextView) rootView.findViewById(R.id.textview_Contact3);
        contactName4 = (TextView) rootView.findViewById(R.id.textView_Contact4);
        contactLayout1 = (LinearLayout) rootView.findViewById(R.id.linear_contactTop1);
        contactLayout2 = (LinearLayout) rootView.findViewById(R.id.linear_contactTop2);
        contactLayout3 = (LinearLayout) rootView.findViewById(R.id.linear_contactTop3);
        contactLayout4 = (LinearLayout) rootView.findViewById(R.id.linear_contactTop4);

        //********* get preference values ***************//

        final ContactTopSet objContact = new ContactTopSet(getActivity());
        // Each getter returns the stored Favourite for one slot, or null when nothing is stored
        // there; these values decide both what is drawn and what the handlers do.
        favourite1 = objContact.getContact1(Favourite.class);
        favourite2 = objContact.getContact2(Favourite.class);
        favourite3 = objContact.getContact3(Favourite.class);
        favourite4 = objContact.getContact4(Favourite.class);

        //********* set software layer type and images of contact image buttons ***************//

        contactImage1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        contactImage2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        contactImage3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        contactImage4.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // With isAdd false, an empty slot (null favourite) is left exactly as the layout inflated
        // it, and the drawable argument is not used for a filled slot, so these four ids change
        // nothing on screen.
        setContactView(favourite1,contactImage1, contactName1,R.drawable.home_image_avatar1,false);
        setContactView(favourite2,contactImage2, contactName2,R.drawable.home_image_avatar2,false);
        setContactView(favourite3,contactImage3, contactName3,R.drawable.home_image_avatar3,false);
        setContactView(favourite4,contactImage4, contactName4,R.drawable.home_image_avatar4,false);

        //********* set on click listeners to contact Image buttons ***************//

        contactImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favourite1 != null){
                    if(favourite1.getPhone() != null)
                        goToCall(favourite1.getName(),favourite1.getPhone(),favourite1.getImageUrl());
                }else{
                    gotoAddFavourite(1);
                }

            }
        });

        contactImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favourite2 != null){
                    if(favourite2.getPhone() != null)
                        goToCall(favourite2.getName(),favourite2.getPhone(),favourite2.getImageUrl());
                }else{
                    gotoAddFavourite(2);
                }

            }
        });

        contactImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favourite3 != null){
                    if(favourite3.getPhone() != null)
                        goToCall(favourite3.getName(),favourite3.getPhone(),favourite3.getImageUrl());
                }else{
                    gotoAddFavourite(3);
                }

            }
        });

        contactImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favourite4 != null){
                    if(favourite4.getPhone() != null)
                        goToCall(favourite4.getName(),favourite4.getPhone(),favourite4.getImageUrl());
                }else{
                    gotoAddFavourite(4);
                }

            }
        });


        // Shakes the image, then opens the edit dialog when the slot holds a favourite with a
        // phone, otherwise opens the picker. Returning true consumes the long press, so the plain
        // click handler does not also fire for the same touch.
        contactImage1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The animation is loaded fresh on every long press rather than kept in a field.
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.delete_shake_view);
                contactImage1.startAnimation(shakeAnimation);

                if(favourite1 != null && favourite1.getPhone() != null){
                  editContact(favourite1,1);
                }else{
                    gotoAddFavourite(1);
                }
                return true;
            }
        });

        contactImage2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.delete_shake_view);
                contactImage2.startAnimation(shakeAnimation);

                if(favourite2 != null && favourite2.getPhone() != null){
                    editContact(favourite2,2);
                }else{
                    gotoAddFavourite(2);
                }
                return true;
            }
        });

        contactImage3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.delete_shake_view);
                contactImage3.startAnimation(shakeAnimation);

                if(favourite3 != null && favourite3.getPhone() != null){
                    editContact(favourite3,3);
                }else{
                    gotoAddFavourite(3);
                }
                return true;
            }
        });

        contactImage4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.delete_shake_view);
                contactImage4.startAnimation(shakeAnimation);

                if(favourite4 != null && favourite4.getPhone() != null){
                    editContact(favourite4,4);
                }else{
                    gotoAddFavourite(4);
                }
                return true;
            }
        });

        return rootView;
    }

    /**
     * The four lifecycle overrides below only call through to the superclass and add no behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Request codes 1 to 4 are slot numbers. A slot is re-read and redrawn only when the result
     * carries a "MESSAGE" extra equal to "true" in any letter case; a null Intent or missing extra
     * throws NullPointerException, which the empty catch swallows so the slot is left unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1:
                try {
                if(data.getStringExtra("MESSAGE").equalsIgnoreCase("true")){
                    ContactTopSet objContact = new ContactTopSet(getActivity());
                    favourite1 = objContact.getContact1(Favourite.class);
                    // isAdd is false, so the drawable passed here is ignored; a slot that is still
                    // empty after re-reading keeps its current look.
                    setContactView(favourite1, contactImage1, contactName1, R.drawable.contact_avatar, false);
                }
                } catch (NullPointerException e) {}
                break;
            case 2:
                try {
                if(data.getStringExtra("MESSAGE").equalsIgnoreCase("true")){
                    ContactTopSet objContact = new ContactTopSet(getActivity());
                    favourite2 = objContact.getContact2(Favourite.class);
                    setContactView(favourite2, contactImage2, contactName2,R.drawable.home_image_avatar1, false);
                }
                } catch (NullPointerException e) {}
                break;
            case 3:
                try {
                if(data.getStringExtra("MESSAGE").equalsIgnoreCase("true")){
                    ContactTopSet objContact = new ContactTopSet(getActivity());
                    favourite3 = objContact.getContact3(Favourite.class);
                    setContactView(favourite3, contactImage3, contactName3, R.drawable.home_image_avatar2, false);
                }
                } catch (NullPointerException e) {}
                break;
            case 4:
                try {
                if(data.getStringExtra("MESSAGE").equalsIgnoreCase("true")){
                    ContactTopSet objContact = new ContactTopSet(getActivity());
                    favourite4 = objContact.getContact4(Favourite.class);
                    setContactView(favourite4, contactImage4, contactName4, R.drawable.home_image_avatar3, false);
                }
                } catch (NullPointerException e) {}
                break;
        }

    }

    /**
     * Thin wrapper so every path that should pick a contact for slot i goes through one method; it
     * opens the picker dialog directly.
     */
    private void gotoAddFavourite(int i) {
        addFavourite(i);
    }

    /**
     * Go to call function
     *
     * @param name
     * @param callNumber
     * @param url
     */
    private void goToCall(String name, String callNumber, String url) {
        // Only calls when InternetConnection reports a connection; otherwise an error popup is
        // shown and nothing else changes.
        InternetConnection objInternet = new InternetConnection(getContext());

        if (objInternet.isConnectingToInternet()) {
            // Both static flags are cleared before handing off to Home, marking that this call
            // does not come from the home or dialer screens.
            Home.callfromHome = false;
            HDSupport.callfromDialerFragment = false;
            // A null image URL is passed on as an empty string so Home never receives null for it.
            if (url == null) {
                url = "";
            }
            // Home.instance() is the shared home screen object; it receives number, name and image
            // URL in that order, which differs from this method's parameter order.
            Home.instance().setAddresGoToDialerAndCall(callNumber, name,url);
        } else {
            CustomDisplay error = new CustomDisplay(getContext(), getResources().getString(R.string.network_connection_error),
                    getResources().getString(R.string.network_connection_error_mgs));
            error.ErrorPopUp();
        }
    }
    /**
     * Set fav. contact images
     * @param favourite
     * @param contactImage
     * @param contactName
     * @param imageId
     * @param isAdd
     */
    private void setContactView(Favourite favourite, ImageView contactImage, TextView contactName, int imageId, boolean isAdd) {
        // Draws one slot. A filled slot shows its image URL when that is non-blank after trimming,
        // else the avatar at index getIntImageId() in homeImagelist, which must be 0 to 8 or the
        // list lookup throws. An empty slot is redrawn as an add prompt with imageId only when
        // isAdd is true; with isAdd false the views are left untouched.
        if (favourite != null) {
            if (favourite.getImageUrl() != null && favourite.getImageUrl().trim().length() > 0) {
                // top_contact_1 is both the placeholder shown while loading and the image kept if
                // the URL load fails.
                Picasso.with(getActivity()).load(favourite.getImageUrl()).placeholder(R.drawable.top_contact_1).error(R.drawable.top_contact_1).into(contactImage);
            } else {
                // The stored index picks one of the nine avatar drawables, for example 4 loads
                // home_image_avatar5.
                Picasso.with(getActivity()).load(homeImagelist.get(favourite.getIntImageId())).placeholder(R.drawable.top_contact_1).error(R.drawable.top_contact_1).into(contactImage);
            }
            contactName.setText(favourite.getName());
        } else {
            if (isAdd) {
                Picasso.with(getActivity()).load(imageId).placeholder(R.drawable.top_contact_1).error(R.drawable.top_contact_1).into(contactImage);
                // The empty-string concatenation only turns the resource string into the text set
                // on the view.
                contactName.setText(""+getResources().getString(R.string.add_favourite));
            }
        }
    }

    /**
     * Shows a full-screen dialog for a filled slot. Tapping the avatar, the name or the change row
     * dismisses it and reopens the picker for the same slot; cancel only dismisses; OK dismisses
     * and clears the slot. The caller passes a favourite already checked to be non-null.
     */
    private void editContact(Favourite favourite, int index) {

        // Final copy of the slot number so the anonymous listeners below can capture it.
        final int position = index;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_favourite);

        // Window.setStatusBarColor exists only from API 21, so both status-bar calls are guarded
        // by the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));

        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
        // Stretches the dialog window to fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final ImageView image_avatar = (ImageView) dialog.findViewById(R.id.image_avatar);
        final TextView text_name = (TextView) dialog.findViewById(R.id.text_name);
        final LinearLayout linear_cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        final LinearLayout linear_Ok = (LinearLayout) dialog.findViewById(R.id.layout_Ok);
        final LinearLayout linear_Change = (LinearLayout) dialog.findViewById(R.id.linear_change);

        //*************  set the values to TextViews and ImageView *************//

        if (favourite.getImageUrl() != null && favourite.getImageUrl().trim().length() > 0) {
            // Unlike the slot view, no placeholder or error image is set here, so a failed load
            // leaves the avatar as the layout defines it.
            Picasso.with(getContext()).load(favourite.getImageUrl()).into(image_avatar);
        } else {
            // Without a URL the dialog shows the generic contact avatar, not the slot's numbered
            // avatar.
            image_avatar.setImageResource(R.drawable.contact_avatar);
        }
        text_name.setText(favourite.getName());

        //*************  set on click listeners to views *************//

        image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoAddFavourite(position);

            }
        });

        text_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                gotoAddFavourite(position);

            }
        });

        linear_Change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoAddFavourite(position);

            }
        });

        linear_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // OK removes the favourite; the dialog is dismissed first so the slot redraw happens
        // behind no open window.
        linear_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeContact(position);

            }
        });


        dialog.show();
    }

    /**
     * Clears one stored slot, re-reads it, and redraws it with isAdd true so the empty slot shows
     * the add prompt with its numbered top_contact drawable. An index outside 1 to 4 matches no
     * case and does nothing.
     */
    private void removeContact(int index) {

        ContactTopSet objContact = new ContactTopSet(getActivity());

        switch (index) {
            case 1:
                objContact.setContactRemove1();
                // Re-reading after the remove keeps the field equal to storage; when the store is
                // empty the read gives null, which takes setContactView's add-prompt branch.
                favourite1 = objContact.getContact1(Favourite.class);
                setContactView(favourite1, contactImage1, contactName1, R.drawable.top_contact_1, true);
                break;
            case 2:
                objContact.setContactRemove2();
                favourite2 = objContact.getContact2(Favourite.class);
                setContactView(favourite2, contactImage2, contactName2, R.drawable.top_contact_2, true);
                break;
            case 3:
                objContact.setContactRemove3();
                favourite3 = objContact.getContact3(Favourite.class);
                setContactView(favourite3, contactImage3, contactName3, R.drawable.top_contact_3, true);


                break;
            case 4:
                objContact.setContactRemove4();
                favourite4 = objContact.getContact4(Favourite.class);
                setContactView(favourite4, contactImage4, contactName4, R.drawable.top_contact_4, true);

                break;
        }


    }

    /**
     * Opens a full-screen picker listing the contacts held in Home.contactDetailsArrayList for
     * slot position. Typing filters the adapter, the search icon shows or hides the search bar,
     * the back arrow closes the dialog, and tapping a row stores that contact in the slot unless
     * its number is already a favourite.
     */
    private void addFavourite(final int position) {
        final ArrayList<ContactDetails> contactList = new ArrayList<>();
        // contactList is a new list filled from the shared one below, so the adapter gets its own
        // list object rather than the shared one.
        final Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
        dialog.setContentView(R.layout.add_favourite_contacts_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
        }

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the soft keyboard hidden when the dialog opens, since the search bar starts hidden
        // too.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final RecyclerView contactListRV;
        final EditText searchEdit;
        final LinearLayout LayImgBackArrow;
        final RelativeLayout layoutSearch;
        ImageView searchIcon;

        contactListRV = (RecyclerView) dialog.findViewById(R.id.tcContactListRV);
        searchEdit = (EditText) dialog.findViewById(R.id.edt_searchContact);
        LayImgBackArrow = (LinearLayout) dialog.findViewById(R.id.LayImgBackArrow);
        layoutSearch = (RelativeLayout) dialog.findViewById(R.id.realtiveLayoutSearch);
        contactList.addAll(Home.contactDetailsArrayList);
        searchIcon = (ImageView) dialog.findViewById(R.id.country_search_icon);
        final ContactAdapterForTC objAdapter = new ContactAdapterForTC(contactList, getActivity());
        contactListRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactListRV.setAdapter(objAdapter);
        // The search bar starts hidden and is shown only through the search icon toggle.
        layoutSearch.setVisibility(View.GONE);
        // The dialog is shown before the listeners are attached; all of them are set during this
        // call, before any user input can reach them.
        dialog.show();

        LayImgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence seq, int start,
                                      int before, int count) {

                // Each text change passes the whole current query to the adapter, so row indices
                // seen by the click handler below are positions in the filtered list.
                objAdapter.filter(String.valueOf(seq));

            }

            @Override
            public void beforeTextChanged(CharSequence seq, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between GONE and VISIBLE; the query text is not cleared when the bar is
                // hidden.
                if (layoutSearch.getVisibility() == View.GONE) {
                    layoutSearch.setVisibility(View.VISIBLE);

                } else {
                    layoutSearch.setVisibility(View.GONE);
                }
            }
        });

        // position is the slot being filled, captured from addFavourite; index is the tapped row
        // in the adapter. All four cases run the same steps and differ only in the setter and slot
        // number used.
        contactListRV.addOnItemTouchListener(new TCRecyclerItemClickListener(getActivity(), contactListRV, new TCRecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                switch (position){
                    case 1:
                        // Refuses a number already stored in any slot, including the slot being
                        // replaced, so re-picking the contact already in this slot shows the
                        // alert.
                        if (!getAllreadySet(objAdapter.getPhone(index))) {
                            ContactTopSet objContact = new ContactTopSet(getActivity());
                            Favourite fav = new Favourite();
                            fav.setName(objAdapter.getName(index));
                            fav.setPhone(objAdapter.getPhone(index));
                            // A contact image is stored as its toString() text and used later as
                            // an image URL. Without one, the URL is empty and a random unused
                            // avatar index from getImageId is stored, which setContactView later
                            // looks up in homeImagelist.
                            if (objAdapter.getImage(index) != null) {
                                fav.setImageUrl(objAdapter.getImage(index).toString());
                            } else {
                                fav.setImageUrl("");
                                fav.setIntImageId(getImageId());
                            }
                            // Storage is written before setbackResult, which reads the slot back
                            // to refresh the field and view.
                            objContact.setContact1(fav);

                            setbackResult(1);
                            dialog.dismiss();

                        } else {
                            // On a duplicate the alert is shown and the picker stays open so
                            // another contact can be chosen.
                            CustomDisplay objCustomDisplay = new CustomDisplay(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save));
                            objCustomDisplay.errorDialogOK();
                        }

                        break;
                    case 2:
                        if (!getAllreadySet(objAdapter.getPhone(index))) {
                            ContactTopSet objContact = new ContactTopSet(getActivity());
                            Favourite fav = new Favourite();
                            fav.setName(objAdapter.getName(index));
                            fav.setPhone(objAdapter.getPhone(index));
                            if (objAdapter.getImage(index) != null) {
                                fav.setImageUrl(objAdapter.getImage(index).toString());
                            } else {
                                fav.setImageUrl("");
                                fav.setIntImageId(getImageId());
                            }
                            objContact.setContact2(fav);
                            setbackResult(2);
                            dialog.dismiss();

                        } else {
                            CustomDisplay objCustomDisplay = new CustomDisplay(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save));
                            objCustomDisplay.errorDialogOK();
                        }

                        break;
                    case 3:
                        if (!getAllreadySet(objAdapter.getPhone(index))) {
                            ContactTopSet objContact = new ContactTopSet(getActivity());
                            Favourite fav = new Favourite();
                            fav.setName(objAdapter.getName(index));
                            fav.setPhone(objAdapter.getPhone(index));
                            if (objAdapter.getImage(index) != null) {
                                fav.setImageUrl(objAdapter.getImage(index).toString());
                            } else {
                                fav.setImageUrl("");
                                fav.setIntImageId(getImageId());
                            }
                            objContact.setContact3(fav);

                            setbackResult(3);
                            dialog.dismiss();

                        } else {
                            CustomDisplay objCustomDisplay = new CustomDisplay(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save));
                            objCustomDisplay.errorDialogOK();
                        }

                        break;
                    case 4:
                        if (!getAllreadySet(objAdapter.getPhone(index))) {
                            ContactTopSet objContact = new ContactTopSet(getActivity());
                            Favourite fav = new Favourite();
                            fav.setName(objAdapter.getName(index));
                            fav.setPhone(objAdapter.getPhone(index));
                            if (objAdapter.getImage(index) != null) {
                                fav.setImageUrl(objAdapter.getImage(index).toString());
                            } else {
                                fav.setImageUrl("");
                                fav.setIntImageId(getImageId());
                            }
                            objContact.setContact4(fav);

                            setbackResult(4);
                            dialog.dismiss();

                        } else {
                            CustomDisplay objCustomDisplay = new CustomDisplay(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.alert_allready_save));
                            objCustomDisplay.errorDialogOK();
                        }

                        break;
                }

            }

            // Long presses on picker rows are deliberately ignored.
            @Override
            public void onLongItemClick(View view, int index) {

            }
        }));
    }

    /**
     * Re-reads one slot from ContactTopSet and redraws it after the picker stored a contact. isAdd
     * is false, so the drawable arguments only matter in the empty case, where they are ignored
     * and the views stay unchanged.
     */
    private void setbackResult(int index) {

        ContactTopSet objContact = new ContactTopSet(getActivity());
        switch (index) {
            case 1:
                favourite1 = objContact.getContact1(Favourite.class);
                setContactView(favourite1, contactImage1, contactName1, R.drawable.home_image_avatar1, false);
                break;
            case 2:
                favourite2 = objContact.getContact2(Favourite.class);
                setContactView(favourite2, contactImage2, contactName2, R.drawable.home_image_avatar2, false);
                break;
            case 3:
                favourite3 = objContact.getContact3(Favourite.class);
                setContactView(favourite3, contactImage3, contactName3, R.drawable.home_image_avatar3, false);
                break;
            case 4:
                favourite4 = objContact.getContact4(Favourite.class);
                setContactView(favourite4, contactImage4, contactName4, R.drawable.home_image_avatar4, false);
                break;
        }
    }

    /**
     * Returns true when phone matches the number stored in any of the four slots. Both numbers are
     * trimmed and stripped of every character except digits and '+', so "+1 (555) 010-0000" and
     * "+15550100000" compare equal. Slots that are empty or whose stored number is blank after
     * trimming are skipped, and the first match returns at once.
     */
    private boolean getAllreadySet(String phone) {
        boolean isAlreadySet = false;
        ContactTopSet objContact = new ContactTopSet(getActivity());
        // These locals shadow the fields of the same names, so the check reads fresh values from
        // storage rather than the cached ones.
        Favourite favourite1 = objContact.getContact1(Favourite.class);
        Favourite favourite2 = objContact.getContact2(Favourite.class);
        Favourite favourite3 = objContact.getContact3(Favourite.class);
        Favourite favourite4 = objContact.getContact4(Favourite.class);

        if (favourite1 != null) {
            if (favourite1.getPhone().trim().length() > 0) {
                // After stripping, only digits and '+' remain, so equalsIgnoreCase below behaves
                // the same as equals.
                String entryNumber1 = favourite1.getPhone().trim().replaceAll("[^0-9+]", "");
                String mcontact = phone.trim().replaceAll("[^0-9+]", "");
                if (entryNumber1.equalsIgnoreCase(mcontact)) {
                    isAlreadySet = true;
                    return isAlreadySet;
                }
            }
        }


        if (favourite2 != null) {
            if (favourite2.getPhone().trim().length() > 0) {
                String entryNumber2 = favourite2.getPhone().trim().replaceAll("[^0-9+]", "");
                String mcontact = phone.trim().replaceAll("[^0-9+]", "");
                if (entryNumber2.equalsIgnoreCase(mcontact)) {
                    isAlreadySet = true;
                    return isAlreadySet;
                }
            }
        }

        if (favourite3 != null) {
            if (favourite3.getPhone().trim().length() > 0) {
                String entryNumber3 = favourite3.getPhone().trim().replaceAll("[^0-9+]", "");
                String mcontact = phone.trim().replaceAll("[^0-9+]", "");
                if (entryNumber3.equalsIgnoreCase(mcontact)) {
                    isAlreadySet = true;
                    return isAlreadySet;
                }
            }
        }

        if (favourite4 != null) {
            if (favourite4.getPhone().trim().length() > 0) {
                String entryNumber4 = favourite4.getPhone().trim().replaceAll("[^0-9+]", "");
                String mcontact = phone.trim().replaceAll("[^0-9+]", "");
                if (entryNumber4.equalsIgnoreCase(mcontact)) {
                    isAlreadySet = true;
                    return isAlreadySet;
                }
            }
        }

        return isAlreadySet;
    }

    /**
     * Picks an avatar index from 0 to 8 for a favourite with no image. It collects the indices
     * held by slots that also have no image URL and chooses at random among the rest; for example,
     * held indices {2, 5} leave {0, 1, 3, 4, 6, 7, 8}, each with equal chance. With nothing held,
     * any of the nine may come back.
     */
    private int getImageId() {
        // These nine indices match the nine entries of homeImagelist, so any value returned here
        // is a valid lookup there.
        List<Integer> imageIds = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8);
        List<Integer> savedImageIds = new ArrayList<>();
        List<Integer> availableImageIds = new ArrayList<>();

        // The slot being filled is read too, so its previous avatar index counts as taken when a
        // contact replaces it.
        ContactTopSet objContact = new ContactTopSet(getActivity());
        Favourite favourite1 = objContact.getContact1(Favourite.class);
        Favourite favourite2 = objContact.getContact2(Favourite.class);
        Favourite favourite3 = objContact.getContact3(Favourite.class);
        Favourite favourite4 = objContact.getContact4(Favourite.class);

        if (favourite1 != null) {
            // Only slots with a null or blank URL contribute, because slots with a URL do not show
            // an avatar from the list.
            if (favourite1.getImageUrl() == null || favourite1.getImageUrl().trim().length() == 0) {
                savedImageIds.add(favourite1.getIntImageId());
            }
        }

        if (favourite2 != null) {
            if (favourite2.getImageUrl() == null || favourite2.getImageUrl().trim().length() == 0) {
                savedImageIds.add(favourite2.getIntImageId());
            }
        }

        if (favourite3 != null) {
            if (favourite3.getImageUrl() == null || favourite3.getImageUrl().trim().length() == 0) {
                savedImageIds.add(favourite3.getIntImageId());
            }
        }

        if (favourite4 != null) {
            if (favourite4.getImageUrl() == null || favourite4.getImageUrl().trim().length() == 0) {
                savedImageIds.add(favourite4.getIntImageId());
            }
        }


        // At most four slots can add indices, so at least five of the nine stay available once any
        // are taken.
        if (savedImageIds.size() > 0) {
            for (int i : imageIds) {
                if (!savedImageIds.contains(i)) {
                    availableImageIds.add(i);

                }
            }

            if(availableImageIds.size() > 0){
                Random r = new Random();
                // nextInt(n) returns 0 to n-1, a valid position in availableImageIds; the value
                // stored there, not the position, is returned.
                int index = r.nextInt(availableImageIds.size());
                return availableImageIds.get(index);
            }else{
                Random r = new Random();
                int index = r.nextInt(imageIds.size());
                return imageIds.get(index);
            }

        }else{
            // With no avatars in use, every one of the nine indices is equally likely.
            Random r = new Random();
            int index = r.nextInt(imageIds.size());
            return imageIds.get(index);
        }


    }



}
