/*
 * Immutable payload handed to each observer; it carries only the posted name.
 */
package com.drateno.notification;

/**
 * What an observer receives as the data argument of Observer.update.
 */
public class Notification {

    public final String name;

    public Notification(String name) {
        this.name = name;
    }
}
