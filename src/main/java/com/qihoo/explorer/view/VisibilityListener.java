package com.qihoo.explorer.view;

/**
 * Told when a view's bars are shown or hidden (BrowseViewListener shows the image viewer's
 * toolbar on onShow).
 */
public interface VisibilityListener {

	void onShow();

	void onHide();
}
