package com.mimedex.lefan.datastore.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A Taobao order. It is identified by getId, and orderId is the order number as text.
 */
public class TaobaoOrder implements Identifiable, Serializable {

    private static final long serialVersionUID = -2124587571747454508L;

    private Long id;

    private String orderId;

    private Long createDate;

    private String shopTitle;

    private String itemTitle;

    /**
     * Boxed, so a missing count is null. Unboxing it throws.
     */
    private Integer itemNum;

    /**
     * This is kept as BigDecimal for an exact amount. Compare it with compareTo, not equals.
     */
    private BigDecimal realPayFee;

    /**
     * This is a primitive, so it reads as false when the field is missing.
     */
    private boolean deal;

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

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public BigDecimal getRealPayFee() {
        return realPayFee;
    }

    public void setRealPayFee(BigDecimal realPayFee) {
        this.realPayFee = realPayFee;
    }

    public boolean isDeal() {
        return deal;
    }

    public void setDeal(boolean deal) {
        this.deal = deal;
    }
}
