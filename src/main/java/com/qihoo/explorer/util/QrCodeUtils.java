/*
 * Renders text as a black QR code on a transparent bitmap using ZXing's MultiFormatWriter. Also
 * joins a host, user name and password into one "|"-separated string and splits such a string back
 * into named values.
 */
package com.qihoo.explorer.util;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public final class QrCodeUtils {

    /**
     * Encodes at 180 dp square, converted to pixels. Set modules become opaque black (0xff000000)
     * and the other pixels stay 0, which is fully transparent in ARGB_8888. Null content or an
     * encoding failure returns null.
     */
    public static Bitmap createQrCodeBitmap(String content)
    {
        Bitmap bitmap = null;
        if (content != null) {
            try {
                int dimen = AndroidUtils.dpToPx(180.0F);

                BitMatrix matrix = new MultiFormatWriter().encode(content,
                        BarcodeFormat.QR_CODE, dimen, dimen);
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                // Row-major layout: index y * width + x, matching the stride width passed to
                // setPixels.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        }
                    }
                }

                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Same rendering as createQrCodeBitmap at a caller-given size, but a WriterException
     * propagates to the caller.
     */
    private static Bitmap encodeQrBitmap(String content, int width, int height)
            throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * w + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Returns host|username|password, or null if any part is empty. A part that contains '|' would
     * produce extra fields and fail the three-field check in splitCredentials.
     */
    private static String joinCredentials(String host, String username,
                                          String password) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)) {
            return host + "|" + username + "|" + password;
        } else {
            return null;
        }
    }


    /**
     * Reverse of joinCredentials: exactly three fields fill the keys "ip", "name" and "password",
     * and any other count or an empty input gives null. split drops trailing empty strings, so
     * "h|u|" yields two fields and returns null.
     */
    private static ContentValues splitCredentials(String credentials) {
        ContentValues result = null;
        if (!TextUtils.isEmpty(credentials)) {
            String[] items = credentials.split("\\|");
            if (items != null && items.length == 3) {
                result = new ContentValues(3);
                result.put("ip", items[0]);
                result.put("name", items[1]);
                result.put("password", items[2]);
            }
        }
        return result;
    }

}
