package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * Only the id and name. The full account data is UserProfile.
 */
public class User implements Serializable {

    private static final long serialVersionUID = -6440730656623476760L;

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
