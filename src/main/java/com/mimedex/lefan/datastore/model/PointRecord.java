package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * One change to the user's points. The server's type and memo are kept as text.
 */
public class PointRecord implements Identifiable, Serializable {

    private static final long serialVersionUID = 5979547425349486216L;

    private Long id;

    private String type;

    /**
     * This is a whole number of points. It is null when missing, so check before unboxing.
     */
    private Long point;

    private String memo;

    private Long createTm;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getPoint() {
        return point;
    }

    public void setPoint(Long point) {
        this.point = point;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getCreateTm() {
        return createTm;
    }

    public void setCreateTm(Long createTm) {
        this.createTm = createTm;
    }
}
