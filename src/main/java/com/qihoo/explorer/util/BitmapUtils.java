package com.qihoo.explorer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Bitmap colouring for placeholders and disabled states.
 */
public final class BitmapUtils {

    /**
     * Returns a copy of source with each colour channel multiplied by red/green/blue (0-255) and
     * alpha kept, e.g. (200, 200, 200) greys a black-on-white QR code out while keeping its
     * pattern. A null source gives null.
     */
    public static Bitmap tintBitmap(Bitmap source, int red, int green, int blue) {
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red / 255.0F, green / 255.0F, blue / 255.0F, 1.0F);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
