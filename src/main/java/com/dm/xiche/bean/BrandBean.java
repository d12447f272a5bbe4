/*
 * Three plain string fields with get and set pairs; nothing here fills or checks them, so each
 * stays null until its setter is called.
 */
package com.dm.xiche.bean;

public class BrandBean {
    private String name;
    private String nameAz;
    private String firstCharacter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAz() {
        return nameAz;
    }

    public void setNameAz(String nameAz) {
        this.nameAz = nameAz;
    }

    public String getFirstCharacter() {
        return firstCharacter;
    }

    public void setFirstCharacter(String firstCharacter) {
        this.firstCharacter = firstCharacter;
    }
}
