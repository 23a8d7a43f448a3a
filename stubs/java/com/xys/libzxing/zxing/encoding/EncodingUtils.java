// Stand-in for the libzxing QR library's encoder (called members only, own code): encodes with zxing core
// and draws the logo, scaled, in the centre.
package com.xys.libzxing.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class EncodingUtils {

    /** The QR code of content as a w x h bitmap, or null when it cannot be encoded. */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (logoBm != null) {
            // the logo hides the centre: the highest correction level keeps the code readable
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[widthPix * heightPix];
        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < widthPix; x++) {
                pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        if (logoBm != null && logoBm.getWidth() > 0 && logoBm.getHeight() > 0) {
            // the logo takes at most a fifth of the code's width and height, keeping its proportions
            float scale = Math.min(widthPix / 5f / logoBm.getWidth(), heightPix / 5f / logoBm.getHeight());
            int w = Math.round(logoBm.getWidth() * scale);
            int h = Math.round(logoBm.getHeight() * scale);
            int left = (widthPix - w) / 2;
            int top = (heightPix - h) / 2;
            new Canvas(bitmap).drawBitmap(logoBm, null, new Rect(left, top, left + w, top + h), null);
        }
        return bitmap;
    }
}
