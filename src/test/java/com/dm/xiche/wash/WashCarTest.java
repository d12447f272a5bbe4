package com.dm.xiche.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.Marker;
import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.ui.home.WashCarMapActivity;
import com.dm.xiche.ui.maintab.HomeActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.util.SPUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class WashCarTest extends AppTest {
    @Test
    public void map() {
        long t0 = System.currentTimeMillis();
        server.db().getAsJsonObject("version").addProperty("code", 1);
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).save("is_agree_location", true);
        MainTabActivity main = startApp();
        System.out.println("T started " + (System.currentTimeMillis() - t0));
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("首页");
        click(home, R.id.rl_01);
        WashCarMapActivity map = next(home, WashCarMapActivity.class);
        System.out.println("T map " + (System.currentTimeMillis() - t0));
        List<Marker> ml = ReflectionHelpers.getField(map, "markerList");
        waitFor(() -> ml.size() > 0);
        System.out.println("T markers " + (System.currentTimeMillis() - t0));
        for (Marker m : ml) System.out.println("M " + m.getTitle() + " " + m.getPosition() + " " + m.getOptions().getIcon() + " " + m.getId());
        map.onMarkerClick(ml.get(3));
        System.out.println(texts(map));
        for (Marker m : ml) System.out.println("M " + m.getTitle() + " " + m.getOptions().getIcon()+ " " + m.getOptions().getIcon().getId());
        System.out.println("T end " + (System.currentTimeMillis() - t0));
    }
}
