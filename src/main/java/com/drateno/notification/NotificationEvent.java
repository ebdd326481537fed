/*
 * Carries only the name that NotificationCenter.post matches against registered names; a post with
 * no observers for that name does nothing.
 */
package com.drateno.notification;

/**
 * An event to post through NotificationCenter, named like "com.drateno.notification.MainActivityChanged".
 */
public class NotificationEvent {

    private String name;

    public NotificationEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
