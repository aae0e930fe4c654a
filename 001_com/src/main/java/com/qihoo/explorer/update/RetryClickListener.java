package com.qihoo.explorer.update;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;

    RetryClickListener(UpdateChecker checker) {
        owner = checker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.startUpdateCheck();
    }
}
