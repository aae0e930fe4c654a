/*
 * Cancel handler for a paste progress dialog. Cancelling calls onPasteFinished for the stored
 * target path and operation type with true, where the conflict answers in SelectionCallback pass
 * false.
 */
package com.qihoo.explorer.fragment;

import android.content.DialogInterface;

final class DismissCancelListener
    implements DialogInterface.OnCancelListener
{

    private final PasteMode operationType;
    private final String targetPath;
    final BrowseCategoryFragment fragment;

    DismissCancelListener(BrowseCategoryFragment browsecategoryfragment, String s, PasteMode operationtype)
    {
        fragment = browsecategoryfragment;
        targetPath = s;
        operationType = operationtype;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        fragment.onPasteFinished(targetPath, operationType, true);
    }
}
