/*
 * Checks the settings screen's plain rules and the province dialog without the test server. It
 * covers getFormatSize's unit steps and rounding, the private deleteDir reached by reflection, and
 * how the dialog's three wheels reset one another. Probe subclasses the dialog only to read its
 * current district.
 */
package com.dm.xiche.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.method.wheel.WheelView;
import com.dm.xiche.ui.mine.SettingActivity;
import com.dm.xiche.widget.SelectProvinceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    @Test
    public void formatSizeStepsBy1024AndRoundsHalfUp() {
        // Sizes are bytes divided by 1024 for KB. For example, 6 bytes is about 0.0059 KB, which
        // rounds half up to 0.01KB, and 1536 bytes is 1.50KB.
        assertEquals("0.00KB", SettingActivity.getFormatSize(0));
        assertEquals("0.01KB", SettingActivity.getFormatSize(6));
        assertEquals("1.50KB", SettingActivity.getFormatSize(1536));
        // A unit is kept while the value stays below 1024 of it, so 1023 * 1024 bytes stays
        // 1023.00KB while 1024 * 1024 bytes becomes 1.00MB.
        assertEquals("1023.00KB", SettingActivity.getFormatSize(1023 * 1024));
        assertEquals("1.00MB", SettingActivity.getFormatSize(1024 * 1024));
        // 1.125 MB lies exactly halfway and rounds up to 1.13MB.
        assertEquals("1.13MB", SettingActivity.getFormatSize(1.125 * 1024 * 1024));
        assertEquals("1.50GB", SettingActivity.getFormatSize(1.5 * 1024 * 1024 * 1024));
        assertEquals("2.00TB", SettingActivity.getFormatSize(2.0 * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void deleteDirRemovesTheWholeTreeAndRefusesNull() throws Exception {
        // deleteDir is private and static, so it is invoked by reflection with a null receiver.
        Method deleteDir = SettingActivity.class.getDeclaredMethod("deleteDir", File.class);
        deleteDir.setAccessible(true);
        File root = Files.createTempDirectory("cache").toFile();
        File deep = new File(root, "a/b");
        assertTrue(deep.mkdirs());
        Files.write(new File(deep, "c.tmp").toPath(), new byte[10]);
        Files.write(new File(root, "d.tmp").toPath(), new byte[10]);
        // Removes nested folders and files, including root itself, and returns true. A null folder
        // returns false.
        assertEquals(true, deleteDir.invoke(null, root));
        assertFalse(root.exists());
        assertEquals(false, deleteDir.invoke(null, (File) null));
    }

    /** Reads the district the dialog holds, which only the wheel shows. */
    static class Probe extends SelectProvinceDialog {
        Probe(Context context, TextView textview) {
            super(context, textview);
        }

        String district() {
            return mCurrentDistrictName;
        }
    }

    @Test
    public void provinceWheelResetsCitiesAndCityWheelResetsDistricts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView target = new TextView(activity);
        Probe dialog = new Probe(activity, target);
        // Shown with no wheel turned, the district is the first one, 新城区.
        dialog.show();
        WheelView province = dialog.findViewById(R.id.id_province);
        WheelView city = dialog.findViewById(R.id.id_city);
        WheelView district = dialog.findViewById(R.id.id_district);
        assertEquals("新城区", dialog.district());

        // Turning the city wheel moves the district to that city's first entry.
        city.setCurrentItem(1);
        assertEquals("渭滨区", dialog.district());
        district.setCurrentItem(1);
        assertEquals("金台区", dialog.district());

        // Turning the province wheel sets the city wheel back to 0 and the district to the new
        // first city's first district.
        province.setCurrentItem(2);
        assertEquals(0, city.getCurrentItem());
        assertEquals("越秀区", dialog.district());
        city.setCurrentItem(1);
        assertEquals("福田区", dialog.district());

        // Confirming writes the province and city, separated by a space, into the target TextView
        // and dismisses the dialog.
        dialog.findViewById(R.id.bt_sure).performClick();
        assertEquals("广东省 深圳市", target.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
