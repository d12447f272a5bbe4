/*
 * Holds one entrant of a draw as eight strings; AwardPesonAdapter reads pic for the avatar,
 * nickname, and createtime for the entry time.
 */
package com.dm.xiche.bean;

public class JionActUserBean {
    private String id;
    private String nickname;
    private String phone;
    private String plate;
    /**
     * AwardPesonAdapter passes pic to Glided.MakeRImage as the avatar source.
     */
    private String pic;
    /**
     * createtime is shown as it was set, with no date parsing.
     */
    private String createtime;
    private String price;
    private String userid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
