/*
 * Event payload for one finished call: its cost, duration in minutes, balance after the call, the
 * number dialled and a message. All values are set once in the constructor and only read through
 * getters.
 */
package com.fenvinix.row.calls.eventbus;

public class CallInfoEventModel {
    /**
     * These are boxed Double values, so they may be null and need checking before unboxing.
     */
    private Double callCost,durationInMinute;
    private String accountBalanceAfterCall,calledNumber,message;

    public CallInfoEventModel(Double callCost, Double durationInMinute, String accountBalanceAfterCall, String calledNumber, String message) {
        this.callCost = callCost;
        this.durationInMinute = durationInMinute;
        this.accountBalanceAfterCall = accountBalanceAfterCall;
        this.calledNumber = calledNumber;
        this.message = message;
    }

    public Double getCallCost() {
        return callCost;
    }

    public Double getDurationInMinute() {
        return durationInMinute;
    }

    public String getAccountBalanceAfterCall() {
        return accountBalanceAfterCall;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public String getMessage() {
        return message;
    }

}
