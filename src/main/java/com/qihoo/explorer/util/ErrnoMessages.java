package com.qihoo.explorer.util;

import android.content.res.Resources;

import com.qihoo.explorer.QihooApplication;
import com.qihoo.explorer.R;

/**
 * Error arrays are loaded lazily from resources and cached in static fields.
 */
public final class ErrnoMessages {
    public static String[] errno = null;
    public static String[] errmsg = null;
    
    public static String getErrorMessage(int code) {
        Resources res = QihooApplication.getInstance().getResources();
        if (errno == null || errmsg == null) {
            errno = res.getStringArray(R.array.errno);
            errmsg = res.getStringArray(R.array.errmsg);
        }
        
        String codeStr = String.valueOf(code);
        for (int i = 0; i < errno.length; i++) {
            // This is an exact match, so code 1 does not match an entry such as "100"; the first
            // match in array order wins.
            if (errno[i].equals(codeStr)) {
                int pos = i;
                return errmsg[pos];
            }
        }
        
        return res.getString(R.string.unknown_err);
    }
}
