/*
 * Confirmation handler whose confirm calls the fragment's chooseUploadPath and whose cancel does
 * nothing.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.view.ConfirmListener;

final class RefreshActionListener
    implements ConfirmListener
{

    final BrowseCategoryFragment fragment;

    RefreshActionListener(BrowseCategoryFragment browsecategoryfragment)
    {
        fragment = browsecategoryfragment;
    }

    @Override
    public final void onConfirm()
    {
        fragment.chooseUploadPath();
    }

    @Override
    public final void onCancel()
    {
    }
}
