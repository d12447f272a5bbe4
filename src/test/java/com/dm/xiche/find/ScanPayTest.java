/*
 * Tests of paying a store by scanning its QR code from the 发现 tab. frame draws a preview frame
 * that holds a QR code, and show feeds it through the shadow of CaptureActivity's camera, so
 * decoding runs on a generated image. The tests follow ConfirmPayActivity to the payment result
 * and check the server's balance and payment records.
 */
package com.dm.xiche.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.method.zxing.android.CaptureActivity;
import com.dm.xiche.ui.find.ConfirmPayActivity;
import com.dm.xiche.ui.maintab.FindActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.mine.PaySuccessActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScanPayTest extends AppTest {

    /** An NV21 preview frame of the camera's size: a white picture with the QR code of text in the middle. */
    static byte[] frame(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is three quarters of the shorter edge. For a 640x480 preview that gives
        // side 360, left 140 and top 60.
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        // An NV21 frame holds the full Y plane followed by interleaved chroma at quarter
        // resolution, w*h*3/2 bytes in all. Y set to 255 gives white, and chroma set to 128 gives
        // no colour.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (w - side) / 2, top = (h - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Each dark module sets its luma byte to 0, which is black. Only the Y plane
                    // is written.
                    if (qr.get(x, y)) nv21[(top + y) * w + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    static void show(CaptureActivity capture, String text) throws WriterException {
        // Reads CaptureActivity's private camera field to reach the camera whose preview callback
        // receives the frames.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
    }

    JsonObject user() {
        return server.db().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void scanStoreCodeAndPayFromBalance() throws Exception {
        login("1");
        MainTabActivity main = startApp();
        FindActivity find = FindTabTest.openFind(main);
        click(find, R.id.rl_02);
        // The permission request is recorded on main, the tab host, not on find. Its request code
        // and permission are checked as sent.
        ShadowActivity.PermissionsRequest request = ((ShadowActivity) Shadow.extract(main)).getLastRequestedPermission();
        assertEquals(108, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answers the request as granted by calling the callback directly, and the scanner is then
        // started from main.
        main.onRequestPermissionsResult(108, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity capture = next(main, CaptureActivity.class);

        show(capture, "1");
        // A decoded code finishes the scanner and opens the pay screen.
        assertTrue(capture.isFinishing());
        ConfirmPayActivity pay = next(capture, ConfirmPayActivity.class);
        waitForText(pay, "钟楼洗车店");
        assertEquals("￥25.00", text(pay, R.id.txtPayMoney));
        assertEquals("￥100.00", text(pay, R.id.txtAccountBalance));

        click(pay, R.id.txtConfirm);
        // The pay screen finishing is waited for instead of asserted, because the confirm's result
        // arrives later.
        waitFor(pay::isFinishing);
        PaySuccessActivity done = next(pay, PaySuccessActivity.class);
        assertEquals("￥25.00", text(done, R.id.tv_successprice));
        synchronized (server) {
            // 100.00 minus 25.00 leaves 75.00. The newest payment record has type 2 and price
            // 25.00.
            assertEquals("75.00", user().get("money").getAsString());
            JsonArray payments = server.db().getAsJsonArray("payments");
            JsonObject spend = payments.get(payments.size() - 1).getAsJsonObject();
            assertEquals("2", spend.get("type").getAsString());
            assertEquals("25.00", spend.get("price").getAsString());
        }
    }

    @Test
    public void shortBalanceToastsAndCancelCloses() throws Exception {
        // The balance is set to 10.00, below the 25.00 price.
        user().addProperty("money", "10.00");
        login("1");
        // Because the permission is granted in advance, the tap starts the scanner straight from
        // find, with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainTabActivity main = startApp();
        FindActivity find = FindTabTest.openFind(main);
        click(find, R.id.rl_02);
        CaptureActivity capture = next(find, CaptureActivity.class);
        // A frame without a code leaves the scanner open.
        show(capture, null);
        assertFalse(capture.isFinishing());
        show(capture, "1");
        ConfirmPayActivity pay = next(capture, ConfirmPayActivity.class);
        waitForText(pay, "￥10.00");
        click(pay, R.id.txtConfirm);
        // The toast is present right after the click, the pay screen stays open, and the server's
        // balance stays at 10.00.
        assertEquals("余额不足", toast());
        assertFalse(pay.isFinishing());
        click(pay, R.id.txtCancel);
        assertTrue(pay.isFinishing());
        assertEquals("10.00", user().get("money").getAsString());
    }
}
