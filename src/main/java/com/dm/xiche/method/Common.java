/*
 * Carries one reply in three String fields with plain getters and setters. resData stays raw text,
 * so callers parse its contents themselves.
 */
package com.dm.xiche.method;

/** The server's reply: {resCode, resMsg, resData}. */
public class Common {
    private String resCode;
    private String resMsg;
    private String resData;

    /**
     * Leaves all three fields null until the setters run.
     */
    public Common() {
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public String getResData() {
        return resData;
    }

    public void setResData(String resData) {
        this.resData = resData;
    }
}
