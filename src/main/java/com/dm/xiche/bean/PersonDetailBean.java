/*
 * Holds a user's profile as six strings with plain get and set pairs and no validation.
 */
package com.dm.xiche.bean;

public class PersonDetailBean {
    private String id;
    private String nickname;
    private String pic;
    /**
     * birthday and sex are free strings, so the bean accepts any format; readers must handle empty
     * or unexpected values.
     */
    private String birthday;
    /**
     * phone is text, which keeps leading zeros and a plus sign that a number type would lose.
     */
    private String phone;
    private String sex;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
