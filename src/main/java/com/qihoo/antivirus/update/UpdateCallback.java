/*
 * Declares the hooks a caller implements to follow an update run: start, status codes, byte
 * progress, details of an available patch, errors, messages, the final result, and one call per
 * checked file.
 */
package com.qihoo.antivirus.update;

public interface UpdateCallback {
  void onStart();

  void onStatus(int i);

  void onProgress(long done, long total);

  void onUpdateAvailable(String patchId, String patchTitle, int headerSize, int patchCode, int zipSize, int gzipSize);

  void onResult(boolean success);

  void onError(String message);

  void onMessage(String message);

  void onFinish(String message);

  void onFileChecked(String absolutePathName, boolean isPatchFile);
}
