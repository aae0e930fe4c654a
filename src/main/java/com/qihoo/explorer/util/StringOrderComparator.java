/*
 * Orders strings with a Collator for Locale.CHINA and reverses the result for any SortOrder other
 * than ASCENDING; compare casts both arguments to String first.
 */
package com.qihoo.explorer.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 类StringOrderComparator.java的实现描述： 使用JAVA排序类 来排序字符串
 * 
 */
final class StringOrderComparator implements  Comparator {
    
    protected SortOrder order;


    
    public StringOrderComparator(SortOrder sortOrder){
        this.order = sortOrder;

    }
    
    private int compareStrings(String string1, String string2)  
    {
        int result = 0;
        try {
            Collator collator = Collator.getInstance(Locale.CHINA);  
            
            result = collator.compare(string1, string2);  

        } catch (Exception e) {
        }
        
        
        // Negation makes every non-ASCENDING order descending, e.g. a collator result of 1 becomes
        // -1.
        if (order != SortOrder.ASCENDING) {
            result = -result;
        }
        
        return result;
    }
    
    @Override
    public int compare(Object obj1, Object obj2) {

        return compareStrings((String) obj1, (String) obj2);
    }
    


}
