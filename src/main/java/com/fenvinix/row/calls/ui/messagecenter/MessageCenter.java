/*
 * Clears the unread counter, copies the rows from getMessageCenter into the messages list, then
 * has the database mark them read, so each row keeps the title weight it had before this visit.
 * MessageAdapter draws that list into the ListView. The per-row delete button and the delete-all
 * link change the database and the list together, then call notifyDataSetChanged so the view
 * refreshes. The helper opened in onCreate stays open for these clicks and is closed in onDestroy.
 */
package com.fenvinix.row.calls.ui.messagecenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the stored push messages, newest first, and marks them read. The unread count that
 * MyFirebaseMessagingService keeps under "messagecount" goes back to 0 when it opens.
 */
public class MessageCenter extends Activity {

    /**
     * Opened in onCreate and closed in onDestroy; the click listeners rely on it being open in
     * between.
     */
    CallLogDatabaseHelper db;
    /**
     * The adapter's only data source; rows are added by loadMessages and removed only together
     * with the matching database delete.
     */
    ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
    MessageAdapter adapter;
    ListView messageList;

    /**
     * One row as read from the cursor; time is already formatted for display, and unread is the
     * stored flag at load time.
     */
    static class MessageItem {
        int id;
        String title, text, time, imageUrl;
        boolean unread;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_message_center);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() writes in the background; the count is cleared as soon as the screen opens,
        // whether or not any message loads.
        settings.edit().putInt("messagecount", 0).apply();

        db = new CallLogDatabaseHelper(this);
        // Must run before the mark-read call below, or every message would load as already read.
        loadMessages();
        // Rows read above keep their unread mark for this visit; the store now has them read.
        db.getUpdateMessage();

        messageList = (ListView) findViewById(R.id.list_messages);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.linear_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView deleteAllView = (TextView) findViewById(R.id.text_delete_all);
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database rows go first, then the in-memory list, so the empty list matches
                // what a reload would read.
                db.deleteAllMessage();
                messages.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadMessages() {
        // The pattern gives the day, the short month name, the year and a 24-hour time, in the
        // device's locale.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
        Cursor cursor = db.getMessageCenter();
        // moveToFirst is false for an empty result, which leaves messages empty and the list
        // blank.
        if (cursor.moveToFirst()) {
            do {
                MessageItem item = new MessageItem();
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow(CallLogDatabaseHelper.MESSAGE_ID));
                item.title = cursor.getString(cursor.getColumnIndexOrThrow(CallLogDatabaseHelper.MESSAGE_TITLE));
                item.text = cursor.getString(cursor.getColumnIndexOrThrow(CallLogDatabaseHelper.MESSAGE_SUBTITLE));
                item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(CallLogDatabaseHelper.MESSAGE_IMAGE_URL));
                // Only the value 1 counts as unread; 0 or any other number gives a normal-weight
                // title.
                item.unread = cursor.getInt(cursor.getColumnIndexOrThrow(CallLogDatabaseHelper.MESSAGE_FIRST)) == 1;
                // The service stores the arrival time as epoch milliseconds.
                String datetime = cursor.getString(cursor.getColumnIndexOrThrow(CallLogDatabaseHelper.MESSAGE_DATETIME));
                try {
                    // A null or non-numeric value such as "abc" makes Long.parseLong throw
                    // NumberFormatException, and the row gets an empty time instead of stopping
                    // the load.
                    item.time = format.format(new Date(Long.parseLong(datetime)));
                } catch (NumberFormatException e) {
                    item.time = "";
                }
                messages.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public MessageItem getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The database id, so ListView item ids match the key that deleteMessage uses.
            return messages.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps what the previous item set, so every text, the image visibility
            // and the delete listener are set again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageCenter.this).inflate(R.layout.row_message_center, parent, false);
            }
            final MessageItem item = messages.get(position);
            TextView titleView = (TextView) convertView.findViewById(R.id.text_message_title);
            TextView textView = (TextView) convertView.findViewById(R.id.text_message_text);
            TextView timeView = (TextView) convertView.findViewById(R.id.text_message_time);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_message);
            ImageView deleteView = (ImageView) convertView.findViewById(R.id.image_delete_message);

            titleView.setText(item.title);
            titleView.setTypeface(null, item.unread ? Typeface.BOLD : Typeface.NORMAL);
            textView.setText(item.text);
            timeView.setText(item.time);
            // Rows without an image hide the view entirely so the text takes its space; otherwise
            // Picasso loads the image and scales it to fit the view.
            if (TextUtils.isEmpty(item.imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(getApplicationContext()).load(item.imageUrl).fit().into(imageView);
            }
            // The listener captures this bind's item and is replaced on every bind, so a recycled
            // row never deletes the item it showed before.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    db.deleteMessage(item.id);
                    // remove(Object) drops this exact entry because MessageItem does not override
                    // equals; the row's position is not used.
                    messages.remove(item);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
