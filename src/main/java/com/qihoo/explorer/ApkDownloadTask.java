/*
 * Downloads an APK from a URL into a local file on a background thread, shows percent progress in
 * the tools screen's adapter under the app's name, then installs the file or shows a retry toast.
 * downloadApk returns either the written file path or a string starting with "err:", and the
 * main-thread callbacks choose the outcome from that prefix.
 */
package com.qihoo.explorer;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.explorer.data.AppInfo;
import com.qihoo.explorer.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

final class ApkDownloadTask extends AsyncTask {
    /**
     * Taken from the connection's declared length; URLConnection reports -1 when it is unknown,
     * which the size check then rejects.
     */
    int contentLength;
    /**
     * Running total of bytes written; checked against contentLength at the end to catch a short
     * download.
     */
    int downloadedBytes;
    final ExToolsActivity activity;
    AppInfo app;
    String url;
    String appName;

    public ApkDownloadTask(ExToolsActivity activity, AppInfo app, String url, String appName) {
        this.activity = activity;
        this.app = app;
        this.url = url;
        this.appName = appName;
    }

    /**
     * params[0] is the URL and params[1] the target path. Every exit closes both streams that were
     * opened.
     */
    private String downloadApk(String... params) {
        OutputStream output = null;
        InputStream is = null;
        try {
            URLConnection conn = new URL(params[0]).openConnection();
            this.contentLength = conn.getContentLength();
            // Only accept packages larger than 100 KB and at most 50 MB
            if (this.contentLength <= 102400 || this.contentLength > 52428800) {
                // For example, a length of exactly 102400 is rejected and 52428800 is accepted.
                // Nothing has been opened yet, so the closes below do nothing.
                String result = "err:upgrade_err_apk_size";
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
            is = conn.getInputStream();
            // Any existing file at the target path is overwritten.
            output = new FileOutputStream(new File(params[1]));
            byte[] buffer = new byte[1024];
            while (true) {
                int read = is.read(buffer);
                // A read of 0 ends the loop just like end of stream; cancellation is checked once
                // per 1024-byte chunk.
                if (read <= 0 || isCancelled()) {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A short stream without cancellation is an error; a cancelled download still
                    // returns the path of the partial file.
                    if (!isCancelled() && this.downloadedBytes != this.contentLength) {
                        return "err:upgrade_err_unknow";
                    }
                    return params[1];
                }
                this.downloadedBytes += read;
                output.write(buffer, 0, read);
                // The product is taken in long, because 30,000,000 bytes times 100 would overflow
                // int. For example, 5,242,880 of 10,485,760 bytes gives 50.
                int downloadRate = (int) (((long) this.downloadedBytes * 100) / this.contentLength);
                // Every chunk that lands on a multiple of 5 percent publishes, so the same percent
                // can be sent many times.
                if (downloadRate % 5 == 0 || downloadRate == 100) {
                    Integer[] values = new Integer[3];
                    values[0] = Integer.valueOf(downloadRate);
                    values[1] = Integer.valueOf(this.downloadedBytes);
                    values[2] = Integer.valueOf(this.contentLength);
                    publishProgress(values);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return "err:upgrade_err_unknow";
        } catch (Exception ex) {
            ex.printStackTrace();
            String result = "err:upgrade_err_unknow";
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        } catch (Throwable t) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only unchecked throwables can reach here, so rethrowing needs no throws clause.
            throw t;
        }
    }

    private void onDownloadFinished(String result) {
        if (TextUtils.isEmpty(result) || result.startsWith("err:")) {
            AppUtils.showToast(this.activity, R.string.download_fail_can_retry);
        } else if (!isCancelled()) {
            this.activity.installApk(new File(result));
        }
    }

    private void publishProgressUpdate(Integer... values) {
        Integer downloadProgress = values[0];
        if (downloadProgress != null) {
            this.activity.adapter.putProgress(this.app.name, String.valueOf(downloadProgress));
            this.activity.adapter.notifyDataSetChanged();
            if (downloadProgress.intValue() >= 100) {
                this.activity.adapter.removeProgress(this.app.name);
                this.activity.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The argument array itself must be a String[] holding the URL and then the target path,
        // or this cast fails.
        return downloadApk((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object resultObj) {
        // An empty or "err:" result shows the retry toast; otherwise the file is installed unless
        // the task was cancelled.
        String result = (String) resultObj;
        if (TextUtils.isEmpty(result) || result.startsWith("err:")) {
            AppUtils.showToast(this.activity, R.string.download_fail_can_retry);
        } else if (!isCancelled()) {
            this.activity.installApk(new File(result));
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // Values are [percent, bytes so far, total bytes]; only the percent is shown.
        Integer[] params = (Integer[]) values;
        Integer downloadProgress = params[0];
        if (downloadProgress != null) {
            this.activity.adapter.putProgress(this.app.name, String.valueOf(downloadProgress));
            this.activity.adapter.notifyDataSetChanged();
            // At 100 percent the entry is removed right after it is shown, so the row's progress
            // clears once the download completes.
            if (downloadProgress.intValue() >= 100) {
                this.activity.adapter.removeProgress(this.app.name);
                this.activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
