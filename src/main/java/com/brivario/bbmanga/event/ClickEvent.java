/*
 * Event with no fields; subscribers react to its type alone.
 */
package com.brivario.bbmanga.event;

public class ClickEvent {
    public ClickEvent() {

    }
}
