/*
 * Orders FileInfo entries by name for FileInfoComparatorBase, using a Locale.US collator and a
 * SortOrder.
 */
package com.qihoo.explorer.util;

import com.qihoo.explorer.model.FileInfo;

import java.text.Collator;
import java.util.Locale;

final class NameInfoComparator extends FileInfoComparatorBase {

    public NameInfoComparator(SortOrder order)
    {
        super(order);
    }

    @Override
    protected int compareInfos(FileInfo lhs, FileInfo rhs)
    {
        int retVal = 0;

        try
        {
            // Compares the FileUtils.toCollationKey forms first, and compares the raw names only
            // when those tie, so names that share a key still get a definite order. Any exception
            // returns 0.
            retVal = Collator.getInstance(Locale.US).compare(
                    FileUtils.toCollationKey(lhs.getName()),
                    FileUtils.toCollationKey(rhs.getName()));
            if (retVal == 0)
                retVal = Collator.getInstance(Locale.US).compare(lhs.getName(), rhs.getName());
        }
        catch (Exception e)
        {
        }

        return retVal;
    }

}
