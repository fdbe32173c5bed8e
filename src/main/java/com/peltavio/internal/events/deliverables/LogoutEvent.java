/*
 * Logout event carrying only the base name, type and id, with the same label in both slots.
 */
package com.peltavio.internal.events.deliverables;

public class LogoutEvent extends BasePrimerEvent{

    private static final String EVENT_NAME = "PMR Logout";

    public LogoutEvent() {
        super(EVENT_NAME, EVENT_NAME);
    }
}
