/*
 * Stores one record of eight private string fields, each with a getter and setter that read or
 * write it directly with no checks. Any field may therefore be null or empty, and every value,
 * including counts and integral amounts, arrives as text.
 */
package com.selnolin.domain;

public class GiftRecord {
    private String uid;
    private String giftname;
    private String giftlogo;
    private String giftnumber;
    private String useintegral;
    private String cdkey;
    /**
     * cdk_status is stored separately from cdkey; the two are set independently and nothing here
     * keeps them consistent.
     */
    private String cdk_status;
    /**
     * extime is a plain string, and no parsing or format rule is applied to it here.
     */
    private String extime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGiftlogo() {
        return giftlogo;
    }

    public void setGiftlogo(String giftlogo) {
        this.giftlogo = giftlogo;
    }

    public String getGiftnumber() {
        return giftnumber;
    }

    public void setGiftnumber(String giftnumber) {
        this.giftnumber = giftnumber;
    }

    public String getUseintegral() {
        return useintegral;
    }

    public void setUseintegral(String useintegral) {
        this.useintegral = useintegral;
    }

    public String getCdkey() {
        return cdkey;
    }

    public void setCdkey(String cdkey) {
        this.cdkey = cdkey;
    }

    public String getCdk_status() {
        return cdk_status;
    }

    public void setCdk_status(String cdk_status) {
        this.cdk_status = cdk_status;
    }

    public String getExtime() {
        return extime;
    }

    public void setExtime(String extime) {
        this.extime = extime;
    }
}
