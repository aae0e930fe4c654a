/*
 * Orders strings by length, longest first: compare returns -1 when the first is longer, 1 when
 * shorter and 0 when equal, so sorting puts "a/b/c" before "a/b".
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.Comparator;

class LengthComparator implements Comparator {

    final FileHandler owner;

    LengthComparator(FileHandler handler) {
        this.owner = handler;
    }

    public int compare(Object obj1, Object obj2) {
        return compareLength((String) obj1, (String) obj2);
    }

    public int compareLength(String s1, String s2) {
        int i = 1;
        if (s1.length() > s2.length()) {
            i = -1;
        } else if (s1.length() < s2.length()) {
            i = 1;
        } else {
            i = 0;
        }
        return i;
    }
}
