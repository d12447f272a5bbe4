package com.dm.xiche.bean;

/**
 * All fields are strings, so dateDay keeps its leading zero.
 */
public class DateBean {

    public String dateYear;//日期  2017-02-08
    public String dateDay;//号  08
    public String dateWeek;//周  周一
}
