package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * The signed-in user's account data, including the targets that withdrawals are paid to.
 */
public class UserProfile implements Serializable {

    private static final long serialVersionUID = 9093427231090729093L;

    private Long id;

    private String name;

    private String email;

    private String mobile;

    private String qq;

    /**
     * alipay, qq, mobile and btcAddress are plain text and are null when not set.
     */
    private String alipay;

    private String btcAddress;

    /**
     * Both point fields are boxed and are null when missing. Unboxing them throws.
     */
    private Long point;

    private Long pointTotal;

    /**
     * enable and activated are primitives, so either reads as false when the response omits it.
     */
    private boolean enable;

    private boolean activated;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getBtcAddress() {
        return btcAddress;
    }

    public void setBtcAddress(String btcAddress) {
        this.btcAddress = btcAddress;
    }

    public Long getPoint() {
        return point;
    }

    public void setPoint(Long point) {
        this.point = point;
    }

    public Long getPointTotal() {
        return pointTotal;
    }

    public void setPointTotal(Long pointTotal) {
        this.pointTotal = pointTotal;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
