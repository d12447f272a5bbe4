/*
 * Holds one home list item, which JsonPaser.parseHomeData fills from the JSON keys of the same
 * names.
 */
package com.dm.xiche.bean;

public class HomeDataBean {
    private String id;
    private String img;
    private String title;
    /**
     * Both prices and top are strings, copied from the reply without conversion, so any arithmetic
     * or comparison needs parsing first.
     */
    private String pre_price;
    private String ori_price;
    private String top;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPre_price() {
        return pre_price;
    }

    public void setPre_price(String pre_price) {
        this.pre_price = pre_price;
    }

    public String getOri_price() {
        return ori_price;
    }

    public void setOri_price(String ori_price) {
        this.ori_price = ori_price;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }
}
