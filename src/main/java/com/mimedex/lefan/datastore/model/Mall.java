package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * In MainActivity.onMallClick, name becomes the web screen's title and url the page it opens.
 */
public class Mall implements Serializable {

    private static final long serialVersionUID = -3519952487741105458L;

    private Long id;

    private String name;

    /**
     * A null or blank url opens the web screen without a usable page.
     */
    private String url;

    private String img;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
