/*
 * Base for screens that drive the transfer service: it binds in onCreate, reads the bound service
 * from its connection, and forwards upload and download commands and listeners to it. Command
 * methods act only on the cached service and do nothing while it is null, whereas listener setters
 * go through getTransferService, which may bind again at most once per rebindInterval. onDestroy
 * unbinds and stops the service.
 */
package com.qihoo.explorer.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.qihoo.explorer.callback.ContentCallback;
import com.qihoo.explorer.callback.ContentValuesCallback;
import com.qihoo.explorer.callback.ItemCallback;
import com.qihoo.explorer.service.TransferService;
import com.qihoo.explorer.service.TransferServiceConnection;

public abstract class BaseTransportActivity extends SherlockFragmentActivity {

	public final String tag = "BaseTransportActivity";

	/**
	 * Each screen has its own connection; once the service arrives, onTransferServiceBound runs.
	 */
	private final TransferServiceConnection serviceConnection = new TransferServiceConnection(new TransferBoundTask(this));
	private TransferService transferService;
	
	/**
	 * The bind time is recorded only when binding succeeds, so a failed attempt does not delay the
	 * next retry in getTransferService.
	 */
	private boolean bindTransferService() {
		final Intent serviceIntent = new Intent(BaseTransportActivity.this,
				TransferService.class);
		
		final boolean res = bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		if (res) {
			bindStartTime = System.currentTimeMillis();
		}
		return res;
	}
	
	/**
	 * Unbinds this screen's connection and, when a service had been obtained, asks it to stop
	 * itself.
	 */
	public final void unbindTransferService() {
		unbindService(serviceConnection);
		if (null != this.transferService) {
			if (bindTransferService()) {
				unbindService(serviceConnection);				
			}
			this.transferService.stopSelf();
		}
	}

	/**
	 * Synchronized so concurrent callers do not both rebind. It rebinds only while no service is
	 * cached and more than rebindInterval has passed since the last successful bind: after a bind
	 * at 0 ms, a call at 1500 ms just rereads the connection, while one at 2500 ms binds again.
	 * Whenever a service is present, initTaskMaps runs on every call.
	 */
	public synchronized final TransferService getTransferService() {
		if ((serviceConnection == null || this.transferService == null)
				&& System.currentTimeMillis() - bindStartTime > rebindInterval) {
			bindTransferService();
		}
		if (null != serviceConnection) {
			this.transferService = serviceConnection.getService();
		}

		if (null != this.transferService) {
			getMainLooper();
			this.transferService.initTaskMaps();
		}
		return this.transferService;
	}
	
	/**
	 * Milliseconds between rebind attempts; bindStartTime holds the time of the last successful
	 * bind.
	 */
	private final int rebindInterval = 2000;
	private long bindStartTime = 0L;

	/**
	 * Hook for subclasses, run on the main thread by TransferBoundTask once the service is bound;
	 * the base screen needs nothing.
	 */
	protected void onTransferServiceBound() {
	}
	
	/*********** 上传相关接口 *****************/

	public final void cancelAllUploads() {
		// Reads the cached field directly and never triggers a bind, so it does nothing until
		// getTransferService has stored a service.
		if (null != this.transferService) {
			this.transferService.cancelAllUploads();
		}
	}

	public final void cancelUploadTask(String id) {
		if (this.transferService != null) {
			this.transferService.cancelUploadTask(id);
		}
	}
	
	/**
	 * Goes through getTransferService, which may start a rebind; if no service is available yet,
	 * the call on null throws, the exception is swallowed and the listener is not registered.
	 */
	public final void setUploadListener(ItemCallback uploadListener) {
		try {
			final TransferService transferService = getTransferService();
			transferService.setUploadListener(uploadListener);
		} catch (Exception e) {
		}
	}

	public final void pauseUploads() {
		if (null != this.transferService) {
			this.transferService.pauseUploads();
		}
	}

	public final void resetUploadExecutor() {
		if (null != this.transferService) {
			this.transferService.resetUploadExecutor();
		}
	}

	/*********** 下载相关接口 *****************/

	private void cancelAllDownloads() {
		if (null != this.transferService) {
			this.transferService.cancelAllDownloads();
		}
	}

	public final void cancelDownloadTask(String id) {
		if (null != this.transferService) {
			this.transferService.cancelDownloadTask(id);
		}
	}
	
	public final void setDownloadListener(ItemCallback downloadListener) {
		try {
			final TransferService transferService = getTransferService();
			transferService.setDownloadListener(downloadListener);
		} catch (Exception e) {
		}
	}

	public final void pauseDownloads() {
		if (null != this.transferService) {
			this.transferService.pauseDownloads();
		}
	}

	public final void resetDownloadExecutor() {
		if (null != this.transferService) {
			this.transferService.resetDownloadExecutor();
		}
	}

	/**********************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindTransferService();
	}

	@Override
	protected void onDestroy() {
		// The connection may already be unbound, in which case unbindService throws
		// IllegalArgumentException; it is caught so stopService and super.onDestroy still run.
		try {
			unbindService(serviceConnection);
		} catch (IllegalArgumentException e) {
			// already unbound by unbindTransferService
		}
		stopService(new Intent(this, TransferService.class));
		super.onDestroy();
	}

	public final void addTaskListener(ContentValuesCallback listener) {
		try {
			final TransferService transferService = getTransferService();
			transferService.addTaskListener(listener);
		} catch (Exception e) {
		}
	}
	
	public final void addFileListener(ContentCallback fileListener) {
		try {
			final TransferService transferService = getTransferService();
			transferService.addFileListener(fileListener);
		} catch (Exception e) {
		}
	}
}
