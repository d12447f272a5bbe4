package com.dm.xiche.util.jpush;

public class ExampleUtil {

    /** True for null, "" or only whitespace. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
