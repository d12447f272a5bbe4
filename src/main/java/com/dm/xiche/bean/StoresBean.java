/*
 * Holds one store as strings plus an int distance, with plain get and set pairs.
 */
package com.dm.xiche.bean;

public class StoresBean {
    private String id;
    private String name;
    private String img;
    /**
     * km is an int, so it cannot hold fractional distances and reads as 0 when unset; WashCarBean
     * keeps its distance as a string instead.
     */
    private int km;
    private String phone;
    private String place;
    /**
     * lng and lat are strings, so they must be parsed before any numeric use.
     */
    private String lng;
    private String lat;
    /**
     * work_time is free text, with no parsed hours.
     */
    private String work_time;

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

    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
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

    public String getWork_time() {
        return work_time;
    }

    public void setWork_time(String work_time) {
        this.work_time = work_time;
    }
}
