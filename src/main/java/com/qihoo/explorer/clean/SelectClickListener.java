/*
 * Toggles the selection of the big-file item at the position captured when the row was bound, and
 * swaps the clicked check image to match.
 */
package com.qihoo.explorer.clean;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.explorer.R;
import com.qihoo.explorer.model.FileItem;

final class SelectClickListener implements android.view.View.OnClickListener {

    private final int position;
    final BigFileAdapter adapter;

    SelectClickListener(BigFileAdapter bigfileadapter, int i) {
        adapter = bigfileadapter;
        position = i;
    }

    public final void onClick(View view) {
        // The item is fetched through the fragment's adapter by the stored position, so that
        // position must still match the current list order.
        FileItem fileitem = (FileItem)adapter.fragment.adapter.getItem(position);
        fileitem.setSelected(!fileitem.getSelected());
        ((ImageView)view)
            .setImageResource(fileitem.getSelected() ? R.drawable.blue_selected : R.drawable.blue_unselected);
    }

}
