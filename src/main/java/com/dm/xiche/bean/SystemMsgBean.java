/*
 * Holds one system message as three strings, img, info and create_time, with plain get and set
 * pairs and no parsing of the time.
 */
package com.dm.xiche.bean;

public class SystemMsgBean {
    private String img;
    private String info;
    private String create_time;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
