/*
 * Robolectric checks of three rules, run without starting the app. PayResult takes the status code
 * from Alipay's raw map. MathUtil.sub subtracts decimal strings with no binary rounding.
 * WashCarListAdapter switches a distance from whole metres to kilometres with two decimals at
 * exactly 1000.
 */
package com.dm.xiche.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.WashCarListAdapter;
import com.dm.xiche.bean.WashCarBean;
import com.dm.xiche.util.MathUtil;
import com.dm.xiche.util.alipay.PayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: Alipay's result map, exact money subtraction, store distances in m / km. */
@RunWith(RobolectricTestRunner.class)
public class WashRulesTest {

    @Test
    public void payResultReadsAlipayStatus() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "6001");
        raw.put("memo", "操作已经取消。");
        raw.put("result", "");
        // The memo and empty result entries are present only so the map looks like a real
        // cancelled payment; only resultStatus is asserted.
        assertEquals("6001", new PayResult(raw).getResultStatus());
    }

    @Test
    public void subIsExact() {
        // In double arithmetic 0.3 - 0.1 is 0.19999999999999998, so an exact 0.2 with a delta of
        // 0.0 shows the strings are subtracted as decimals.
        assertEquals(0.2, MathUtil.sub("0.3", "0.1"), 0.0);
        // Operands with different scales ("20.00" and "20") still give exactly zero.
        assertEquals(0.0, MathUtil.sub("20.00", "20"), 0.0);
        assertTrue(MathUtil.sub("19.99", "20.00") < 0);
    }

    /**
     * Builds a one-row adapter from a bean holding only the distance, renders row 0 into a fresh
     * ListView and reads back tv_store_km.
     */
    private static String km(String metres) {
        ArrayList<WashCarBean> rows = new ArrayList<>();
        WashCarBean bean = new WashCarBean();
        bean.setDistance(metres);
        rows.add(bean);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        TextView km = new WashCarListAdapter(RuntimeEnvironment.getApplication(), rows)
                .getView(0, null, parent).findViewById(R.id.tv_store_km);
        return km.getText().toString();
    }

    @Test
    public void distanceInMetresBelowOneKilometre() {
        assertEquals("999 m", km("999"));
        // 1000 is the boundary: 999 stays in metres, 1000 becomes 1.00 km, and 12340 gives 12.34
        // km.
        assertEquals("1.00 km", km("1000"));
        assertEquals("1.53 km", km("1530"));
        assertEquals("12.34 km", km("12340"));
    }
}
