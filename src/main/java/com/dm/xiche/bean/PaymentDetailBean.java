/*
 * Holds one payment record as five strings with plain get and set pairs, none of them checked or
 * converted.
 */
package com.dm.xiche.bean;

public class PaymentDetailBean {
    private String id;
    private String info;
    /**
     * price and type are text, so sums or type tests need the caller to parse or compare the
     * strings.
     */
    private String price;
    private String type;
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
