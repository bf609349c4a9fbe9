package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * The fields are boxed, so a value missing from the response stays null instead of reading as 0.
 * Check before unboxing.
 */
public class BountyOrder implements Identifiable, Serializable {

    private static final long serialVersionUID = 834304097718058875L;

    private Long id;

    private String offerName;

    /**
     * This is a whole number of points, not a money amount.
     */
    private Long point;

    private Long importTime;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public Long getPoint() {
        return point;
    }

    public void setPoint(Long point) {
        this.point = point;
    }

    public Long getImportTime() {
        return importTime;
    }

    public void setImportTime(Long importTime) {
        this.importTime = importTime;
    }
}
