package com.qihoo.explorer.clean;

import com.qihoo360.mobilesafe.opti.i.trashclear.TrashClearCategory;
import com.qihoo360.mobilesafe.opti.i.trashclear.TrashInfo;

/**
 * What the trash list tells its screen: a changed selection, a tapped item, new data.
 */
public interface TrashClearListener {

    void onDataRefresh();

    void onTrashInfoChanged(TrashInfo entry);

    void onCategoryChanged(TrashClearCategory category);

    void onTrashInfoClicked(TrashInfo entry);
}
