/*
 * Holds one banner entry, whose id and ad_head JsonPaser.parseBanner copies from the keys of the
 * same names.
 */
package com.dm.xiche.bean;

public class Banner {
    private String id;
    private String ad_head;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAd_head() {
        return ad_head;
    }

    public void setAd_head(String ad_head) {
        this.ad_head = ad_head;
    }
}
