/*
 * Two-outcome callback for a calendar event: success carries txId, fail carries an error.
 */
package com.brileza.android.listener;

public interface CalendarEventInterface {
    void success(String txId);
    void fail(String error);
}
