package com.brileza.android.bean;

/**
 * An EventBus event carrying one message name, e.g. "event_message_bind" when a page asks for the
 * pushed route.
 */
public class MessageWrap {
    public final String message;

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }

    private MessageWrap(String message) {
        this.message = message;
    }
}
