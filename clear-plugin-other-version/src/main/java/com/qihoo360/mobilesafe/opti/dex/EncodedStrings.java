/*
 * Builds two strings at run time from small integer and character code arrays, passed through
 * FileUtils2, PrimitiveBoxing and HexUtils.toStringFromCodes. Each of the two methods builds a new
 * string on every call.
 */
package com.qihoo360.mobilesafe.opti.dex;

class EncodedStrings
{
    public static String primaryValue()
    {
        return HexUtils.toStringFromCodes(FileUtils2.appendIntCode(new int[] {}, Integer.valueOf(103).intValue()), FileUtils2.appendCharCode(new char[] {}, Integer.valueOf(119).intValue()), PrimitiveBoxing.encode(new int[] { 404, 256 }));
    }

    public static String secondaryValue()
    {
        return HexUtils.toStringFromCodes(FileUtils2.appendIntCode(new int[] {}, 121), FileUtils2.appendCharCode(new char[] {}, 37), PrimitiveBoxing.encode(new int[] { 216, 228 }));
    }
}
