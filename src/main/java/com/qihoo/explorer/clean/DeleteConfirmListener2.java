/*
 * Confirmation callback for deleting big files: confirming hands the stored list to the fragment's
 * deleteFiles, and cancelling does nothing.
 */
package com.qihoo.explorer.clean;

import com.qihoo.explorer.view.ConfirmListener;

import java.util.List;

final class DeleteConfirmListener2 implements ConfirmListener {

	final CleanBigFileFragment fragment;
	private final List paths;
	
	DeleteConfirmListener2(CleanBigFileFragment fragment, List paths) {
		this.fragment = fragment;
		this.paths = paths;
	}

	@Override
	public final void onConfirm() {
		fragment.deleteFiles(paths);
	}

	@Override
	public final void onCancel() {
	}
}
