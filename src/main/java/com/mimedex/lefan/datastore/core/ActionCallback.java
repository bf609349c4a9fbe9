/*
 * Receives the outcome of an action that returns no data: completion or an error message.
 */
package com.mimedex.lefan.datastore.core;

public interface ActionCallback {
    public void onComplete();
    public void onError(String errMessage);
}
