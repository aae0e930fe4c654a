package com.qihoo.cleandroid.sdk;

import com.qihoo360.mobilesafe.opti.i.processclear.ICallbackClear;

/**
 * Receives clear events for its owner. It checks secondaryListener, the listener lockStop and
 * unlockStop guard, but calls nothing on it.
 */
final class ClearCallback implements ICallbackClear {

    final ProcessCleanTask owner;
    
    ClearCallback(ProcessCleanTask o) {
        owner = o;
    }
    
    @Override
    public final void onFinished(int resultCode) {
        if (owner.secondaryListener != null) {
        	// the listener is not notified here
        }
    }

    @Override
    public final void onProgress(int progress, int count, String currPackage, int clearType) {
        if (owner.secondaryListener != null) {
        	// the listener is not notified here
        }
    }

    @Override
    public final void onStart() {
        if (owner.secondaryListener != null) {
        	// the listener is not notified here
        }
    }
    
}
