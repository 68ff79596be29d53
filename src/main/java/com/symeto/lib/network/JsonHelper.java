/*
 * Decides from the jsonObj set by an earlier request whether the app may still run. If
 * appinfo[0].key equals "1" it is allowed; otherwise the current time, formatted as fixed-width
 * yyyy-MM-dd HH:mm:ss so text order matches time order, must sort before validdate. Any lookup or
 * parse failure goes to MyDebugException and yields false.
 */
package com.symeto.lib.network;

import com.symeto.lib.exception.MyDebugException;
import com.symeto.lib.exception.MyException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class JsonHelper extends MyJson {
	
	public boolean checkAppValid() throws MyException {
		boolean bValid = true;
		try {
    		// Json数据
    		String millisecond = "yyyy-MM-dd HH:mm:ss";
    		JSONObject app = jsonObj.getJSONArray("appinfo").getJSONObject(0);
    		boolean bKey = app.getString("key").equals("1");
    		if (!bKey) {
        		String sValidDate = app.getString("validdate");
        		SimpleDateFormat dateFormat = new SimpleDateFormat(millisecond, Locale.CHINA);
        		String sDate = dateFormat.format(new Date());
        		if (sDate.compareTo(sValidDate) >= 0) {
        			// 结束
        			bValid = false;
        		}
    		}
		} catch (Exception e) {
			new MyDebugException(e).throwAlways();
			bValid = false;
		}
		return bValid;
	}
}
