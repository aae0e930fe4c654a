/*
 * Runnable posted with a 100 ms delay by TransportProgressListener after an upload reaches 100.
 * When run, it asks the activity to move the local/remote pair into its finished list.
 */
package com.qihoo.explorer.cloud;

final class DelayedRemoveTask implements Runnable {
	
	final TransportProgressListener owner;
	private final String localPath;
	private final String remotePath;

	DelayedRemoveTask(final TransportProgressListener owner, final String localPath, final String remotePath) {
		this.owner = owner;
		this.localPath = localPath;
		this.remotePath = remotePath;
	}

	@Override
	public final void run() {
		UploadListActivity.moveToFinished(this.owner.activity, this.localPath, this.remotePath);
	}
}
