/*
 * Pairs a service id and text with a selection flag.
 */
package com.dm.xiche.bean;

public class ServiceTypeBean {
    private String id;
    private String info;
    /**
     * Defaults to false; its accessors are named getIsCheck and setIsCheck, not the isCheck form.
     */
    private boolean isCheck;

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

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
