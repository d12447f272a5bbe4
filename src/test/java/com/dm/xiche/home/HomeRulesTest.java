/*
 * Unit tests, run under Robolectric, for the pure helpers behind the home and mine pages:
 * plate-number validation, masking of phone and plate numbers, and the JsonPaser methods that turn
 * JSON arrays into beans. Each parser test joins all getters with "|" so that one assertion checks
 * every field in order. The JSON is written with unquoted keys and single quotes, which org.json's
 * lenient parser accepts.
 */
package com.dm.xiche.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dm.xiche.base.JsonPaser;
import com.dm.xiche.bean.AwardBean;
import com.dm.xiche.bean.AwardOpenBean;
import com.dm.xiche.bean.Banner;
import com.dm.xiche.bean.FindDataBean;
import com.dm.xiche.bean.HomeDataBean;
import com.dm.xiche.util.AndroidUtils;
import com.dm.xiche.util.RegularUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void carNumbers() {
        assertTrue(RegularUtil.isCarNumber("陕A12345"));
        assertTrue(RegularUtil.isCarNumber("京AD12345"));   // new-energy plate, one more character
        assertTrue(RegularUtil.isCarNumber("粤B1234学"));
        // Lowercase letters, a missing province character, too few or too many characters and
        // trailing whitespace are all rejected.
        assertFalse(RegularUtil.isCarNumber("陕a12345"));
        assertFalse(RegularUtil.isCarNumber("A12345"));
        assertFalse(RegularUtil.isCarNumber("陕A1234"));
        assertFalse(RegularUtil.isCarNumber("陕A1234567"));
        assertFalse(RegularUtil.isCarNumber("陕A12345 "));
        assertFalse(RegularUtil.isCarNumber(""));
        // Null gives false rather than an exception.
        assertFalse(RegularUtil.isCarNumber(null));
    }

    @Test
    public void masking() {
        assertEquals("138****8000", AndroidUtils.hidePhone("13800138000"));
        // Plates keep the first three and the last character and star the rest: seven characters
        // give three stars, eight give four.
        assertEquals("陕A1***5", AndroidUtils.hideCarNumber("陕A12345"));
        assertEquals("京AD****5", AndroidUtils.hideCarNumber("京AD12345"));
    }

    @Test
    public void parsersReadEveryKeyAndGiveEmptyTextForMissingOnes() throws JSONException {
        HomeDataBean offer = JsonPaser.parseHomeData(new JSONArray("[{id:'7',img:'i',title:'t',pre_price:'1.00',"
                + "ori_price:'2.00',top:'1'}]")).get(0);
        assertEquals("7|i|t|1.00|2.00|1", offer.getId() + "|" + offer.getImg() + "|" + offer.getTitle() + "|"
                + offer.getPre_price() + "|" + offer.getOri_price() + "|" + offer.getTop());
        // HomeAdapter calls getTop().equals("1"): a missing key must not give null
        assertEquals("", JsonPaser.parseHomeData(new JSONArray("[{id:'8'}]")).get(0).getTop());

        Banner banner = JsonPaser.parseBanner(new JSONArray("[{id:'3',ad_head:'h'}]")).get(0);
        assertEquals("3|h", banner.getId() + "|" + banner.getAd_head());

        FindDataBean find = JsonPaser.parseFindData(new JSONArray("[{id:'4',title:'t',img:'i',url:'u'}]")).get(0);
        assertEquals("4|t|i|u", find.getId() + "|" + find.getTitle() + "|" + find.getImg() + "|" + find.getUrl());

        AwardBean award = JsonPaser.parseAward(new JSONArray("[{id:'5',title:'t',img:'i',pre_price:'9',"
                + "total:'10',lottery:'3',per:'30'}]")).get(0);
        assertEquals("5|t|i|9|10|3|30", award.getId() + "|" + award.getTitle() + "|" + award.getImg() + "|"
                + award.getPre_price() + "|" + award.getTotal() + "|" + award.getLottery() + "|" + award.getPer());

        AwardOpenBean open = JsonPaser.parseAwardOpen(new JSONArray("[{id:'6',title:'t',img:'i',pre_price:'9',"
                + "nickname:'n',prize:'p',plate:'10000001'}]")).get(0);
        assertEquals("6|t|i|9|n|p|10000001", open.getId() + "|" + open.getTitle() + "|" + open.getImg() + "|"
                + open.getPre_price() + "|" + open.getNickname() + "|" + open.getPrize() + "|" + open.getPlate());

        // HomeActivity passes optJSONArray's result, which is null when the key is absent
        assertEquals(0, JsonPaser.parseHomeData(null).size());
        assertEquals(0, JsonPaser.parseBanner(null).size());
    }
}
