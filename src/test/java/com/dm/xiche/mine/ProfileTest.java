/*
 * Drives the profile screen end to end against the test server. Each test opens the screen from
 * the 我的 tab through openProfile, acts on its views and dialogs, then checks both the screen and
 * the server's JSON store. Checks of the store either poll through waitFor or read it while
 * holding the server's monitor. openProfile keeps the activity's controller in profile, which the
 * phone test needs so it can pause and resume the screen around another activity. Dialogs are
 * reached by idling the main looper and taking the latest one shown.
 */
package com.dm.xiche.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.method.wheel.WheelView;
import com.dm.xiche.ui.maintab.MineActivity;
import com.dm.xiche.ui.mine.PersonDetailActivity;
import com.dm.xiche.ui.mine.UpdateOldPhoneActivity;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends AppTest {
    /**
     * Set by openProfile, so it is only valid after that has run in the same test.
     */
    private ActivityController<PersonDetailActivity> profile;

    /** 我的 tab, then a tap on the avatar opens the profile, loaded. */
    PersonDetailActivity openProfile() {
        MineActivity mine = MineTabTest.openMine(server);
        click(mine, R.id.iv_user_image);
        // The avatar tap only records a start intent. The profile is then built from that intent,
        // and the wait for the nickname makes sure its user data has arrived before anything is
        // checked.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonDetailActivity.class.getName(), intent.getComponent().getClassName());
        profile = Robolectric.buildActivity(PersonDetailActivity.class, intent).setup();
        PersonDetailActivity p = profile.get();
        waitForText(p, "车主小王");
        return p;
    }

    JsonObject user() {
        // The first entry of the server's users array, which is the user the profile shows and
        // edits.
        return server.db().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    void waitForUser(String key, String value) {
        // Polls until the user's field equals value, reading the store under the server's monitor
        // as the other reads of the store here do.
        waitFor(() -> {
            synchronized (server) {
                return value.equals(user().get(key).getAsString());
            }
        });
    }

    static Dialog dialog() {
        // Idles the main looper first, so a dialog posted by the last tap is showing before the
        // latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void collect(View v, Class<?> type, List<View> out) {
        // Adds v and every descendant that is an instance of type, depth-first in child order, so
        // matching views come back in layout order.
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    @Test
    public void profileShowsAndEditsNicknameSexBirthday() {
        PersonDetailActivity p = openProfile();
        assertEquals("138****8000", text(p, R.id.tv_phone));
        assertEquals("男", text(p, R.id.tv_sex));
        assertEquals("1990.05.20", text(p, R.id.tv_birthday));

        MineTabTest.tap(p, R.id.ed_name);
        // Confirming the unchanged name is answered only with a toast.
        MineTabTest.clickIn(dialog(), R.id.btn_sure);
        assertEquals("您未做任何修改", toast());
        MineTabTest.tap(p, R.id.ed_name);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_message)).setText("小王 ");
        // The trailing space is stripped, so the server stores 小王 and the screen shows the same.
        MineTabTest.clickIn(d, R.id.btn_sure);
        waitForUser("nickname", "小王");
        assertEquals("小王", text(p, R.id.ed_name));

        MineTabTest.tap(p, R.id.tv_sex);
        // The choice shows at once as 女, and the server stores it as the code 2.
        MineTabTest.clickIn(dialog(), R.id.tv_woman);
        assertEquals("女", text(p, R.id.tv_sex));
        waitForUser("sex", "2");

        MineTabTest.tap(p, R.id.tv_birthday);
        List<View> wheels = new ArrayList<>();
        d = dialog();
        // The wheels come back in layout order: year, month, day. Year index 2000 - 1900 = 100
        // gives 2000, month index 0 gives 01, and day index 30 gives 31.
        collect(d.getWindow().getDecorView(), WheelView.class, wheels);
        ((WheelView) wheels.get(0)).setCurrentItem(2000 - 1900);
        ((WheelView) wheels.get(1)).setCurrentItem(0);
        ((WheelView) wheels.get(2)).setCurrentItem(30);
        MineTabTest.withText(d.getWindow().getDecorView(), "确定").performClick();
        // The screen shows dots while the server's field uses dashes, as in 2000.01.31 versus
        // 2000-01-31.
        assertEquals("2000.01.31", text(p, R.id.tv_birthday));
        waitForUser("birthday", "2000-01-31");
    }

    @Test
    public void avatarPickedCompressedUploadedAndServed() throws Exception {
        // Puts a single 1600 x 1200 PNG in the public pictures folder, so the picker's grid has it
        // at position 0.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "car.png"))) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PersonDetailActivity p = openProfile();
        MineTabTest.tap(p, R.id.iv_head);
        // The avatar tap starts the picker. The picker is built from that intent, and its result
        // is handed back to the profile as if it had returned.
        Intent pick = shadowOf(p).getNextStartedActivity();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        GridView gv = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        gv.performItemClick(null, 0, 0);
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, shadowOf(grid).getResultIntent());

        // The upload ends with this toast, after which the stored picture URL is read.
        waitFor(() -> "修改成功".equals(toast()));
        String pic;
        synchronized (server) {
            pic = user().get("pic").getAsString();
        }
        // The stored URL points at the test server's upload path and is also kept in the USER
        // preferences under icon.
        assertTrue(pic.startsWith(server.base() + "/upload/"));
        assertEquals(pic, RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0).getString("icon", ""));
        Bitmap served;
        try (InputStream in = new URL(pic).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertNotNull(served);
        // No car.jpg may remain in the cache directory. The served image must be 1600 x 1200
        // scaled by 0.48 to 768 x 576, which keeps the 4:3 ratio.
        assertFalse(new File(p.getCacheDir(), "car.jpg").exists());
        assertEquals(768, served.getWidth());
        assertEquals(576, served.getHeight());
    }

    @Test
    public void phoneChangedWithSmsCode() {
        PersonDetailActivity p = openProfile();
        MineTabTest.tap(p, R.id.tv_phone);
        Intent intent = shadowOf(p).getNextStartedActivity();
        UpdateOldPhoneActivity up = Robolectric.buildActivity(UpdateOldPhoneActivity.class, intent).setup().get();
        // The old number is shown masked, keeping the first three and last four digits.
        assertEquals("当前手机号：138****8000", text(up, R.id.tv_old_phone));
        ((EditText) up.findViewById(R.id.et_phone)).setText("13900139000");
        click(up, R.id.btn_get_code);
        waitFor(() -> "验证码已发送".equals(toast()));
        ((EditText) up.findViewById(R.id.et_code)).setText("0");
        // A wrong code is refused with a toast and leaves the stored phone as it was.
        click(up, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(toast()));
        String code;
        synchronized (server) {
            // The real code is read from the server's sms map, keyed by the new number.
            code = server.db().getAsJsonObject("sms").get("13900139000").getAsString();
            assertEquals("13800138000", user().get("phone").getAsString());
        }
        ((EditText) up.findViewById(R.id.et_code)).setText(code);
        // The profile is paused while the phone screen finishes and resumed afterwards. The test
        // expects the resumed profile to show the new masked number.
        profile.pause();
        click(up, R.id.btn_login);
        waitFor(up::isFinishing);
        profile.resume();
        waitFor(() -> "139****9000".equals(text(p, R.id.tv_phone)));
        synchronized (server) {
            assertEquals("13900139000", user().get("phone").getAsString());
        }
    }
}
