package com.dm.xiche.util;

import java.text.DecimalFormat;

public class KmUtil {

    /** Whole metres as the list rows show them: "850 m", or from 1000 on "1.53 km". */
    public static String Kmutil(String metres) {
        double m = Double.parseDouble(metres);
        if (m >= 1000) {
            return new DecimalFormat(".00").format(m / 1000) + " km";
        }
        return metres + " m";
    }
}
