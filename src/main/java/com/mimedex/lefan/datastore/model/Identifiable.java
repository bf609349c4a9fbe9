/*
 * Contract for model objects that expose a Long id.
 */
package com.mimedex.lefan.datastore.model;

public interface Identifiable {
    public Long getId();
}
