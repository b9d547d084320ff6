/*
 * Shows phone contacts in a RecyclerView and narrows them by a search text. The list given to the
 * constructor is the one shown, and a full copy is taken at that moment. filter empties the shown
 * list and refills it from that copy, so the caller's list changes with every search. Binding
 * loads the photo through Picasso or, with no photo, picks a built-in avatar by row position.
 */
package com.fenvinix.row.calls.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinix.row.calls.ContactDetailsSupport.ContactDetails;
import com.fenvinix.row.calls.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Rows of phone contacts (photo or avatar, name, number). filter narrows the list it was given in
 * place, so positions passed to getName / getPhone / getImage are those of the rows shown.
 */
public class ContactAdapterForTC extends RecyclerView.Adapter<ContactAdapterForTC.ContactViewHolder> {

    /**
     * The avatar is chosen by position modulo 4: row 5 gets contact_avatar_1 (5 % 4 = 1). A
     * contact's avatar can therefore change when filtering moves its row.
     */
    private static final List<Integer> AVATARS = Arrays.asList(R.drawable.contact_avatar,
            R.drawable.contact_avatar_1, R.drawable.contact_avatar_2, R.drawable.contact_avatar_3);

    /**
     * The caller's own list; filter clears and refills it, so the caller sees the filtered rows
     * too.
     */
    private final List<ContactDetails> contacts;
    /**
     * A snapshot taken at construction; contacts added to the caller's list afterwards are dropped
     * at the next filter.
     */
    private final List<ContactDetails> allContacts;
    private final Context context;

    public ContactAdapterForTC(List<ContactDetails> contacts, Context context) {
        this.contacts = contacts;
        this.allContacts = new ArrayList<>(contacts);
        this.context = context;
    }

    /**
     * Keeps the contacts whose name (any case) or number contains text; "" shows them all again.
     */
    public void filter(String text) {
        // Name and query are lowercased with the same locale, so "ann" matches "Joanna". Numbers
        // are compared as stored, so "0123" does not match "01 23".
        String query = text.toLowerCase(Locale.getDefault());
        contacts.clear();
        for (ContactDetails contact : allContacts) {
            // A null name or number counts as "", which only the empty query keeps.
            String name = contact.getName() == null ? "" : contact.getName().toLowerCase(Locale.getDefault());
            String number = contact.getNumber() == null ? "" : contact.getNumber();
            // Kept rows stay in the order of the snapshot.
            if (query.length() == 0 || name.contains(query) || number.contains(query)) {
                contacts.add(contact);
            }
        }
        // The whole list is redrawn, since rows may be removed anywhere.
        notifyDataSetChanged();
    }

    public String getName(int position) {
        return contacts.get(position).getName();
    }

    public String getPhone(int position) {
        return contacts.get(position).getNumber();
    }

    /** The contact's photo uri, or null when it has none. */
    public Uri getImage(int position) {
        // An empty photo string also counts as no photo.
        String photo = contacts.get(position).getPhoto();
        return photo == null || photo.length() == 0 ? null : Uri.parse(photo);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact_row, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        holder.name.setText(getName(position));
        holder.number.setText(getPhone(position));
        Uri photo = getImage(position);
        if (photo != null) {
            // The placeholder shows while the photo loads; Picasso cancels an earlier request for
            // the same ImageView when a holder is reused.
            Picasso.with(context).load(photo).placeholder(R.drawable.contact_avatar).into(holder.picture);
        } else {
            holder.picture.setImageResource(AVATARS.get(position % AVATARS.size()));
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Finds the row's three views once per inflated row, so binding doesn't search the layout
     * again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final TextView number;

        ContactViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.contact_row_pic);
            name = (TextView) itemView.findViewById(R.id.contact_row_name);
            number = (TextView) itemView.findViewById(R.id.contact_row_number);
        }
    }
}
