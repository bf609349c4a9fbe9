package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * The pop-up ad. MainActivity skips an ad with a blank image, and a blank action does nothing.
 */
public class AppAd implements Serializable {

    /**
     * A fixed id keeps serialized instances readable after fields are added.
     */
    private static final long serialVersionUID = -4564633721970710069L;

    private String title;

    private String imgUrl;

    private String action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
