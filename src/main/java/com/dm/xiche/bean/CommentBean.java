/*
 * Holds one comment as eight string fields with plain get and set pairs; nothing here parses or
 * checks them, so each stays null until set.
 */
package com.dm.xiche.bean;

public class CommentBean {
    private String id;
    private String pic;
    private String phone;
    private String content;
    /**
     * grade is kept as text, so a caller that needs a number must parse it and deal with empty or
     * non-numeric values.
     */
    private String grade;
    /**
     * createtime is stored as text with no date parsing, so it is shown or compared exactly as
     * set.
     */
    private String createtime;
    private String nickname;
    private String reply;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
