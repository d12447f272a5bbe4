/*
 * Holds appointment instructions and the list of bookable time slots.
 */
package com.dm.xiche.bean;

import java.util.List;

public class AppointmentTimeBean {

    public String introduction;//预约说明
    public List<TimeBean> time;//预约时间
}
