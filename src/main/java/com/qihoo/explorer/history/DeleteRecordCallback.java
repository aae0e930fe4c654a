/*
 * On confirmation, deletes the selected items through the activity's adapter, reloads and redraws
 * the list, then clears the activity's selection. Cancelling does nothing.
 */
package com.qihoo.explorer.history;

import com.qihoo.explorer.view.ConfirmListener;

final class DeleteRecordCallback implements ConfirmListener {
    final HistoryActivity activity;

    DeleteRecordCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        activity.adapter.deleteSelected();
        activity.adapter.reloadItems();
        activity.adapter.notifyDataSetChanged();
        activity.clearSelection();
    }

    @Override
    public final void onCancel() {
    }

}
