package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * One withdrawal request. The server's type, status and memo are kept as text.
 */
public class WithdrawRecord implements Identifiable, Serializable {

    private static final long serialVersionUID = -4813152013382717168L;

    private Long id;

    private String type;

    /**
     * This is a whole number. It is null when missing, so check before unboxing.
     */
    private Long amount;

    private String status;

    private String memo;

    /**
     * Boxed Long, so a missing time is null.
     */
    private Long applyTm;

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

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getApplyTm() {
        return applyTm;
    }

    public void setApplyTm(Long applyTm) {
        this.applyTm = applyTm;
    }
}
