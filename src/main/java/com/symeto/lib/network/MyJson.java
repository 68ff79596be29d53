/*
 * Sends multipart POST requests through Apache HttpClient and parses the JSON reply into this
 * instance for later reads. The postInfo and upload methods build a part map of string parameters
 * and files, compressing png and jpg files first when allowed. They then call httppost and pass
 * the body to manage, which accepts only result 1 and stores jsonObj. The getString and
 * getStringList readers depend on jsonObj filled by such a call. Timeouts and the cookie store are
 * static, so session cookies captured from a login request are shared by every instance.
 */
package com.symeto.lib.network;

import android.util.Log;

import com.symeto.lib.exception.MyDebugException;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.exception.MyJsonMessageException;
import com.symeto.lib.photo.BitmapHelper;
import com.symeto.lib.tools.file.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyJson {
    /**
     * Runtime class name, so a subclass such as JsonHelper logs under its own name.
     */
    private String TAG = getClass().getName();

	// 网址
	public static String mServerAddress = "127.0.0.1";
    /**
     * Any request URL containing this text is treated as the login request by httppost.
     */
    public static String mUrlLogin = "login";
	// Cookie(mCookies要设静态，保存登录信息)
	public static CookieStore mCookies = null;
    /**
     * Milliseconds; static and mutable, so changing them affects every later request.
     */
    public static int HTTP_CONNECTION_TIMEOUT = 5000;
    public static int SOCKET_TIMEOUT = 8000;
	// json对象
	public JSONObject jsonObj;
	// 除错
	public String mResult;
	public String mUrl;
	
    public MyJson () {}
	/**
	 * Post方法，以multipart方式发送参数与文件
	 */
	public String httppost(String sUrl, Map<String, ContentBody> mParas,
	        CustomMultiPartEntity.ProgressListener listener) throws MyException {
		CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
		        listener);
	    for (String sKey : mParas.keySet()) {
	        multipartContent.addPart(sKey, mParas.get(sKey));
	    }
    	if (multipartContent.getContentLength() <= 0) {
			new MyDebugException("totalSize" + " <= 0").throwAlways();
    	}
	    // 创建并构造HttpPost请求:输入需要上传文件的URL
		HttpPost httpPost = new HttpPost(sUrl);
		// 设置进度
		httpPost.setEntity(multipartContent);
		// 设置超时
		HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters,
                SOCKET_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// 添加Cookies
		if (mCookies != null) {
			((AbstractHttpClient) httpClient).setCookieStore(mCookies);
		}
		
		try {		    
		    HttpResponse httpResponse = httpClient.execute(httpPost);
		    // SC_OK, if everything went ok...
		    if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		    {
				//获取mCookies
				if (sUrl.contains(mUrlLogin)) {	//监测是否为登录网址
					mCookies = ((AbstractHttpClient) httpClient).getCookieStore();
					Log.d(TAG, "login cookies stored");
				}
				mResult =  EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				return mResult;
		    } else {
		    	new MyDebugException("Http response not ok: response=" + httpResponse.toString()).throwAlways();
		    }
		} catch (MyDebugException e) {
			// A MyDebugException from inside the try passes through as is instead of reaching the
			// generic handler below.
			throw e;
		} catch (Exception e) {
			new MyDebugException(e).throwAlways();
		}
		return null;
	}
	
    /**
     * Parses a reply after stripping a leading byte order mark. "result" is read, and the text
     * comes from "result_text", falling back to "message" when that is missing or empty; missing
     * keys leave "". Only result 1 is accepted: {"result":0,"message":"busy"} sends 0 and "busy"
     * to MyJsonMessageException, while {"result":1} yields a map of 1 and "".
     */
    public Map<String, Object> manage(String sMessage) throws MyException {
    	mResult = sMessage;
		if(mResult==null || mResult.length()==0)new MyDebugException("strResult == null || strResult.length() == 0").throwAlways();
		Map<String, Object> map = null;
		int result = 0;
		String message = "";
		try {
			if (mResult.startsWith("\uFEFF")) {
				mResult = mResult.substring(1);
			}
			jsonObj = new JSONObject(mResult);
			result = jsonObj.getInt("result");
			try{
				message = jsonObj.getString("result_text");
			} catch (Exception e) {}
			if (message == null || message.length() == 0) {
				try{
					message = jsonObj.getString("message");
				} catch (Exception e) {}
			}
		} catch (Exception e) {
			new MyDebugException(e).throwAlways();
		}
		if (result != 1) {
			// 非正常结果将抛出
			new MyJsonMessageException(result, message).throwAlways();
		}
		map = new HashMap<String, Object>();
		map.put("result", result);
		map.put("message", message);
		return map;
	}

	/**
	 * 添加文件的标准操作
	 */
	public boolean addFile(Map<String, ContentBody> mParas, String sName, String sFilePath) {
		// Adds a FileBody only when the path is set and the file exists, returning whether it did;
		// the callers below ignore this, so missing files are left out of the request without
		// notice.
		if (sFilePath != null) {
			File uploadFile = null;
	    	if (FileHelper.fileIsExist(sFilePath)) {
	    		uploadFile = new File(sFilePath);
				mParas.put(sName, new FileBody(uploadFile));
				return true;
	    	}
		}
		return false;
	}
	
	public MyJson postInfo(String sUrl,
	        Map<String, String> mParas) throws MyException {
		return postInfoWithFileList(sUrl, mParas, null, null, null);
	}
	
	public MyJson uploadFile(String sUrl, String sName, String sFilePath) throws MyException {
		return postInfoWithFile(sUrl, null, sName, sFilePath, null);
	}

	public MyJson postInfoWithFile(String sUrl,
	        Map<String, String> mParas, String sName,
	        String sFilePath , CustomMultiPartEntity.ProgressListener listener)
	        throws MyException {
    	// No request is sent when no path is given or the file is missing; null is returned
    	// instead.
    	if (sFilePath != null) {
	    	if (!FileHelper.fileIsExist(sFilePath)) {
	    		return null;
	    	}
			List<String> arrayList = new ArrayList<String>();
			arrayList.add(sFilePath);
			return postInfoWithFileList(sUrl, mParas, sName, arrayList, listener);
    	}
		return null;
	}
	public MyJson uploadFileList(String sUrl,
	        String sName, List<String> arrayList) throws MyException {
			if (arrayList != null && arrayList.size() != 0) {
				// 上传
				return postInfoWithFileList(sUrl, null, sName, arrayList, null);
			}
			return null;
	}

	public MyJson postInfoWithFileList(String sUrl,
	        Map<String, String> mParas, String sName,
	        List<String> arrayList,
	        CustomMultiPartEntity.ProgressListener listener)
	        throws MyException {
		// Numbering starts at 1 with compression enabled: with sName "pic", two files go up as
		// pic1 and pic2.
		return postInfoWithFileList(sUrl, mParas, sName, 1, null, arrayList, true, listener);
    }
	/**
	 * sPara: 文件参数名前缀，列表中的文件依次命名为 sPara + (i + start)
	 * canResize: 为true时图片先压缩再上传，上传后删除压缩文件
	 */
	public MyJson postInfoWithFileList(String sUrl,
	        Map<String, String> mParas, String sPara, int start, String sFilePath,
	        List<String> arrayList, boolean canResize,
	        CustomMultiPartEntity.ProgressListener listener)
	        throws MyException {
		// A null URL returns null without sending; otherwise the instance is returned after manage
		// has parsed the reply, so callers can chain the getters.
		if (sUrl != null) {
			mUrl = sUrl;
	        String sResult = null;
	        Map<String, ContentBody> mData = new HashMap<String, ContentBody>();
	        // 正常post方式
	    	mData.put("json_name", new StringBody("MultipartEntity", ContentType.APPLICATION_JSON));
	        // Besides the fixed json_name part, each string parameter becomes an application/json
	        // text part under its key.
	        if (mParas != null) {
	            for (String sKey: mParas.keySet()) {
	                mData.put(sKey, new StringBody(mParas.get(sKey), ContentType.APPLICATION_JSON));
	            }
	        }
	        
	        String sTempFile = null;
			// The single file goes under sPara itself, without an index; if compression gives no
			// path, the original is sent.
			if (sFilePath != null) {
	            if (canResize && isPicture(sFilePath)) {
	                sTempFile = BitmapHelper.compressPhoto(sFilePath, 1024, 1024, BitmapHelper.fitBoth);
	            }
	            addFile(mData, sPara, sTempFile != null ? sTempFile : sFilePath);
			}
	        List<String> arrayListTmp = new ArrayList<String>();
			if (arrayList != null) {
				String sPath = null;
				String sCompressedPath = null;
				// List files are keyed sPara plus (i + start): sPara "img" with start 3 gives
				// img3, img4 and so on.
				for (int i = 0; i < arrayList.size(); i++) {
					sPath = arrayList.get(i);
					sCompressedPath = null;
		            if (canResize && isPicture(sPath)) {
		                arrayListTmp.add(sCompressedPath = BitmapHelper.compressPhoto(sPath, 1024, 1024, BitmapHelper.fitBoth));
		            }
			    	addFile(mData, sPara + (i + start), sCompressedPath == null ? sPath : sCompressedPath);
				}
			}
			try {
				sResult = httppost(sUrl, mData, listener);
			} finally {
		    	// Compressed copies are removed whether the post succeeded or threw.
		    	if (sTempFile != null) {
					FileHelper.deleteDirectory(sTempFile);
		    	}
				for (String string : arrayListTmp) {
					FileHelper.deleteDirectory(string);
				}
			}
			// Reached only when the post did not throw, so jsonObj reflects this request.
			this.manage(sResult);
			return this;
		}
		return null;
	}

	/**
	 * Case-sensitive suffix test: "a.jpg" matches, while "a.JPG" and "a.jpeg" do not and are
	 * uploaded uncompressed.
	 */
	public boolean isPicture(String sName) {
		if (sName != null) {
			if (sName.endsWith("png")
					|| sName.endsWith("jpg")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects field sName from each object of the array sParentName; on failure the context goes
	 * to throwWhenDebug, and what was collected so far is returned if that call returns.
	 */
	public List<String> getStringList(String sParentName, String sName) throws MyException {
		List<String> list = new ArrayList<String>();
		try {
    		JSONArray array = jsonObj.getJSONArray(sParentName);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// 需要的参数
				list.add(this.getString(obj, sName));
			}
		} catch (Exception e) {
			new MyDebugException(e).throwWhenDebug(jsonObj, sParentName, "", "null");
		}
		return list;
	}
	// 有些参数还是要检查的
	public String getString(JSONObject obj, String sName) throws MyException {
		// JSONObject.getString throws when the key is absent; that case goes to throwAlways, and
		// null is returned only if that call returns.
		String string = null;
		try{
			string = obj.getString(sName);
		} catch (Exception e) {
			new MyDebugException(e).throwAlways();
		}
		return string;
	}
	/**
	 * Reads sName inside the object sParentName; failures here go through throwWhenDebug rather
	 * than throwAlways.
	 */
	public String getString(String sParentName, String sName) throws MyException {
		String string = null;
		try{
			JSONObject obj = jsonObj.getJSONObject(sParentName);
			string = this.getString(obj, sName);
		} catch (Exception e) {
			new MyDebugException(e).throwWhenDebug();
		}
		return string;
	}
	public String getString(String sName) throws MyException {
		String string = null;
		try {
			return jsonObj.getString(sName);
		} catch (Exception e) {
			new MyDebugException(e).throwAlways();
		}
		return string;
	}
	
}
