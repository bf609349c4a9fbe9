package com.mimedex.lefan.datastore.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An order for a mall. Its list entry is identified by getId, not by orderId.
 */
public class MallOrder implements Identifiable, Serializable {

    private static final long serialVersionUID = -3015168943731303826L;

    private Long id;

    /**
     * This is text, so order numbers keep any leading zeros and non-digits.
     */
    private String orderId;

    private Long orderTime;

    private String mallName;

    private BigDecimal sumPrice;

    private String status;

    /**
     * This is a primitive, so a missing "deal" reads as false.
     */
    private boolean deal;

    /**
     * This is null when the response carries no points for the order.
     */
    private Long dealPoint;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(Long orderTime) {
        this.orderTime = orderTime;
    }

    public String getMallName() {
        return mallName;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public BigDecimal getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(BigDecimal sumPrice) {
        this.sumPrice = sumPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDeal() {
        return deal;
    }

    public void setDeal(boolean deal) {
        this.deal = deal;
    }

    public Long getDealPoint() {
        return dealPoint;
    }

    public void setDealPoint(Long dealPoint) {
        this.dealPoint = dealPoint;
    }
}
