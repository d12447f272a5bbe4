/*
 * Carries one open draw as parsed by JsonPaser.parseAward, which fills each field from the JSON
 * key of the same name; AwardingAdapter reads every field except per.
 */
package com.dm.xiche.bean;

public class AwardBean {
    private String id;
    private String title;
    private String img;
    private String pre_price;
    /**
     * total and lottery hold entry counts as text; AwardingAdapter parses them with
     * Integer.parseInt to set the progress bar's max and progress.
     */
    private String total;
    private String lottery;
    private String per;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPre_price() {
        return pre_price;
    }

    public void setPre_price(String pre_price) {
        this.pre_price = pre_price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getLottery() {
        return lottery;
    }

    public void setLottery(String lottery) {
        this.lottery = lottery;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }
}
