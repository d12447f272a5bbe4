/*
 * Starts the app and checks that the home tab, registered as "首页", lists a seeded offer together
 * with its price text.
 */
package com.dm.xiche.ui;

import static org.junit.Assert.assertTrue;

import com.dm.xiche.AppTest;
import com.dm.xiche.ui.maintab.HomeActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;

import org.junit.Test;

public class HomeTabTest extends AppTest {
    @Test
    public void startListsSeededOffers() {
        MainTabActivity main = startApp();
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("首页");
        waitForText(home, "普通洗车（五座轿车）");
        assertTrue(texts(home).contains("￥19.90"));
    }
}
