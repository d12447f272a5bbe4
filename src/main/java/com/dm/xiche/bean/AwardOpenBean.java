/*
 * Carries one drawn prize as parsed by JsonPaser.parseAwardOpen, with each field filled from the
 * JSON key of its own name.
 */
package com.dm.xiche.bean;

public class AwardOpenBean {
    /**
     * AwardOpenAdapter passes id to the detail screen as the "favid" extra.
     */
    private String id;
    private String title;
    private String img;
    private String pre_price;
    private String nickname;
    /**
     * AwardOpenAdapter shows this value on the row's time line, after the time label.
     */
    private String prize;
    private String plate;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPrize() {
        return prize;
    }

    public void setPrize(String prize) {
        this.prize = prize;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }
}
