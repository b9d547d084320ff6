/*
 * Exercises CallLogDatabaseHelper on the Robolectric app's database. The call log keeps its newest
 * 50 rows and the message table its newest 20, both read newest first. The tests also cover insert
 * ids, counts, deletion by id and clearing. The call-log test additionally checks
 * LauncherActivity.mCallLogData, the shared list the helper refreshes after a trim or a delete.
 */
package com.fenvinix.row.calls.push;

import android.database.Cursor;

import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The call log and message store's caps, order, ids, counts and clearing. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    /**
     * JUnit creates a new test object for each method, so each test gets its own helper on the
     * same app.
     */
    private final CallLogDatabaseHelper db = new CallLogDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void callLogKeepsNewestFiftyNewestFirst() {
        long now = System.currentTimeMillis();
        // All 51 rows share one timestamp, so the newest-first order seen here cannot come from
        // the time. Row i has number "0700" + i, so the first is "07001" and the last "070051".
        for (int i = 1; i <= 51; i++) {
            db.insertCallLog("Name " + i, "0700" + i, "01:05", "", String.valueOf(now));
        }
        assertEquals(50, db.getCallLogCount());
        // The last insert id is 51 even though only 50 rows remain after the trim.
        assertEquals(51, db.getLastInsertID());
        // The first row was trimmed, so its lookup gives 0; the second row kept id 2.
        assertEquals(0, db.getPhonenumberId("07001"));
        assertEquals(2, db.getPhonenumberId("07002"));

        Cursor newest = db.getCallLog();
        newest.moveToFirst();
        assertEquals("070051", newest.getString(newest.getColumnIndex(CallLogDatabaseHelper.CALLLOG_PHONENUMBER)));
        newest.close();
        // The trim refreshed the shared list from the newest rows.
        assertEquals(50, LauncherActivity.mCallLogData.size());
        assertEquals("070051", LauncherActivity.mCallLogData.get(0).getCall_phoneNumber());
        // A call from today shows its time as HH:mm in the shared list.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), LauncherActivity.mCallLogData.get(0).getCallDaylog());

        // Deleting id 51 removes the newest row and refreshes the shared list, so "070050" comes
        // first.
        db.deleteCalllogId(51);
        assertEquals(49, db.getCallLogCount());
        assertEquals("070050", LauncherActivity.mCallLogData.get(0).getCall_phoneNumber());
        db.deleteAll();
        assertEquals(0, db.getCallLogCount());
    }

    @Test
    public void messageStoreKeepsNewestTwentyNewestFirst() {
        // 21 inserts leave 20 rows. The first one is dropped, so the newest is "Title 21" and the
        // oldest kept is "Title 2".
        for (int i = 1; i <= 21; i++) {
            db.insertMessageCenter(String.valueOf(i), 4, "Title " + i, "Text " + i, 1, "");
        }
        assertEquals(20, db.getMessageCount());
        Cursor messages = db.getMessageCenter();
        assertEquals(20, messages.getCount());
        messages.moveToFirst();
        assertEquals("Title 21", messages.getString(messages.getColumnIndex(CallLogDatabaseHelper.MESSAGE_TITLE)));
        // The newest message's id is read from the cursor so the delete below removes exactly that
        // row.
        int newestId = messages.getInt(messages.getColumnIndex(CallLogDatabaseHelper.MESSAGE_ID));
        messages.moveToLast();
        assertEquals("Title 2", messages.getString(messages.getColumnIndex(CallLogDatabaseHelper.MESSAGE_TITLE)));
        messages.close();

        db.deleteMessage(newestId);
        assertEquals(19, db.getMessageCount());
        db.deleteAllMessage();
        assertEquals(0, db.getMessageCount());
    }
}
