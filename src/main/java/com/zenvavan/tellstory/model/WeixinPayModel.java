/*
 * Holds the parameters of one payment request as seven Strings, which callers read back through
 * the getters to build the payment call. This class only stores the values; it builds, signs and
 * checks nothing. Field names follow lower-case keys, except weixinPackage: a field cannot be
 * named package, because that is a Java keyword.
 */
package com.zenvavan.tellstory.model;

/**
 * 微信支付参数（JSON 键 package 对应 weixinPackage）
 */
public class WeixinPayModel {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String weixinPackage;
    private String noncestr;
    /**
     * The timestamp is a String, not a long, so it is stored as received without any numeric
     * conversion.
     */
    private String timestamp;
    /**
     * Signature text; this class only stores it and never computes or verifies it.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getWeixinPackage() {
        return weixinPackage;
    }

    public void setWeixinPackage(String weixinPackage) {
        this.weixinPackage = weixinPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
