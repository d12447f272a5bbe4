package com.dm.xiche.bean;

/**
 * money and balance are separate strings and must be parsed before any arithmetic.
 */
public class StoreInfoBean {

    public String store_id;//门店ID
    public String store_name;//门店名称
    public String img;//门店图片
    public String money;//用户余额
    public String balance;//充值余额
}
