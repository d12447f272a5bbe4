/*
 * Static helpers: dp-to-pixel conversion, this app's version name and code, masking of plate and
 * phone numbers for display, and launching the package installer for an APK file. Both version
 * lookups go through getPackageInfo. It yields null when the package is not found, so they fall
 * back to "" and 0.
 */
package com.dm.xiche.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AndroidUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 11dp at density
        // 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Keeps the first three and the last character, e.g. 陕A12345 → 陕A1***5. */
    public static String hideCarNumber(String number) {
        // Null, or four characters or fewer, comes back unchanged. Five characters such as "陕A123"
        // become "陕A1*3".
        if (number == null || number.length() <= 4) {
            return number;
        }
        StringBuilder sb = new StringBuilder(number.substring(0, 3));
        // Writes length minus four stars, one for each character between the first three and the
        // last.
        for (int i = 3; i < number.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(number.charAt(number.length() - 1)).toString();
    }

    /** 13800138000 → 138****8000. */
    public static String hidePhone(String phone) {
        // Shorter than 7 comes back unchanged. The 3 + 4 kept characters are joined with four
        // stars added, so "1234567" gives "123****4567".
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
