/*
 * Receives events published under a subscribed name, together with their data.
 */
package com.mimedex.lefan.events;

public interface EventListener {
    public void onEvent(String eventName, Object data);
}
