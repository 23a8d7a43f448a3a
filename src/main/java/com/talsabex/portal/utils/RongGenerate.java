/*
 * Builds a cached PNG avatar for one key: a filled circle in a colour picked from a fixed palette
 * by the key's hash, with the name's first character drawn over it in white. The image is written
 * to the app's cache directory and its file URI string is returned. Once the file exists, later
 * calls with the same key skip all drawing and return the same URI.
 */
package com.talsabex.portal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Default avatars for people without a picture: a coloured circle with the first character of
 * the name.
 */
public class RongGenerate {

    /**
     * Edge of the square bitmap in pixels; the circle's radius and the text size are both half of
     * it.
     */
    private static final int SIZE = 120;
    private static final int[] COLORS = {
            Color.rgb(0x2d, 0x7b, 0xd8), Color.rgb(0x2e, 0xa0, 0x5a), Color.rgb(0xe0, 0x8a, 0x1e),
            Color.rgb(0xc6, 0x3d, 0x3d), Color.rgb(0x7b, 0x4f, 0xc9), Color.rgb(0x1f, 0x9e, 0xa8)};

    /**
     * Draws the avatar of id once into the cache dir and returns the file's URI string.
     */
    public static String generateDefaultAvatar(Context context, String name, String id) {
        // With no id the name is the key, and String.valueOf turns a null name into "null", so a
        // null id with a null name still yields a file name.
        String key = id == null ? String.valueOf(name) : id;
        // Characters other than letters, digits, underscore and hyphen become underscores, so
        // different keys can share a file: "a.b" and "a b" both map to avatar_a_b.png.
        File file = new File(context.getCacheDir(), "avatar_" + key.replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
        // An existing file is reused as is, so a later change of name does not redraw the avatar.
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Clearing the sign bit keeps the index non-negative: a hash of -7 becomes 2147483641,
            // and 2147483641 % 6 = 1.
            paint.setColor(COLORS[(key.hashCode() & 0x7fffffff) % COLORS.length]);
            canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
            if (name != null && name.trim().length() > 0) {
                // offsetByCodePoints takes one whole code point, so a character outside the BMP is
                // not split into half a surrogate pair.
                String first = name.trim().substring(0, name.trim().offsetByCodePoints(0, 1));
                paint.setColor(Color.WHITE);
                paint.setTextSize(SIZE / 2f);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = paint.getFontMetrics();
                // ascent is negative, so subtracting half of ascent plus descent moves the
                // baseline down far enough to centre the glyph on SIZE / 2.
                canvas.drawText(first, SIZE / 2f, SIZE / 2f - (fm.ascent + fm.descent) / 2, paint);
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Recycled in finally, after compress has read it, so the pixels are freed whether
                // or not the write succeeded.
                bitmap.recycle();
            }
        }
        return Uri.fromFile(file).toString();
    }
}
