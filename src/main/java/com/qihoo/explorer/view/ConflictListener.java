/*
 * Three outcomes of NameConflictDialog, each given the conflicting path and the remember-choice
 * flag.
 */
package com.qihoo.explorer.view;

public interface ConflictListener {

    void onReplace(String path, boolean remember);

    void onSaveAll(String path, boolean remember);

    void onJump(String path, boolean remember);
}
