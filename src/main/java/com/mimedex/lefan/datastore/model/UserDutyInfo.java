/*
 * Serializable holder for one user's duty record: the user id, a count of duty days and the latest
 * duty date. All three are boxed and stay null until set.
 */
package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

public class UserDutyInfo implements Serializable {

    private static final long serialVersionUID = -2742585308424427679L;

    private Long userId;

    private Integer dutyDays;

    /**
     * Stored as a Long; this class fixes no unit or format for it.
     */
    private Long dutyLatestDate;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getDutyDays() {
        return dutyDays;
    }

    public void setDutyDays(Integer dutyDays) {
        this.dutyDays = dutyDays;
    }

    public Long getDutyLatestDate() {
        return dutyLatestDate;
    }

    public void setDutyLatestDate(Long dutyLatestDate) {
        this.dutyLatestDate = dutyLatestDate;
    }
}
