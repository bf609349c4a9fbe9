package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * Unlike most models, it does not implement Identifiable, although it has an id.
 */
public class LefanCategory implements Serializable {

    private static final long serialVersionUID = 5175525954951816662L;

    private Long id;

    private String title;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
