/*
 * Callbacks for clearing, or for choosing one source-target pair or source and target lists.
 */
package com.qihoo.explorer.fragment;

import java.util.List;

public interface BatchOperationListener {
    public void onClear();

    public void onListPairChosen(List<String> sources, List<String> targets);

    public void onPairChosen(String source, String target);
}
