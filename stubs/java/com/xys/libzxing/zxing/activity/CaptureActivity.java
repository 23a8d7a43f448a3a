// Stand-in for the libzxing QR library's camera scanner (the camera is a device): instead of a camera
// frame it reads the image file named by the system property "capture.image" and decodes its QR code with
// zxing core. The text goes out as the broadcast "com.top.scan" (extra "result", this app only) and as the
// activity result; with no readable code it finishes cancelled and sends nothing.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(System.getProperty("capture.image"));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent scan = new Intent("com.top.scan");
            scan.putExtra("result", text);
            scan.setPackage(getPackageName());
            sendBroadcast(scan);
            Intent data = new Intent();
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String decode(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Log.w(TAG, "no image at " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            Log.w(TAG, "no QR code in " + path, e);
            return null;
        }
    }
}
