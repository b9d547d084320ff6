package com.fenvinix.row.calls.adapters.items;

/**
 * One row of the recent-calls list, built by CallLogDatabaseHelper.setCallLogArray from a call log
 * row: the name and number called, the day label ("HH:mm", "Yesterday", "N Days Ago"), the
 * "mm:ss" duration ("00:00" for an unanswered call), the row id, the contact picture uri and the
 * epoch millis the list is sorted by.
 */
public class RecentCallLogModel {

    private String callName;
    private String callPhoneNumber;
    private String callDaylog;
    private String callDuration;
    private int callId;
    private String thumb;
    private String dateToSort;

    public String getCall_Name() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getCall_phoneNumber() {
        return callPhoneNumber;
    }

    public void setCallPhoneNumber(String callPhoneNumber) {
        this.callPhoneNumber = callPhoneNumber;
    }

    public String getCallDaylog() {
        return callDaylog;
    }

    public void setCallDaylog(String callDaylog) {
        this.callDaylog = callDaylog;
    }

    public String getCall_duration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public int getCall_id() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setDateToSort(String dateToSort) {
        this.dateToSort = dateToSort;
    }
}
