/*
 * Dialog cancel handler for the category fragment; it keeps the fragment reference but does
 * nothing when the dialog is cancelled.
 */
package com.qihoo.explorer.fragment;

import android.content.DialogInterface;

final class CancelListener
    implements DialogInterface.OnCancelListener
{
    final BrowseCategoryFragment fragment;

    CancelListener(BrowseCategoryFragment browsecategoryfragment)
    {
        fragment = browsecategoryfragment;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
    }
}
