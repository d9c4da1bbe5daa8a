/*
 * Fixed once built: the constructor sets both fields and only getters follow. The Event tells a
 * receiver which confirmation the message text belongs to.
 */
package com.jallalor.mds.sdk.technicalbean;

/**
 * EventBus message from a technician choice screen: the chosen text and what was confirmed.
 */
public class MessageEvent {
    private String message;
    private Event event;

    public MessageEvent(String message, Event event) {
        this.message = message;
        this.event = event;
    }

    public String getMessage() {
        return message;
    }

    public Event getEvent() {
        return event;
    }
}
