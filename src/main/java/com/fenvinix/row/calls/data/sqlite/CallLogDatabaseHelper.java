/*
 * Keeps a capped recent-call history and a capped message list in one SQLite database, and
 * rebuilds the launcher's in-memory call list from the call table. insertCallLog and
 * insertMessageCenter add a row, count the rows, and once the count passes the limit remove the
 * row with the lowest id. Removing a call row through deleteCalllogId also runs setCallLogArray,
 * which reads the newest 50 rows and refills LauncherActivity.mCallLogData. Both tables belong to
 * schema version 1, and an upgrade drops and recreates them.
 */
package com.fenvinix.row.calls.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.fenvinix.row.calls.adapters.items.RecentCallLogModel;
import com.fenvinix.row.calls.tinkerSupport.CommonMethods;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;

import java.util.Calendar;

public class CallLogDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MyOkkiDatabase";
    /**
     * Cap for the message table: after an insert pushes the count above 20, the row with the
     * lowest id is deleted.
     */
    private static final int MESSAGELIMIT = 20;
    /**
     * Used both as the trim threshold in insertCallLog and as the LIMIT in getCallLog, so the
     * table and the loaded list stay the same size.
     */
    public static final int CALLLOGLIMIT = 50;


    public CallLogDatabaseHelper(Context context) {

        // Schema version 1; raising it makes onUpgrade run, which discards both tables.
        super(context, DATABASE_NAME, null, 1);
    }

    public CallLogDatabaseHelper(Context context, String DatabaseName, SQLiteDatabase.CursorFactory factory, int version) {
        // Lets a caller choose the file name and version; with a different name the data lives in
        // a separate file.
        super(context, DatabaseName, factory, version);
    }


    private static final String TABLE_MESSAGE = "message_center";

    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_SUBTITLE = "subtittle";
    public static final String MESSAGE_TITLE = "tittle";
    public static final String MESSAGE_TYPE = "type";
    public static final String MESSAGE_DATETIME = "datetime";
    public static final String MESSAGE_FIRST = "first";
    public static final String MESSAGE_IMAGE_URL = "imageurl";

    private static final String TABLE_CALLLOG = "call_log";

    public static final String CALLLOG_ID = "calllog_id";
    public static final String CALLLOG_NAME = "name";
    public static final String CALLLOG_PHONENUMBER = "phonenumber";
    public static final String CALLLOG_IMAGE = "image";
    /**
     * Shares the column name "datetime" with MESSAGE_DATETIME, which is harmless because they sit
     * in different tables. setCallLogArray parses this text with Long.parseLong, so it must hold
     * epoch milliseconds as digits.
     */
    public static final String CALLLOG_DATETIME = "datetime";
    public static final String CALLLOG_DURATION = "duration";

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {

        // AUTOINCREMENT keeps ids increasing and never reused, so the lowest id is the oldest row
        // and the highest is the newest. Trimming and the DESC ordering both rely on this.
        String CREATE_TABLE_CALLLOG = "CREATE TABLE " + TABLE_CALLLOG + " (" +
                CALLLOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CALLLOG_NAME + " TEXT, " +
                CALLLOG_PHONENUMBER + " TEXT, " +
                CALLLOG_DATETIME + " TEXT," +
                CALLLOG_IMAGE + " TEXT, " +
                CALLLOG_DURATION + " TEXT);";

        db.execSQL(CREATE_TABLE_CALLLOG);

        // Only this table uses IF NOT EXISTS; the call table's CREATE fails if that table already
        // exists.
        String CREATE_TABLE_MESAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" +
                MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                MESSAGE_TYPE + " INTEGER, " +
                MESSAGE_DATETIME + " TEXT," +
                MESSAGE_TITLE + " TEXT, " +
                MESSAGE_SUBTITLE + " TEXT, " +
                MESSAGE_FIRST + " INTEGER, " +
                MESSAGE_IMAGE_URL + " TEXT);";

        db.execSQL(CREATE_TABLE_MESAGE);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no rows: both tables are dropped before onCreate builds them empty
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        onCreate(db);
    }


    //   Calllog start


    public void insertCallLog(String calllogName, @NonNull String calllogPhoneNumber, String calllogDuration, String image, String datatime) {

        // Name, image and duration may be null and are stored as NULL; the phone number is
        // annotated non-null.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(CALLLOG_NAME, calllogName);
        contentValues.put(CALLLOG_PHONENUMBER, calllogPhoneNumber);
        contentValues.put(CALLLOG_DATETIME, datatime);
        contentValues.put(CALLLOG_IMAGE, image);
        contentValues.put(CALLLOG_DURATION, calllogDuration);
        sqLiteDatabase.insert(TABLE_CALLLOG, null, contentValues);
        // Only one row is removed per insert. For example, 51 rows become 50 after the oldest is
        // deleted. The in-memory list is refreshed only on this path, through deleteCalllogId.
        if (getCallLogCount() > CALLLOGLIMIT) {
            deleteCallLogLimit();
        }
    }


    public int getLastInsertID(){
        int id = 0;
        Cursor cursor = null;
        SQLiteDatabase  sqLiteDatabase = this.getWritableDatabase();
        // Because ids autoincrement, MAX(id) is the id of the newest call row.
        cursor = sqLiteDatabase.rawQuery("SELECT MAX("+CALLLOG_ID+") FROM "+TABLE_CALLLOG, null);

        if (cursor != null) {
            cursor.moveToFirst();
            id = cursor.getInt(0);
        }
        cursor.close();
        sqLiteDatabase.close();
        return id;
    }

    public int getCallLogCount() {
        // The count is read as text and parsed. If nothing is read, the empty string fails to
        // parse and the method returns 0.
        String count = "";
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select count(*) as count from " + TABLE_CALLLOG, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getString(cursor.getColumnIndex("count"));
        }
        cursor.close();
        int countInt = 0;
        try {
            countInt = Integer.valueOf(count);
        } catch (NumberFormatException ignored) {

        }
        return countInt;
    }

    /**
     * Picks the single row with the smallest id, which is the oldest row, and deletes it through
     * deleteCalllogId so that the launcher list is refreshed as well.
     */
    public void deleteCallLogLimit() {
        int callLogId;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select " + CALLLOG_ID + " from " + TABLE_CALLLOG + " order by " + CALLLOG_ID + " ASC limit 1", null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                callLogId = cursor.getInt(cursor.getColumnIndex(CALLLOG_ID));
                deleteCalllogId(callLogId);
            }
            cursor.close();
        }
    }

    public void deleteCalllogId(int calllog_id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_CALLLOG, CALLLOG_ID + " = ?", new String[]{Integer.toString(calllog_id)});
        // Reloads LauncherActivity.mCallLogData so the list matches the table after the delete.
        setCallLogArray();
    }


    // Get Maximum of last 50 Call Logs
    public Cursor getCallLog() {
        // Returns an open cursor of at most 50 rows, newest first. The caller must close it, as
        // setCallLogArray does.
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * from " + TABLE_CALLLOG + " " + " ORDER BY " + CALLLOG_ID + " DESC limit " + CALLLOGLIMIT, null);
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the call table but leaves LauncherActivity.mCallLogData as it is.
        db.delete(TABLE_CALLLOG, null, null);
    }

    /**
     * Returns the id of the first row that matches the number, or 0 when none matches.
     * AUTOINCREMENT ids start at 1, so 0 always means "not found".
     */
    public int getPhonenumberId(String phonenumber) {
        int id = 0;
        Cursor cursor;
        String selectCallIdquery = "SELECT " + CALLLOG_ID + " FROM " + TABLE_CALLLOG + " Where " + CALLLOG_PHONENUMBER + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db.rawQuery(selectCallIdquery, new String[]{String.valueOf(phonenumber)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(CALLLOG_ID));
            }
            cursor.close();
        }
        return id;
    }

    public void setCallLogArray() {
        Cursor cursor = getCallLog();
        if (cursor != null) {
            // The list is cleared only when a cursor is returned, then refilled, so afterwards it
            // mirrors the newest 50 rows in DESC id order.
            LauncherActivity.mCallLogData.clear();
            if (cursor.moveToFirst()) {
                do {
                    String callLogName = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_NAME));
                    String callLogNumber = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_PHONENUMBER));
                    String callLogDateTime = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_DATETIME));
                    String callLogDuration = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_DURATION));
                    int callLogId = cursor.getInt(cursor.getColumnIndexOrThrow(CALLLOG_ID));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_IMAGE));
                    Calendar calendar = Calendar.getInstance();
                    // This throws NumberFormatException if the stored datetime is not a
                    // millisecond number, which ends the rebuild partway.
                    calendar.setTimeInMillis(Long.parseLong(callLogDateTime));
                    String unixTime = "" + calendar.getTimeInMillis();
                    // The absolute value of the day gap chooses the label. A gap of 0 gives the
                    // HH:mm time built from the calendar fields, 1 gives "Yesterday", and a gap of
                    // 3, for example, gives "3 Days Ago".
                    int gapDaysCall = CommonMethods.DateDiffValue(calendar);
                    String timeStampCall;
                    if (Math.abs(gapDaysCall) == 0) {
                        String hr = CommonMethods.customFormat("00", calendar.get(Calendar.HOUR_OF_DAY));
                        String min = CommonMethods.customFormat("00", calendar.get(Calendar.MINUTE));
                        timeStampCall = hr + ":" + min;
                    } else if (Math.abs(gapDaysCall) == 1) {
                        timeStampCall = "Yesterday";
                    } else {
                        timeStampCall = Math.abs(gapDaysCall) + " Days Ago";
                    }

                    RecentCallLogModel logModel = new RecentCallLogModel();
                    logModel.setCallName(callLogName);
                    logModel.setCallPhoneNumber(callLogNumber);
                    logModel.setCallDaylog(timeStampCall);
                    logModel.setCallDuration(callLogDuration);
                    logModel.setCallId(callLogId);
                    logModel.setThumb(url);
                    // The sort key is the millisecond timestamp as a string, taken back from the
                    // same calendar.
                    logModel.setDateToSort(unixTime);
                    LauncherActivity.mCallLogData.add(logModel);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /*MESSAGE CENTER */
    public void insertMessageCenter(String datetime, int type, String title, String subtitle, int first, String imageurl) {

        // The message is inserted first and then trimmed. With 21 rows, the lowest-id message is
        // deleted and 20 remain.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_DATETIME, datetime);
        contentValues.put(MESSAGE_TYPE, type);
        contentValues.put(MESSAGE_TITLE, title);
        contentValues.put(MESSAGE_FIRST, first);
        contentValues.put(MESSAGE_IMAGE_URL, imageurl);
        contentValues.put(MESSAGE_SUBTITLE, subtitle);
        sqLiteDatabase.insert(TABLE_MESSAGE, null, contentValues);
        if (getMessageCount() > MESSAGELIMIT) {
            deleteMessagelimit();
        }
        sqLiteDatabase.close();
    }

    public int getMessageCount() {
        String count = "";
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select count(*) as count from " + TABLE_MESSAGE, null);
        // Same count-as-text parse as getCallLogCount; a count that is not read yields 0.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            count = cursor.getString(cursor.getColumnIndex("count"));
        }
        cursor.close();
        int countInt = 0;
        try {
            countInt = Integer.valueOf(count);
        } catch (NumberFormatException ignored) {
        }
        return countInt;
    }

    /**
     * Deletes the message with the smallest id, the oldest one, directly and without any list
     * refresh.
     */
    public void deleteMessagelimit() {
        int messageId;
        Cursor cursor ;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        cursor = sqLiteDatabase.rawQuery("select " + MESSAGE_ID + " from " + TABLE_MESSAGE + " order by " + MESSAGE_ID + " ASC limit 1", null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                messageId = cursor.getInt(cursor.getColumnIndex(MESSAGE_ID));
                deleteMessage(messageId);
            }
            cursor.close();
        }

    }


    public Cursor getMessageCenter() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // No LIMIT here; inserts keep the table at 20 rows or fewer.
        return sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " ORDER BY " + MESSAGE_ID + " DESC", null);
    }

    public void getUpdateMessage() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_FIRST, 0);
        // Despite the name, this writes rather than reads: every message whose first flag is 1
        // gets it set to 0. The flag is written as 0 or 1 by whatever the caller passes to
        // insertMessageCenter.
        sqLiteDatabase.update(TABLE_MESSAGE, contentValues, MESSAGE_FIRST + " = '1'", null);

    }


    public void deleteMessage(int message_id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Deletes by id through a bound argument; an id with no matching row deletes nothing.
        sqLiteDatabase.delete(TABLE_MESSAGE, MESSAGE_ID + " = ?", new String[]{Integer.toString(message_id)});

    }

    public void deleteAllMessage() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all messages; the AUTOINCREMENT counter keeps going, so later ids stay higher
        // than earlier ones.
        db.delete(TABLE_MESSAGE, null, null);

    }

}
