package com.mimedex.lefan.datastore.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Passed to LefanMerchantActivity as the Serializable "merchant" extra, so every field must stay
 * serializable.
 */
public class LefanMerchant implements Serializable {

    private static final long serialVersionUID = 6484633708135195800L;

    private Long id;

    private String merchantName;

    private String introduction;

    private String bannerImage;

    private String merchantUrl;

    /**
     * The two split rates are numbers and compare with compareTo. Through equals, 0.5 and 0.50
     * differ.
     */
    private BigDecimal suMinSplitRate;

    private BigDecimal suMaxSplitRate;

    /**
     * Unlike the split rates, this is kept as the server's text.
     */
    private String commonRebateRate;

    /**
     * Boxed Long, so a merchant without an end date has null here.
     */
    private Long endDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getMerchantUrl() {
        return merchantUrl;
    }

    public void setMerchantUrl(String merchantUrl) {
        this.merchantUrl = merchantUrl;
    }

    public BigDecimal getSuMinSplitRate() {
        return suMinSplitRate;
    }

    public void setSuMinSplitRate(BigDecimal suMinSplitRate) {
        this.suMinSplitRate = suMinSplitRate;
    }

    public BigDecimal getSuMaxSplitRate() {
        return suMaxSplitRate;
    }

    public void setSuMaxSplitRate(BigDecimal suMaxSplitRate) {
        this.suMaxSplitRate = suMaxSplitRate;
    }

    public String getCommonRebateRate() {
        return commonRebateRate;
    }

    public void setCommonRebateRate(String commonRebateRate) {
        this.commonRebateRate = commonRebateRate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
