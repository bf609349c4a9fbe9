package com.mimedex.lefan.datastore.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One rebate item. MainActivity reads mall, url, urlAndroid and iid from it to open the purchase
 * page.
 */
public class LefanItem implements Identifiable, Serializable {

    private static final long serialVersionUID = -4981745716740859914L;

    private Long id;

    /**
     * This is sent to LefanApi.gotoItem when a "TB" item is opened.
     */
    private String iid;

    /**
     * MainActivity acts on "TB" and "PP". For any other value it opens the web screen without a
     * "url" extra.
     */
    private String mall;

    private String title;

    private String picUrl;

    /**
     * This is the purchase page used for mall "PP".
     */
    private String url;

    /**
     * This is the purchase page used for mall "TB".
     */
    private String urlAndroid;

    /**
     * BigDecimal keeps prices and commission exact. Compare them with compareTo, because equals
     * also compares scale.
     */
    private BigDecimal price;

    private BigDecimal promotionPrice;

    private BigDecimal realCommission;

    /**
     * Boxed, so a missing volume is null.
     */
    private Integer volume;

    private Long startTime;

    private Long endTime;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getMall() {
        return mall;
    }

    public void setMall(String mall) {
        this.mall = mall;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlAndroid() {
        return urlAndroid;
    }

    public void setUrlAndroid(String urlAndroid) {
        this.urlAndroid = urlAndroid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(BigDecimal promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public BigDecimal getRealCommission() {
        return realCommission;
    }

    public void setRealCommission(BigDecimal realCommission) {
        this.realCommission = realCommission;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
