/*
 * Scrolls the path bar horizontally to the box layout's right edge, revealing its end.
 */
package com.qihoo.explorer.view;

final class ScrollToEndRunnable implements Runnable {

	final QPathLayout layout;
	ScrollToEndRunnable(QPathLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run () {
		layout.scrollView.scrollTo(layout.boxLayout.getRight(), 0);
	}
}
