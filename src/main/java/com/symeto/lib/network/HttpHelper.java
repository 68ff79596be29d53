/*
 * Downloads a URL over HTTP GET into a local file with Apache HttpClient, using a 5000 ms connect
 * timeout and an 8000 ms read timeout. downloadFile derives the target path from a user name and
 * the URL through FileHelper, then hands off to downloadFileToPath. That method creates the parent
 * folder and streams the body to disk in 4 KB chunks. It keeps the file only when the status is
 * 200 and the byte count matches the declared length. Both return the saved path, or null on
 * failure, after which the partial file is deleted.
 */
package com.symeto.lib.network;

import com.symeto.lib.tools.file.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {
	
    public static final int HTTP_CONNECTION_TIMEOUT = 5000;
    public static final int SOCKET_TIMEOUT = 8000;

	public static String downloadFile(String mUsername, String sUrl) {
		String sSavePath = null;
		if (sUrl != null) {
			String sPath = FileHelper.createFilePathByUrl(mUsername, sUrl, null);
			sSavePath = downloadFileToPath(sUrl, sPath);
		}
		return sSavePath;
	}
	
	public static String downloadFileToPath(String sUrl, String sPath) {
		String sSavePath = null;
		// 下载是否成功
		boolean bResult = false;
		// sPath must contain a '/': for "/x/y.bin" the folder is "/x"; with none, substring(0, -1)
		// throws before any request is made.
		if (sUrl != null
				&& sPath != null) {
			// 创建文件夹
			String sFolder = sPath.substring(0, sPath.lastIndexOf("/"));
			FileHelper.mkDir(sFolder);
			// 设置超时
			HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
    		        HTTP_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters,
            		SOCKET_TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(sUrl);
			try {
				// 获取文件
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				// Negative when the server sends no length, so the size check below then fails and
				// the file is removed.
				long lFileSize = httpEntity.getContentLength();
				long lReadedSize = 0;
				InputStream inputStream = httpEntity.getContent();
				FileOutputStream out = new FileOutputStream(new File(sPath));
				byte buf[] = new byte[1024 * 4];
				do {
					int numread = inputStream.read(buf);
					if (numread == -1) {
						break;
					}
					out.write(buf, 0, numread);
					lReadedSize += numread;
				} while (true);
				inputStream.close();
				out.close();
				// 只有状态为200且读到的大小与声明的大小一致才算成功
				if (lReadedSize == lFileSize && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					bResult = true;
					sSavePath = sPath;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on a caught exception, releasing the connections of this
				// per-call client.
				httpClient.getConnectionManager().shutdown();
			}
			if (!bResult) {
				FileHelper.deleteDirectory(sPath);
			}
		}
		return sSavePath;
	}
}
