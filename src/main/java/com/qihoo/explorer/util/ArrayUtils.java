/*
 * Private helpers for Object arrays that join, de-duplicate, copy a tail or a range, or cut a
 * range out. copyFrom delegates to copyRange, and copyRange shares one rule with split: a negative
 * len is added to the array length, then capped at the elements left after the start.
 */
package com.qihoo.explorer.util;

import java.util.ArrayList;
import java.util.List;

public final class ArrayUtils {
    private static String join(Object[] seq, String separator) {
        String rel = "";
        if (seq != null) {
            for (Object obj : seq) {
                // Every element, the last one included, gets a trailing separator; a null array
                // gives an empty string.
                rel += obj.toString() + separator;
            }
        }
        return rel;
    }

    private static ArrayList<Object> distinct(Object[] seq) {
        ArrayList<Object> distinctList = new ArrayList<Object>();
        if (seq != null) {
            for (Object obj : seq) {
                // Keeps the first occurrence of each value by equals, in input order.
                if (!distinctList.contains(obj)) {
                    distinctList.add(obj);
                }
            }
        }
        return distinctList;
    }

    private static Object[] copyFrom(Object[] seq, int from) {
        Object[] newSeq = new Object[0];
        // Example: length 5, from 2 copies 3 elements; a start outside the array gives an empty
        // array.
        if (seq.length - from > 0 && from >= 0) {
            newSeq = copyRange(seq, from, seq.length - from);
        }
        return newSeq;
    }

    // len 为负数时按数组长度倒数
    private static Object[] copyRange(Object[] seq, int from, int len) {
        Object[] newSeq = new Object[0];
        if (len != 0 && from >= 0) {
            int max = seq.length;
            // Example: length 5, from 1, len -1 becomes 4, and the cap of 5 - 1 keeps all 4.
            if (len < 0) len += max;
            len = Math.min(len, max - from);
            newSeq = new Object[len];
            for (int i = 0; i < len; i++) {
                newSeq[i] = seq[from + i];
            }
        }
        return newSeq;
    }

    // 返回两个数组：去掉区间后剩余的元素，以及区间内的元素
    private static List<Object[]> split(Object[] seq, int start, int len) {
        List<Object[]> rel = new ArrayList<Object[]>();
        if (len == 0 || start< 0) {
            // The remainder here is the input array itself, not a copy.
            rel.add(seq);
            rel.add(new Object[0]);
            return rel;
        }
        int max = seq.length;
        if (len < 0) len += max;
        len = Math.min(len, max - start);
        int end = max - len;
        Object[] target = new Object[len];
        Object[] newSeq = new Object[max - len];
        for (int i = 0; i < start; i++) {
            newSeq[i] = seq[i];
        }
        for (int i = 0; i < len; i++) {
            target[i] = seq[start + i];
        }
        // Example: [a,b,c,d,e], start 1, len 2 gives remainder [a,d,e] and range [b,c].
        for (int i = start; i < end; i++) {
            newSeq[i] = seq[len + i];
        }
        rel.add(newSeq);
        rel.add(target);
        return rel;
    }
}
