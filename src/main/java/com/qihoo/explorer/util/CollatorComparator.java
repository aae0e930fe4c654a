/*
 * Orders strings with a Collator for Locale.CHINA and flips the sign for any direction other than
 * ASCENDING; compare casts both arguments to String before collating.
 */
package com.qihoo.explorer.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 类CollatorComparator.java的实现描述： 使用JAVA排序类 来排序字符串
 * 
 */
final class CollatorComparator implements  Comparator {
    
    protected SortOrder3 direction;


    
    public CollatorComparator(SortOrder3 direction){
        this.direction = direction;

    }
    
    private int compareStrings(String string1, String string2)
    {
        int result = 0;
        try {
            // A new Collator is fetched on every comparison.
            Collator collator = Collator.getInstance(Locale.CHINA);  
            
            result = collator.compare(string1, string2);  
            if (direction != SortOrder3.ASCENDING) {
                result = -result;
            }

        } catch (Exception e) {
        }
        return result;
    }
    
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareStrings((String) obj1, (String) obj2);
    }
    


}
