package com.mimedex.lefan.datastore.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product of a merchant. It has no id and does not implement Identifiable.
 */
public class LefanMerchantProduct implements Serializable {

    private static final long serialVersionUID = 4584213825809197362L;

    private String productName;

    private String productImage;

    private String productUrl;

    /**
     * Both prices are BigDecimal, so amounts stay exact. Compare them with compareTo, not equals.
     */
    private BigDecimal productPrice;

    private BigDecimal productPriPrice;

    /**
     * An Integer, unlike the BigDecimal rates on LefanMerchant. It is null when missing.
     */
    private Integer buyRebateRate;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getProductPriPrice() {
        return productPriPrice;
    }

    public void setProductPriPrice(BigDecimal productPriPrice) {
        this.productPriPrice = productPriPrice;
    }

    public Integer getBuyRebateRate() {
        return buyRebateRate;
    }

    public void setBuyRebateRate(Integer buyRebateRate) {
        this.buyRebateRate = buyRebateRate;
    }
}
