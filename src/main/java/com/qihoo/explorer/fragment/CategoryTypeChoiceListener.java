/*
 * Handles a function-type pick for one item of the category guide. It turns off the guide
 * adapter's selection mode, stores the chosen function for the remembered position through
 * CategoryGuideAdapter, then redraws the guide.
 */
package com.qihoo.explorer.fragment;

import com.qihoo.explorer.adapter.CategoryGuideAdapter;
import com.qihoo.explorer.common.FuncType;
import com.qihoo.explorer.view.FuncSelectListener;

final class CategoryTypeChoiceListener implements FuncSelectListener {

        final CategoryItemClickListener owner;
        /**
         * Index of the guide item this listener was built for; it is fixed for the listener's
         * lifetime.
         */
        private final int position;

        CategoryTypeChoiceListener(final CategoryItemClickListener owner, final int position) {
            this.owner = owner;
            this.position = position;
        }

        @Override
        public void onFuncSelected(final FuncType category) {
            if (this.owner.fragment.guideAdapter.selectionMode) {
                this.owner.fragment.guideAdapter.selectionMode = false;
            }
            CategoryGuideAdapter.assignFunction(category, this.position);
            this.owner.fragment.guideAdapter.notifyDataSetChanged();
        }
    }
