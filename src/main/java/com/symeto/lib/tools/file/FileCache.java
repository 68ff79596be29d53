/*
 * Keeps a bounded, persistent map from URLs to downloaded local file paths and evicts the least
 * recently used entry when full. The constructor rebuilds the map and an ordered URL list from a
 * per-name SQLite table, sorted by date. getFile returns a cached path at once while the file
 * still exists. Otherwise it shares one FileLoader per URL, so concurrent requests join a single
 * download, and it records the result through put when the download finishes. mFiles and mUrlList
 * must change together, with the list ordered from least to most recently used.
 */
package com.symeto.lib.tools.file;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symeto.lib.tools.DataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileCache {
    private Context mContext;
    /**
     * Sets the upper bound on cached entries; the constructor argument replaces this default.
     */
    private int MAX_CACHE_FILE_NUMBER = 200;

    /**
     * Keeps recency order: index 0 is the least recently used URL and the end is the most recent.
     */
    public List<String> mUrlList = new ArrayList<String>();
    public Map<String, String> mFiles = new HashMap<String, String>();

    /**
     * Tracks downloads in flight, keyed by URL; an entry is removed when its postExecute reports
     * the outcome.
     */
    public Map<String, FileLoader> mFileLoaders = new HashMap<String, FileLoader>();

    public String mName;

    public FileCache(Context context, String name, int max) {
        mContext = context;
        MAX_CACHE_FILE_NUMBER = max;
        mName = name;

        // Runs last, so that mContext and mName are set before the table is read.
        loadFromDataBase();
    }

    /**
     * Returns a path when one is already available and null otherwise; in the null case the
     * outcome reaches callback later.
     */
    public String getFile(String url, final FileDownloadCallback callback) {
        if (url == null || url.length() == 0) {
            return null;
        }

        String filePath = null;
        FileLoader loader;

        synchronized (this) {
            filePath = mFiles.get(url);
            if (filePath != null) {
                // Removing and then re-adding the URL moves it to the end of the recency list. If
                // the file has vanished, the entry is dropped from memory and the database, and
                // the call falls through to a download.
                mUrlList.remove(url);
                if (FileHelper.fileIsExist(filePath)) {
                    mUrlList.add(url);
                    return filePath;
                }else {
                    mFiles.remove(url);
                    DataBaseHelper.removeUrlFromDataBase(mContext, mName, url);
                }
            }

            loader = mFileLoaders.get(url);
            // Joins an existing download instead of starting a second one; the caller's callback
            // is queued on that loader.
            if (loader != null) {
                return loader.loadFile(callback);
            }

            loader = new FileLoader(mContext, mName, url);
            mFileLoaders.put(url, loader);
        }

        // Wraps the caller's callback, recording the result in the cache and clearing the loader
        // entry before forwarding each event to the caller.
        return loader.loadFile(new FileDownloadCallback() {
            @Override
            public void postExecute(String url, boolean bResult, String filepath) {
                synchronized (FileCache.this) {
                    // A failure comes with a null path, which put ignores; after a success later
                    // calls hit the cache, after a failure they start a new download.
                    put(url, filepath);
                    mFileLoaders.remove(url);
                }

                if (callback != null) {
                    callback.postExecute(url, bResult, filepath);
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                if (callback != null) {
                    callback.onProgressUpdate(values);
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
    }

    /**
     * Blocks while downloading and bypasses the loader map; put ignores the null path that a
     * failed download returns.
     */
    public String directDownloadFile(String token, String url) {
        if (url == null || url.length() == 0) {
            return null;
        }

        FileLoader loader = new FileLoader(mContext, mName, url);
        String filepath = loader.directDownloadFile(token);
        put(url, filepath);

        return filepath;
    }

    /**
     * Does the same lookup as getFile, but without the lock and without starting a download.
     */
    public String getPath(String url) {
        String filePath = null;
        if (url != null && url.length() != 0) {
            filePath = mFiles.get(url);
            if (filePath != null) {
                mUrlList.remove(url);
                if (FileHelper.fileIsExist(filePath)) {
                    mUrlList.add(url);
                    return filePath;
                }else {
                    mFiles.remove(url);
                    DataBaseHelper.removeUrlFromDataBase(mContext, mName, url);
                }
            }
        }

        return null;
    }

    public void put(String url, String filepath) {
        if (url == null || url.length() == 0 || filepath == null || filepath.length() == 0) {
            return;
        }

        // When full, the least recently used entry's file and database row are deleted before
        // inserting a new URL.
        if (!mFiles.containsKey(url) && mFiles.size() >= MAX_CACHE_FILE_NUMBER) {
            String key = mUrlList.remove(0);
            String path = mFiles.remove(key);
            FileHelper.deleteDirectory(path);
            DataBaseHelper.removeUrlFromDataBase(mContext, mName, key);
        }
        mFiles.put(url, filepath);
        mUrlList.remove(url);
        mUrlList.add(url);
    }

    /**
     * Deletes the file, the in-memory entry and the database row.
     */
    public void remove(String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        mUrlList.remove(url);
        String path = mFiles.remove(url);
        FileHelper.deleteDirectory(path);
        DataBaseHelper.removeUrlFromDataBase(mContext, mName, url);
    }

    public void loadFromDataBase() {
        mFiles.clear();
        mUrlList.clear();
        DataBaseHelper helper = new DataBaseHelper(mContext, mName);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sorts by date so the oldest rows load first and become the first eviction candidates.
        Cursor cursor = db.query("file_cache", new String[]{"url", "path"}, null, null, null, null, "date");
        String url;
        String path;
        while (cursor.moveToNext()) {
            url = cursor.getString(cursor.getColumnIndex("url"));
            path = cursor.getString(cursor.getColumnIndex("path"));
            mFiles.put(url, path);
            mUrlList.add(url);
        }
        cursor.close();
        db.close();
    }
}
