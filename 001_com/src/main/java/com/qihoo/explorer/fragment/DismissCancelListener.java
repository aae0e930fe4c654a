package com.qihoo.explorer.fragment;

import android.content.DialogInterface;

/**
 * Cancelling the conflict dialog ends the operation with the flag set to true, unlike the normal
 * finishes in SelectionCallback, which pass false.
 */
final class DismissCancelListener
    implements DialogInterface.OnCancelListener
{

    private final OperationType operationType;
    private final String targetPath;
    final BrowseCategoryFragment fragment;

    DismissCancelListener(BrowseCategoryFragment browsecategoryfragment, String s, OperationType operationtype)
    {
        fragment = browsecategoryfragment;
        targetPath = s;
        operationType = operationtype;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        BrowseCategoryFragment.access$1300(fragment, targetPath, operationType, true);
    }
}
