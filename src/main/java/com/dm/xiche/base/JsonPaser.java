/*
 * Converts JSON arrays from server replies into lists of the app's beans, with one static method
 * per bean type. Each method follows the same pattern: it makes a new ArrayList, returns that
 * empty list at once for a null array, and otherwise builds one bean per element, copying each
 * field with optString under the key of the same name.
 */
package com.dm.xiche.base;

import com.dm.xiche.bean.AwardBean;
import com.dm.xiche.bean.AwardOpenBean;
import com.dm.xiche.bean.Banner;
import com.dm.xiche.bean.FindDataBean;
import com.dm.xiche.bean.HomeDataBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Turns the server's item arrays into beans. A null array gives an empty list. */
public class JsonPaser {

    /**
     * Elements must be JSON objects. getJSONObject throws JSONException on any other element, and
     * the exception leaves the method, so no partial list is returned. Missing keys become empty
     * strings: {"id":"5","title":"A"} gives id "5", title "A" and empty img, pre_price, total,
     * lottery and per.
     */
    public static List<AwardBean> parseAward(JSONArray array) throws JSONException {
        List<AwardBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            AwardBean bean = new AwardBean();
            bean.setId(obj.optString("id"));
            bean.setTitle(obj.optString("title"));
            bean.setImg(obj.optString("img"));
            bean.setPre_price(obj.optString("pre_price"));
            // AwardingAdapter passes total and lottery to Integer.parseInt for its progress bar,
            // so the server must send both as whole numbers.
            bean.setTotal(obj.optString("total"));
            bean.setLottery(obj.optString("lottery"));
            bean.setPer(obj.optString("per"));
            list.add(bean);
        }
        return list;
    }

    /**
     * Same pattern as parseAward, with the keys for drawn prizes; nickname and prize are the
     * values AwardOpenAdapter puts on the winner and time lines.
     */
    public static List<AwardOpenBean> parseAwardOpen(JSONArray array) throws JSONException {
        List<AwardOpenBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            AwardOpenBean bean = new AwardOpenBean();
            bean.setId(obj.optString("id"));
            bean.setTitle(obj.optString("title"));
            bean.setImg(obj.optString("img"));
            bean.setPre_price(obj.optString("pre_price"));
            bean.setNickname(obj.optString("nickname"));
            bean.setPrize(obj.optString("prize"));
            bean.setPlate(obj.optString("plate"));
            list.add(bean);
        }
        return list;
    }

    /**
     * Values that look numeric, such as pre_price, ori_price and top, are kept as strings and left
     * unchanged.
     */
    public static List<HomeDataBean> parseHomeData(JSONArray array) throws JSONException {
        List<HomeDataBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            HomeDataBean bean = new HomeDataBean();
            bean.setId(obj.optString("id"));
            bean.setImg(obj.optString("img"));
            bean.setTitle(obj.optString("title"));
            bean.setPre_price(obj.optString("pre_price"));
            bean.setOri_price(obj.optString("ori_price"));
            bean.setTop(obj.optString("top"));
            list.add(bean);
        }
        return list;
    }

    public static List<FindDataBean> parseFindData(JSONArray array) throws JSONException {
        List<FindDataBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            FindDataBean bean = new FindDataBean();
            bean.setId(obj.optString("id"));
            bean.setTitle(obj.optString("title"));
            bean.setImg(obj.optString("img"));
            bean.setUrl(obj.optString("url"));
            list.add(bean);
        }
        return list;
    }

    /**
     * Reads only id and ad_head; any other keys in each element are ignored.
     */
    public static List<Banner> parseBanner(JSONArray array) throws JSONException {
        List<Banner> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Banner bean = new Banner();
            bean.setId(obj.optString("id"));
            bean.setAd_head(obj.optString("ad_head"));
            list.add(bean);
        }
        return list;
    }
}
