/*
 * Coordinates one URL's download for a cache name. loadFile returns a known path at once;
 * otherwise it queues the caller's callback and starts a FileDownloadTask only when none is
 * running. When the task finishes, a successful path is saved to the database and kept, and each
 * queued callback is notified once. Cancellation likewise empties the queue and clears the task.
 * mPath, mCallbacks and mTask change under the loader's own lock, while directDownloadFile instead
 * downloads synchronously through HttpHelper.
 */
package com.symeto.lib.tools.file;

import android.content.Context;

import com.symeto.lib.network.HttpHelper;
import com.symeto.lib.tools.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FileLoader {
    public String mName;
    public String mUrl;
    public String mPath;
    public FileDownloadTask mTask;
    /**
     * Holds the callbacks waiting on the current task; it is null when none are queued.
     */
    private List<FileDownloadCallback> mCallbacks;
    private Context mContext;

    public FileLoader(Context context, String name, String url) {
        mContext = context;
        mUrl = url;
        mName = name;
    }

    public FileLoader(Context context, String name, String url, String path) {
        mContext = context;
        mName = name;
        mUrl = url;
        mPath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Returns null whenever the result is not yet known, including when this call starts or joins
     * the download.
     */
    public String loadFile(FileDownloadCallback callback) {
        if (mUrl == null || mUrl.length() == 0) {
            return null;
        }

        synchronized (this) {
            if (mPath != null) {
                return mPath;
            }

            if (callback != null) {
                if (mCallbacks == null) {
                    mCallbacks = new ArrayList<FileDownloadCallback>();
                }

                mCallbacks.add(callback);
            }

            // A task already running means this caller only waits for it.
            if (mTask != null) {
                return null;
            }

            mTask = new FileDownloadTask(mName, mUrl, null, new FileDownloadCallback() {
                @Override
                public void postExecute(String url, boolean bResult, String filepath) {
                    // Only a successful, non-empty result is saved to the database; a failure is
                    // forwarded with a null path.
                    if (!bResult || url == null || url.length() == 0 || filepath == null || filepath.length() == 0) {
                        bResult = false;
                        filepath = null;
                    } else {
                        DataBaseHelper.saveToDataBase(mContext, mName, url, filepath, null);
                    }

                    List<FileDownloadCallback> callbacks;
                    synchronized (FileLoader.this) {
                        // Once mPath is set, later loadFile calls return it at once. After a
                        // failure it stays null and the next loadFile starts a new task.
                        mPath = filepath;
                        // Taking the list means no callback is notified twice.
                        callbacks = mCallbacks;
                        mCallbacks = null;
                        mTask = null;
                    }
                    // Notified outside the lock, so a callback may call back into a cache.
                    if (callbacks != null) {
                        for (FileDownloadCallback callback : callbacks) {
                            callback.postExecute(url, bResult, filepath);
                        }
                    }
                }

                @Override
                public void onProgressUpdate(Integer... values) {
                    // Sends progress to every queued callback; none is forwarded after completion
                    // or cancellation has taken the list.
                    if (mCallbacks != null) {
                        for (FileDownloadCallback callback : mCallbacks) {
                            callback.onProgressUpdate(values);
                        }
                    }
                }

                @Override
                public void onCancelled() {
                    List<FileDownloadCallback> callbacks;
                    synchronized (FileLoader.this) {
                        callbacks = mCallbacks;
                        mCallbacks = null;
                        mTask = null;
                    }
                    if (callbacks != null) {
                        for (FileDownloadCallback callback : callbacks) {
                            callback.onCancelled();
                        }
                    }
                }
            });
        }

        // The argument string is not used by the task.
        mTask.execute(new String[]{"Downloading..."});

        return null;
    }

    /**
     * Blocks on the calling thread and records a non-null path in the database; mPath is
     * overwritten even when the download returns null.
     */
    public String directDownloadFile(String token) {
        if (mUrl == null || mUrl.length() == 0) {
            return null;
        }

        mPath = HttpHelper.downloadFile(token, mUrl);
        if (mPath != null) {
            DataBaseHelper.saveToDataBase(mContext, mName, mUrl, mPath, null);
        }

        return mPath;
    }

    /**
     * Deletes the local file and the database row, but leaves mPath set.
     */
    public void removeFile() {
        if (mPath != null) {
            FileHelper.deleteDirectory(mPath);
        }

        if (mContext != null && mUrl != null) {
            DataBaseHelper.removeUrlFromDataBase(mContext, mName, mUrl);
        }
    }
}
