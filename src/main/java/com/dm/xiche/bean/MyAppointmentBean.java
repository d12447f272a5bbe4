package com.dm.xiche.bean;

/**
 * Times are kept as raw strings, and status is an int code not read here.
 */
public class MyAppointmentBean {

    public String id;//预约订单的ID
    public String user_id;//用户ID
    public String store_id;//门店ID
    public String start_time;//预约开始时间
    public String end_time;//预约结束时间
    public String create_time;//创建时间
    public String cancel_time;//取消预约时间
    public int status;//状态
    public String store_name;//门店名称
}
