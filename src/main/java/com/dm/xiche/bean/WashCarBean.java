/*
 * Holds one wash location as nine strings with plain get and set pairs, none of them converted or
 * checked.
 */
package com.dm.xiche.bean;

public class WashCarBean {
    private String id;
    private String name;
    private String img;
    /**
     * distance is a string, unlike StoresBean's int km, so its unit and format are whatever the
     * setter was given; compare or sort it only after parsing.
     */
    private String distance;
    private String phone;
    /**
     * lng and lat are strings and need parsing before numeric use.
     */
    private String lng;
    private String lat;
    private String place;
    /**
     * The field is worktime here but work_time in StoresBean, so mapping code must use each bean's
     * own accessor names.
     */
    private String worktime;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getWorktime() {
        return worktime;
    }

    public void setWorktime(String worktime) {
        this.worktime = worktime;
    }
}
