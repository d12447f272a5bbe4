/*
 * Plain data holder with six String fields, each behind a getter and setter that do no checks or
 * conversion, so any field reads null until it is set. The price is kept as text as well, so a
 * caller that needs a number must parse it.
 */
package com.dm.xiche.bean;

public class WashCardBean {
    private String id;
    private String name;
    private String info_one;
    private String info_two;
    private String info_three;
    private String pre_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo_one() {
        return info_one;
    }

    public void setInfo_one(String info_one) {
        this.info_one = info_one;
    }

    public String getInfo_two() {
        return info_two;
    }

    public void setInfo_two(String info_two) {
        this.info_two = info_two;
    }

    public String getInfo_three() {
        return info_three;
    }

    public void setInfo_three(String info_three) {
        this.info_three = info_three;
    }

    public String getPre_price() {
        return pre_price;
    }

    public void setPre_price(String pre_price) {
        this.pre_price = pre_price;
    }
}
