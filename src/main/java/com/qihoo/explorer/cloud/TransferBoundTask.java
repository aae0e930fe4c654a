package com.qihoo.explorer.cloud;

/**
 * Run by the screen's service connection once TransferService is bound: caches the service and
 * lets the screen start the work that needs it.
 */
final class TransferBoundTask implements Runnable {
	final BaseTransportActivity activity;

	TransferBoundTask(BaseTransportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.getTransferService();
		this.activity.onTransferServiceBound();
	}
}
