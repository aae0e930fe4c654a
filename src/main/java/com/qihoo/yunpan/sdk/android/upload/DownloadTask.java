/*
 * Downloads one remote file to a local path in blocks and reports progress, completion and errors
 * to a Handler as DownloadEvent messages. run() first asks for the file's download info. It then
 * either resumes from a serialized cache of the remaining blocks, or recreates the local file and
 * fetches block metadata. It submits one BlockUploadTask per block to a thread pool and waits on
 * pauseLock. TaskMessageListener handles each block's result, shrinks remainingBytes and the
 * cached block list, and calls finishDownload, or stop plus wakeUp, to release run(). The running
 * flag, the executor and blockTasks are shared by run(), stop() and those callbacks.
 */
package com.qihoo.yunpan.sdk.android.upload;

import android.os.Handler;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.SdkConfig;
import com.qihoo.yunpan.sdk.android.http.api.MetaInfoFetcher;
import com.qihoo.yunpan.sdk.android.http.api.SyncDownloadRequester;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;
import com.qihoo.yunpan.sdk.android.model.DownloadCacheInfo;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.util.FileLogger;
import com.qihoo.yunpan.sdk.android.util.Md5Hasher;
import com.qihoo.yunpan.sdk.android.util.ObjectSerializer;
import com.qihoo.yunpan.sdk.android.util.ThreadPoolCreator;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadTask implements Runnable {
	String localPath = "";
	String remotePath = "";
	String userId = "";
	Handler handler = null;

	private ExecutorService executor = null;
	private int threadCount = 1;
	/**
	 * Starts true and nothing here sets it back, so once stop() has run, run() does nothing on
	 * this object. It is also the lock that orders block submission against shutdown.
	 */
	private AtomicBoolean running = new AtomicBoolean(true);
	/**
	 * Used only as the monitor that run() waits on and wakeUp() notifies; its boolean value is
	 * never read.
	 */
	private AtomicBoolean pauseLock = new AtomicBoolean(true);

	/**
	 * Minimum rise in percent before the listener posts another progress event; after
	 * clearProgressStep every rise is posted.
	 */
	int progressStep = 4;
	int blockPercent = 0;
	int percent = 0;
	/**
	 * percent is the last reported value and basePercent counts only the setup steps.
	 * remainingBytes holds the bytes of blocks still listed in downloadMetaInfo.
	 */
	int basePercent = 0;
	long remainingBytes = 0;
	long totalBytes = 0;

	private int priority = 1;
	/**
	 * Running block tasks keyed by block hash, so stop() can cancel them; the listener removes
	 * each finished one.
	 */
	Hashtable<String, BlockUploadTask> blockTasks = null;
	private String cacheFilePath = "";
	private IYunpanMessage messageListener = new TaskMessageListener(this);
	private boolean paused = false;
	public SyncGetDownloadInfo syncDownloadInfo = null;
	public DownloadGetMetaInfo downloadMetaInfo = null;
	private DownloadCacheInfo cacheInfo = new DownloadCacheInfo();

	public final void clearProgressStep() {
		progressStep = 0;
	}

	public final void setUserId(String userId) {
		if (userId != null) {
			this.userId = userId;
		}
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final String getRemotePath() {
		return remotePath;
	}

	/**
	 * 返回长度(bytes)
	 */
	private static long sumBlockSizes(DownloadGetMetaInfo info) {
		long result = 0;

		if (info != null && info.data != null && info.data.block_info != null && !info.data.block_info.isEmpty()) {
			int nTotal = info.data.block_info.size();
			for (int i = 0; i < nTotal; ++i) {
				BlockInfo block = info.data.block_info.get(i);
				if (block != null) {
					result = result + block.bsize;
				}
			}
		}

		return result;
	}

	/**
	 * Copies fresh dt values onto the cached blocks, matching by bhash and then checking bidx.
	 * fileInfo is only null-checked; the request itself uses syncDownloadInfo.downloadInfo, so
	 * that must be set first. If the request fails or returns no blocks, that fresh result is
	 * returned instead of the cache. run() then treats a null result as a restart and an error
	 * errno as a failure.
	 */
	private DownloadGetMetaInfo refreshBlockTimes(DownloadGetMetaInfo info, DownloadFileInfo fileInfo) {
		Hashtable<String, BlockInfo> blocks = new Hashtable<String, BlockInfo>();

		if (info == null || info.data == null || info.data.block_info == null || info.data.block_info.isEmpty() || fileInfo == null) {
			return info;
		}

		MetaInfoFetcher fetcher = new MetaInfoFetcher();
		DownloadGetMetaInfo metaInfo = fetcher.getMetaInfo(syncDownloadInfo.downloadInfo);
		if (metaInfo == null || metaInfo.errno == null || !metaInfo.errno.equals("0") || metaInfo.data == null || metaInfo.data.block_info == null || metaInfo.data.block_info.isEmpty()) {
			return metaInfo;
		} else {
			info.errno = metaInfo.errno;
			info.errmsg = metaInfo.errmsg;
		}

		int nTotal = metaInfo.data.block_info.size();
		for (int i = 0; i < nTotal; i++) {
			BlockInfo block = metaInfo.data.block_info.get(i);
			if (block != null && block.bidx != null && !block.bidx.equals("") && block.bhash != null && !block.bhash.equals("") && block.dt != null && !block.dt.equals("")) {
				// Only fresh blocks with non-empty bidx, bhash and dt are kept; if a bhash
				// repeats, the last block wins.
				blocks.put(block.bhash, block);
			}
		}

		nTotal = info.data.block_info.size();
		for (int i = 0; i < nTotal; i++) {
			BlockInfo block = info.data.block_info.get(i);
			if (block != null && block.bidx != null && !block.bidx.equals("") && block.bhash != null && !block.bhash.equals("")) {
				BlockInfo freshBlock = blocks.get(block.bhash);
				if (freshBlock != null && freshBlock.bidx != null && !freshBlock.bidx.equals("") && freshBlock.bhash != null && !freshBlock.bhash.equals("") && freshBlock.dt != null && !freshBlock.dt.equals("")) {
					// A cached block with no matching fresh block keeps its old dt.
					if (block.bidx.equals(freshBlock.bidx) && block.bhash.equals(freshBlock.bhash)) {
						block.dt = freshBlock.dt;
						info.data.block_info.set(i, block);
					}
				}
			}
		}

		return info;
	}

	private void setPriority(int priority) {
		this.priority = priority;
	}

	private void setPaused(boolean paused) {
		this.paused = paused;
	}

	public DownloadTask(String localPath, String remotePath, Handler handler) {
		this.localPath = localPath;
		this.remotePath = remotePath;
		this.handler = handler;
		// The cache file is the files directory plus the MD5 of the two paths and userId, with a
		// .bin suffix.
		this.cacheFilePath = SdkConfig.getFilesDirPath() + Md5Hasher.md5(this.localPath + this.remotePath + this.userId) + ".bin";
	}

	/**
	 * Returns false without sending when the handler or message is null; a delayed send waits
	 * POST_DELAY_MS.
	 */
	boolean postMessage(Message msg, boolean bDelay) {
		boolean result = false;

		if (handler != null && msg != null) {
			if (bDelay) {
				handler.sendMessageDelayed(msg, DownloadEvent.POST_DELAY_MS);
			} else {
				handler.sendMessage(msg);
			}
			result = true;
		}

		return result;
	}

	/**
	 * Removes the first listed block whose bidx and bhash both match, so the next saveCache stores
	 * only unfinished blocks. Returns false if nothing matches or the metadata is missing.
	 */
	boolean removeBlock(BlockInfo block) {
		if (block != null && this.downloadMetaInfo != null && this.downloadMetaInfo.data != null && this.downloadMetaInfo.data.block_info != null) {
			int nTotal = this.downloadMetaInfo.data.block_info.size();
			for (int i = 0; i < nTotal; ++i) {
				BlockInfo blockTmp = this.downloadMetaInfo.data.block_info.get(i);
				if (blockTmp != null && blockTmp.bidx != null && block.bidx != null && blockTmp.bidx.equals(block.bidx) && blockTmp.bhash != null && block.bhash != null && blockTmp.bhash.equals(block.bhash)) {
					this.downloadMetaInfo.data.block_info.remove(i);
					return true;
				}
			}
		}

		return false;
	}

	private int getPercent() {
		return percent;
	}

	private int getProgressStep() {
		return progressStep;
	}

	private String getUserId() {
		return userId;
	}

	private int getPriority() {
		return priority;
	}

	private void awaitResume() {
		synchronized (this.pauseLock) {
			try {
				this.pauseLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * notify wakes at most one waiter, which is run() parked after submitting its blocks.
	 */
	final void wakeUp() {
		synchronized (this.pauseLock) {
			try {
				this.pauseLock.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The running check means a second call, or a call after stop(), posts nothing. Sets percent
	 * to 100 and posts DOWNLOAD_COMPLETE 30 ms late. It then deletes the cache so a later task
	 * starts fresh, stops the pool and releases run().
	 */
	final void finishDownload() {
		if (!this.running.get()) {
			return;
		}

		this.percent = DownloadEvent.PROGRESS_COMPLETE;

		DownloadEvent event = new DownloadEvent();
		event.progress = this.percent;
		event.state = TransferState.DOWNLOAD_COMPLETE;
		event.localPath = this.localPath;
		event.remotePath = this.remotePath;
		event.userId = this.userId;

		Message msg = new Message();
		msg.what = DownloadEvent.MSG_PROGRESS;
		msg.obj = event;
		this.postMessage(msg, true);

		new File(cacheFilePath).delete();

		this.stop();
		this.wakeUp();
	}

	private boolean isPaused() {
		return paused;
	}

	private int getThreadCount() {
		return threadCount;
	}

	private boolean isRunning() {
		return running.get();
	}

	private void releaseBlockTasks() {
		if (this.blockTasks != null && this.blockTasks.entrySet() != null && this.blockTasks.entrySet().iterator() != null) {
			Entry<String, BlockUploadTask> entry;

			for (Iterator<Entry<String, BlockUploadTask>> it = this.blockTasks.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				if (entry != null) {
					BlockUploadTask blockTask = entry.getValue();
					if (blockTask != null) {
						blockTask.cancel();
					}
				}
			}

			this.blockTasks.clear();
		}
	}

	private String buildCacheKey() {
		return Md5Hasher.md5(this.localPath + this.remotePath + this.userId);
	}

	/**
	 * Clears the per-run data and creates the pool only if none exists. threadCount and priority
	 * are read at that moment, so useThreeThreads must come before run(). Then posts
	 * DOWNLOAD_PROCESSING at 0 percent at once.
	 */
	private void resetState() {
		if (blockTasks == null) {
			blockTasks = new Hashtable<String, BlockUploadTask>();
		}

		syncDownloadInfo = null;
		downloadMetaInfo = null;
		cacheInfo = new DownloadCacheInfo();

		blockPercent = 0;
		percent = 0;
		basePercent = 0;
		remainingBytes = 0;
		totalBytes = 0;

		createExecutor();

		if (this.running.get())
		{
			DownloadEvent event = new DownloadEvent();
			event.progress = this.percent;
			event.state = TransferState.DOWNLOAD_PROCESSING;
			event.localPath = this.localPath;
			event.remotePath = this.remotePath;
			event.userId = this.userId;

			Message msg = new Message();
			msg.what = DownloadEvent.MSG_PROGRESS;
			msg.obj = event;
			this.postMessage(msg, false);
		}
	}

	/**
	 * Any failure, including OutOfMemoryError, is swallowed and gives false. The executor then
	 * stays null, so run() starts no blocks and returns without waiting.
	 */
	private boolean createExecutor() {
		boolean bResult = false;

		try {
			if (executor == null) {
				executor = new ThreadPoolCreator().createThreadPool(threadCount, priority);
			}

			bResult = true;
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}

		return bResult;
	}

	/**
	 * Serializes the current download info and block list to cacheFilePath. The listener calls
	 * this after each block, so a resumed run skips the blocks already done. Exceptions are logged
	 * and give false.
	 */
	final boolean saveCache() {
		boolean bResult = false;

		try {
			if (this.cacheInfo == null) {
				this.cacheInfo = new DownloadCacheInfo();
			}

			this.cacheInfo.downloadInfo = this.syncDownloadInfo;
			this.cacheInfo.downloadMetaInfo = this.downloadMetaInfo;

			return ObjectSerializer.writeObjectFile(this.cacheInfo, cacheFilePath);
		} catch (Exception e) {
			FileLogger.logThrowable(e);
			e.printStackTrace();
		}

		return bResult;
	}

	/**
	 * Adds STEP_SIZE to both percent and basePercent and posts at once; basePercent keeps the
	 * setup share apart from block progress.
	 */
	private boolean advanceProgress() {
		this.percent = this.percent + DownloadEvent.STEP_SIZE;
		this.basePercent = this.basePercent + DownloadEvent.STEP_SIZE;

		DownloadEvent event = new DownloadEvent();
		event.progress = this.percent;
		event.state = TransferState.DOWNLOAD_PROCESSING;
		event.localPath = this.localPath;
		event.remotePath = this.remotePath;
		event.userId = this.userId;

		Message msg = new Message();
		msg.what = DownloadEvent.MSG_PROGRESS;
		msg.obj = event;

		return this.postMessage(msg, false);
	}

	/**
	 * Takes effect only before resetState builds the pool; an existing pool keeps its size.
	 */
	public final void useThreeThreads() {
		this.threadCount = 3;
	}

	/**
	 * Holding running's lock means run() cannot submit a block between the flag change and the
	 * shutdown. shutdownNow interrupts the pool threads, each registered block task is cancelled
	 * too, and executor becomes null.
	 */
	public final void stop() {
		synchronized (this.running) {
			try {
				this.running.set(false);
				if (!this.running.get()) {
					if (executor != null) {
						executor.shutdownNow();
						executor = null;
					}

					if (blockTasks != null && blockTasks.entrySet() != null && blockTasks.entrySet().iterator() != null) {
						Entry<String, BlockUploadTask> entry;

						for (Iterator<Entry<String, BlockUploadTask>> it = blockTasks.entrySet().iterator(); it.hasNext();) {
							entry = it.next();
							if (entry != null) {
								BlockUploadTask blockTask = entry.getValue();
								if (blockTask != null) {
									blockTask.cancel();
								}
							}
						}

						blockTasks.clear();
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void run() {
		boolean bStart = false;

		// break contents leaves the try once an error is posted; break outer ends run after a
		// zero-size file is finished.
		outer: if (this.running.get())
		{
			contents: try {
				resetState();
				MetaInfoFetcher fetcherMetainfo;
				File file;
				SyncDownloadRequester fetcher = new SyncDownloadRequester();
				syncDownloadInfo = fetcher.getDownloadInfo(remotePath);//同步获取下载信息

				// The first setup step is posted even when the request failed; the result is
				// checked just below.
				advanceProgress();

				//check result
				if (syncDownloadInfo != null && syncDownloadInfo.errno != null && syncDownloadInfo.errno.equals("0") && running.get()) {
					if (syncDownloadInfo.downloadInfo != null && syncDownloadInfo.downloadInfo.fhash != null) {
						file = new File(localPath);

						// fsize is a string, so a non-numeric value throws here and the outer
						// catch reports error 70.
						totalBytes = Long.parseLong(syncDownloadInfo.downloadInfo.fsize);

						remainingBytes = totalBytes;

						cacheInfo = (DownloadCacheInfo) ObjectSerializer.readObjectFile(cacheFilePath);//读缓存文件

						//从缓存文件恢复
						if (cacheInfo != null && cacheInfo.downloadInfo != null && cacheInfo.downloadInfo.downloadInfo != null && cacheInfo.downloadInfo.downloadInfo.fhash != null) {
							// A cached hash that differs from the current one discards the cache
							// and the download starts over.
							if (!cacheInfo.downloadInfo.downloadInfo.fhash.equals(syncDownloadInfo.downloadInfo.fhash)) {
								downloadMetaInfo = null;
							} else if (cacheInfo.downloadMetaInfo != null) {
								downloadMetaInfo = null;

								// Cached blocks are reused only while the local file still exists.
								// Otherwise null goes into refreshBlockTimes, which returns it
								// unchanged and forces a full restart.
								if (file != null && file.exists() && cacheInfo.downloadMetaInfo != null && cacheInfo.downloadMetaInfo.data != null && cacheInfo.downloadMetaInfo.data.block_info != null && !cacheInfo.downloadMetaInfo.data.block_info.isEmpty()) {//文件已存在
									downloadMetaInfo = cacheInfo.downloadMetaInfo;
								} else//文件或缓存不存在
								{
									downloadMetaInfo = null;
								}

								downloadMetaInfo = refreshBlockTimes(downloadMetaInfo, syncDownloadInfo.downloadInfo);
							}
						}

						if (downloadMetaInfo == null) {//缓存文件里没有保存正确的MetaInfo
							try {
								// Any leftover file is removed and an empty one is created. A path
								// with no parent throws here and is reported as error 41.
								if (file.exists()) {//如果上次下载过程异常，文件存在，先删它
									file.delete();
								} else {
									if (!file.getParentFile().exists())//判断上级目录是否存在
									{
										file.getParentFile().mkdirs();
									}
								}
								file.createNewFile();
							} catch (Exception e) {
								FileLogger.logThrowable(e);
								e.printStackTrace();
								DownloadEvent event = new DownloadEvent();
								event.localPath = this.localPath;
								event.remotePath = this.remotePath;
								event.userId = this.userId;
								event.errno = "41";
								DownloadEvent.postError(handler, event);
								break contents;
							}

							// A zero-size file needs no block metadata; the empty file just
							// created is the whole result.
							if (totalBytes <= 0)
							{
								finishDownload();
								break outer;
							}

							fetcherMetainfo = new MetaInfoFetcher();
							downloadMetaInfo = fetcherMetainfo.getMetaInfo(syncDownloadInfo.downloadInfo);//获取分块信息
						}

						advanceProgress();

						if (downloadMetaInfo != null && downloadMetaInfo.errno != null && downloadMetaInfo.errno.equals("0") && downloadMetaInfo.data != null && downloadMetaInfo.data.block_info != null && !downloadMetaInfo.data.block_info.isEmpty() && running.get())//检查metainfo结果
						{
							// Saved before any block starts, so an interrupted run can resume from
							// this list.
							saveCache();

							// Replaces the total as the remaining count. For example, with a
							// 1000-byte file and 400 bytes of cached blocks left, progress starts
							// from 600 bytes done.
							remainingBytes = sumBlockSizes(downloadMetaInfo);

							int nTotal = downloadMetaInfo.data.block_info.size();
							for (int i = 0; i < nTotal; i++) {
								BlockInfo block = downloadMetaInfo.data.block_info.get(i);
								if (block != null) {
									//下载
									BlockUploadTask blockTask = new BlockUploadTask(remotePath, localPath, SdkConfig.getDownloadFileUrl(syncDownloadInfo.downloadInfo), block);
									blockTask.setListener(this.messageListener);
									blockTask.setEnabled(this.paused);
									// Submitting under running's lock stops stop() from shutting
									// the pool between this check and execute, and puts every
									// started task in blockTasks where stop() can cancel it.
									synchronized (this.running) {
									if (executor != null) {
										if (!running.get())
										{
											break;
										}

										blockTasks.put(block.bhash, blockTask);
										executor.execute(blockTask);
										bStart = true;
									}
									}
								}
							}
							// wait until finishDownload or an error wakes this task up; both stop it
							// first, so one that came before the wait is not waited for
							if (bStart) {
								synchronized (this.pauseLock) {
									try {
										if (running.get()) this.pauseLock.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							DownloadEvent event = new DownloadEvent();
							event.localPath = this.localPath;
							event.remotePath = this.remotePath;
							event.userId = this.userId;
							// A non-zero server errno is passed through. A null result, a block
							// list that is missing or empty, or a stop during setup gives 41.
							if (downloadMetaInfo != null && downloadMetaInfo.errno != null && !downloadMetaInfo.errno.equals("0")) {
								event.errno = downloadMetaInfo.errno;
							} else {
								event.errno = "41";
							}

							DownloadEvent.postError(handler, event);
						}
					} else {
						DownloadEvent event = new DownloadEvent();
						event.localPath = this.localPath;
						event.remotePath = this.remotePath;
						event.userId = this.userId;
						event.errno = "31";
						DownloadEvent.postError(handler, event);
						break contents;
					}
				} else {
					DownloadEvent event = new DownloadEvent();
					event.localPath = this.localPath;
					event.remotePath = this.remotePath;
					event.userId = this.userId;

					if (syncDownloadInfo != null && syncDownloadInfo.errno != null && !syncDownloadInfo.errno.equals("0")) {
						event.errno = syncDownloadInfo.errno;
					} else {
						event.errno = "41";
					}

					DownloadEvent.postError(handler, event);
				}
			} catch (OutOfMemoryError e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				DownloadEvent event = new DownloadEvent();
				event.localPath = this.localPath;
				event.remotePath = this.remotePath;
				event.userId = this.userId;
				event.errno = "70";
				DownloadEvent.postError(handler, event);
			} catch (Exception e) {
				FileLogger.logThrowable(e);
				e.printStackTrace();
				DownloadEvent event = new DownloadEvent();
				event.localPath = this.localPath;
				event.remotePath = this.remotePath;
				event.userId = this.userId;
				event.errno = "70";
				DownloadEvent.postError(handler, event);
			}
		}
	}
}
