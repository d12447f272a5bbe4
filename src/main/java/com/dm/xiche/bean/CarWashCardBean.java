/*
 * Holds one wash card for CarWashCardListAdapter, which shows the name and purchase time and, for
 * a used card, the usage time.
 */
package com.dm.xiche.bean;

public class CarWashCardBean {
    private String id;
    private String card_name;
    private String create_time;
    /**
     * An int flag: 1 marks the card as used, while the default 0 and any other value read as
     * unused.
     */
    private int is_verify;
    private String verify_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(int is_verify) {
        this.is_verify = is_verify;
    }

    public String getVerify_time() {
        return verify_time;
    }

    public void setVerify_time(String verify_time) {
        this.verify_time = verify_time;
    }
}
