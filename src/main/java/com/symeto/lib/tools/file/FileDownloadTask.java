/*
 * Downloads one URL to a local file on a background thread with Apache HttpClient, publishing
 * percentage progress and reporting to a FileDownloadCallback. doInBackground streams the response
 * body to disk and sets mResult. onPostExecute deletes the file when mResult is false and then
 * reports the outcome. onCancelled shuts the client down, deletes the file and reports
 * cancellation. When no destination is given, the path is derived from the username and URL.
 */
package com.symeto.lib.tools.file;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    private String CLASS = this.getClass().getName();

    /**
     * Timeouts are in milliseconds: 8 s for socket reads and 5 s to connect.
     */
    public static final int SOCKET_TIMEOUT = 8*1000;
    public static final int HTTP_CONNECTION_TIMEOUT = 5*1000;

    private String mUrl;
    private String mFilePath;
    private String mUsername;

    HttpClient mHttpclient;
    long mTotalSize;
    private FileDownloadCallback mCallback;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
     * main thread.
     */
    private boolean mResult = false;

    public FileDownloadTask(final String username, String url, String filepath, FileDownloadCallback callback) {
        mUsername = username;
        // Only spaces are encoded, so "a b.jpg" becomes "a%20b.jpg" and other characters pass
        // through unchanged. A null url leaves mUrl null, and the task then returns null at once.
        if (url != null)
            mUrl = url.replace(" ", "%20");
        mFilePath = filepath;
        mCallback = callback;
    }

    public void setCallback(FileDownloadCallback callback) {
        mCallback = callback;
    }

    // implements AsyncTask's method
    @Override
    protected String doInBackground(String... args) {
        if (mUrl == null) {
            return null;
        }

        if (mFilePath == null) {
            mFilePath = FileHelper.createFilePathByUrl(mUsername, mUrl, null);
        }

        long lFileSize = 0;
        long lReadedSize = 0;

        boolean bResult = true;

        int percetage = 0;
        int size = 0;

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters,SOCKET_TIMEOUT);

        mHttpclient = new DefaultHttpClient(httpParameters);

        HttpGet get;
        // A URL that HttpGet cannot parse throws here, which ends the task with a null result and
        // mResult still false.
        try {
            get = new HttpGet(mUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        final String UserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.7 (KHTML, like Gecko) Chrome/16.0.912.77 Safari/535.7";
        get.addHeader("User-Agent", UserAgent);

        try {
            HttpResponse httpResponse = mHttpclient.execute(get);
            HttpEntity entity = httpResponse.getEntity();
            lFileSize = entity.getContentLength();
            InputStream in = entity.getContent();
            OutputStream out = new FileOutputStream(new File(mFilePath));
            byte[] b = new byte[1024];
            while ((size = in.read(b)) != -1) {
                out.write(b, 0, size);
                lReadedSize += size;
                // Computes the percentage of bytes read; for example, 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                percetage = Math.round((lReadedSize * 100) / lFileSize);
                publishProgress(percetage);
                // Cancellation is checked after each chunk of up to 1024 bytes, and a cancelled
                // copy counts as a failure.
                if (isCancelled()) {
                    bResult = false;
                    break;
                }
            }
            in.close();
            out.close();

            // A short read, such as a connection that closes early, marks the download as failed.
            if (lReadedSize != lFileSize) {
                bResult = false;
                Log.w(CLASS, "doInBackground: lReadedSize != lFileSize! lReadedSize = " + lReadedSize + ", lFileSize = " + lFileSize);
            }
            // An error page is not the file.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                bResult = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        } finally {
            // Runs on every path, so the connections are released even after an exception.
            mHttpclient.getConnectionManager().shutdown();
        }

        mResult = bResult;

        // Returns the path even on failure; callers learn whether it succeeded from mResult.
        return mFilePath;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mHttpclient != null) {
            mHttpclient.getConnectionManager().shutdown();
            mHttpclient = null;
        }
        // Removes whatever was written so far once the task is cancelled.
        FileHelper.deleteDirectory(mFilePath);
        if (mCallback != null) {
            mCallback.onCancelled();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A failed download leaves no file, so when the flag is false the path passed to the
        // callback names a deleted file.
        if (!mResult) {
            FileHelper.deleteDirectory(mFilePath);
        }
        if (mCallback != null) {
            mCallback.postExecute(mUrl, mResult, mFilePath);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mCallback != null) {
            mCallback.onProgressUpdate(values);
        }
    }
}
