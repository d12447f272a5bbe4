/*
 * The camera opens in onResume and is released in onPause, and the preview surface may appear
 * before or after that. hasSurface and the camera field together decide who attaches the display:
 * onResume if the surface already exists, surfaceCreated otherwise. Each preview frame reaches
 * onPreviewFrame, which passes its luminance to a reader limited to QR codes. The first successful
 * decode releases the camera and forwards the text; a failed frame is dropped and the next one is
 * tried.
 */
package com.dm.xiche.method.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dm.xiche.R;
import com.dm.xiche.ui.find.ConfirmPayActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: back-camera preview; every preview frame is decoded as a QR code. The code's text is the
 * store id, which opens ConfirmPayActivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder holder;
    private boolean hasSurface;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        holder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null if there is none.
            // A camera that is busy or fails throws a RuntimeException. Both cases end in a toast
            // and finish().
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The frame size is read once here; onPreviewFrame builds its luminance source from these
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Rotates only the on-screen preview; frame data still arrives in the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            setDisplay();
        }
        // Started at once as well: frames then come even before a surface shows.
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback before stopping keeps frames from arriving for a released
            // camera. The null check lets onPause and onDestroy both call this.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setDisplay() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        // If the camera opened first, the display is attached and preview restarted here;
        // otherwise onResume attaches it.
        if (camera != null) {
            setDisplay();
            camera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    /**
     * Decodes one NV21 frame on the calling thread; a frame without a QR code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null || data == null) {
            return;
        }
        // The first width × height bytes of an NV21 frame are its luminance plane, read here whole
        // with no crop or mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            // Resets after every attempt, successful or not, so no decoder state carries into the
            // next frame.
            reader.reset();
        }
        // Releasing first sets camera to null, so later frames return early and no second screen
        // is started.
        releaseCamera();
        startActivity(new Intent(this, ConfirmPayActivity.class).putExtra("storeId", result.getText()));
        finish();
    }
}
