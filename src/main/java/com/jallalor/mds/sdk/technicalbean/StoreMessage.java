/*
 * Pairs a StoreMessageInfo with the Event that names the confirmed choice. Both references are
 * fixed by the constructor, but the StoreMessageInfo they point to can still change through its
 * setters.
 */
package com.jallalor.mds.sdk.technicalbean;

/**
 * EventBus message from a shop choice screen: the chosen values and what was confirmed.
 */
public class StoreMessage {
    private StoreMessageInfo message;
    private Event event;

    public StoreMessage(StoreMessageInfo message, Event event) {
        this.message = message;
        this.event = event;
    }

    public StoreMessageInfo getMessage() {
        return message;
    }

    public Event getEvent() {
        return event;
    }
}
