/*
 * Relays each item to its FileHandler owner's callback, first handing items with resultType 35 to
 * owner.handleItem when owner.target is set.
 */
package com.qihoo360.mobilesafe.opti.dex;

class ItemForwarder implements ItemCallback {

    final FileHandler owner;

    ItemForwarder(FileHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onItem(CleanItem cleanItem) {
        if (cleanItem.resultType == 35 && this.owner.target != null) {
            this.owner.handleItem(cleanItem);
        }
        this.owner.callback.onItem(cleanItem);
    }
}
