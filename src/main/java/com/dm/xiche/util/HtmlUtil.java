package com.dm.xiche.util;

public class HtmlUtil {

    /** Wraps an HTML fragment in a page that fits the phone's width. */
    public static String getHtml(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}body{margin:8px;word-wrap:break-word;}</style>"
                + "</head><body>" + body + "</body></html>";
    }
}
