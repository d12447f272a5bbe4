/*
 * Holds three strings for one store label; StoreDetailAdapter shows url as the icon image and
 * content as the name text.
 */
package com.dm.xiche.bean;

public class ADInfo {
    private String id;
    private String url;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
