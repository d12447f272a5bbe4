/*
 * BigDecimal arithmetic on decimal strings: "0.3" minus "0.1" gives 0.2, not 0.19999999999999998.
 */
package com.dm.xiche.util;

import java.math.BigDecimal;

public class MathUtil {

    /** a - b, computed exactly. */
    public static double sub(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).doubleValue();
    }
}
