package com.dm.xiche.util;

import java.util.regex.Pattern;

public class RegularUtil {
    private static final Pattern CAR_NUMBER = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{4,5}[A-Z0-9挂学警港澳]$");

    /** A mainland plate such as 陕A12345 (new-energy plates have one more character). */
    public static boolean isCarNumber(String number) {
        return number != null && CAR_NUMBER.matcher(number).matches();
    }
}
