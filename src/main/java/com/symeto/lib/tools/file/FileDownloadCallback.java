/*
 * Receives a download's completion with its URL, success flag and local path, plus percentage
 * progress updates and cancellation.
 */
package com.symeto.lib.tools.file;

public interface FileDownloadCallback {
    public void postExecute(String url, boolean bResult, String filepath);
    public void onProgressUpdate(Integer... values);
    public void onCancelled();
}
