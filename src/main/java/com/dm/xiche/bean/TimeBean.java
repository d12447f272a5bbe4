package com.dm.xiche.bean;

/**
 * isSelect is an int flag rather than a boolean, and time stays a string.
 */
public class TimeBean {

    public String time;//时间  格式xx:xx
    public int status;//状态
    public int isSelect;//选中状态
}
