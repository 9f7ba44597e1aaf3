/*
 * Stand-in for an Adjust SDK event (com.adjust.sdk.AdjustEvent): its token and revenue.
 */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    /** "token", or "token=revenue currency" for an event with revenue. */
    @Override
    public String toString() {
        return currency == null ? eventToken : eventToken + "=" + revenue + " " + currency;
    }
}
