/*
 * Serializable data holder for one order record, with plain getters and setters. It holds an id,
 * time values, money amounts as BigDecimal, counts, shop and item identifiers and a deal flag.
 * Through Identifiable it can be handled wherever only its id is needed.
 */
package com.mimedex.lefan.datastore.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaipaiOrder implements Identifiable, Serializable {

    /**
     * Kept fixed so serialized copies stay readable after compatible changes to the class. Change
     * it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = -6076814343256245126L;

    private Long id;

    private Long dealId;

    /**
     * Time values are stored as Long, with no unit fixed by this class, and stay null until set.
     */
    private Long orderTime;

    /**
     * Amounts use BigDecimal so they keep their exact decimal digits with no binary rounding.
     */
    private BigDecimal discount;

    private BigDecimal careAmount;

    private BigDecimal commission;

    private BigDecimal realCost;

    private Integer bargainState;

    private Long chargeTime;

    private Integer commNum;

    private String commId;

    private String commName;

    private Long shopId;

    private String shopName;

    /**
     * Primitive, unlike the other fields, so it reads false rather than null when never set.
     */
    private boolean deal;

    private Long dealPoint;

    private Long dealTime;

    /**
     * Satisfies Identifiable; returns null for an order whose id was never set.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDealId() {
        return dealId;
    }

    public void setDealId(Long dealId) {
        this.dealId = dealId;
    }

    public Long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(Long orderTime) {
        this.orderTime = orderTime;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getCareAmount() {
        return careAmount;
    }

    public void setCareAmount(BigDecimal careAmount) {
        this.careAmount = careAmount;
    }

    public BigDecimal getCommission() {
        return commission;
    }

    public void setCommission(BigDecimal commission) {
        this.commission = commission;
    }

    public BigDecimal getRealCost() {
        return realCost;
    }

    public void setRealCost(BigDecimal realCost) {
        this.realCost = realCost;
    }

    public Integer getBargainState() {
        return bargainState;
    }

    public void setBargainState(Integer bargainState) {
        this.bargainState = bargainState;
    }

    public Long getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(Long chargeTime) {
        this.chargeTime = chargeTime;
    }

    public Integer getCommNum() {
        return commNum;
    }

    public void setCommNum(Integer commNum) {
        this.commNum = commNum;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getCommName() {
        return commName;
    }

    public void setCommName(String commName) {
        this.commName = commName;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public boolean isDeal() {
        return deal;
    }

    /**
     * The parameter is named isDeal, but it writes the deal field.
     */
    public void setDeal(boolean isDeal) {
        this.deal = isDeal;
    }

    public Long getDealPoint() {
        return dealPoint;
    }

    public void setDealPoint(Long dealPoint) {
        this.dealPoint = dealPoint;
    }

    public Long getDealTime() {
        return dealTime;
    }

    public void setDealTime(Long dealTime) {
        this.dealTime = dealTime;
    }
}
