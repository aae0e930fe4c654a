/*
 * Compares String elements with a Locale.CHINA collator. It returns the collator's result for
 * ASCENDING and its negation for any other SortOrder.
 */
package com.qihoo.explorer.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class OrderedStringComparator implements Comparator {

    protected SortOrder order;

    public OrderedStringComparator(SortOrder order) {
        this.order = order;
    }

    private int compareStrings(String lhs, String rhs) {
        int retVal = 0;
        try {
            // If the collator throws, retVal has not been assigned yet, so the catch returns 0.
            retVal = Collator.getInstance(Locale.CHINA).compare(lhs, rhs);
            if (order == SortOrder.ASCENDING) {
                return retVal;
            } else {
                return -retVal;
            }
        } catch (Exception e) {
            return retVal;
        }

    }

    /**
     * The casts sit outside the try, so a non-String argument throws ClassCastException.
     */
    public final int compare(Object lhs, Object rhs) {
        return compareStrings((String) lhs, (String) rhs);
    }

}
