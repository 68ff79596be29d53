/*
 * Turns server JSON replies into app objects and sends traffic and hotspot reports to the server
 * through EventBus events. The instance methods read the parsed reply held in the inherited
 * jsonObj and fill UserInfo, Hotspot and NewVersionInfo one field at a time, with each read in its
 * own try block. The static methods push HTTP events and handle the result in a listener: a
 * successful report updates MyApp.mUserInfo.mScore, and a failed one is stored through
 * VolumnSQLiteOpenHelper. reportLostVolumn later resends those stored reports one at a time, using
 * mIsReportingLostVolumn to keep a second resend chain from starting.
 */
package com.drasavia.trafficshare.tools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.bean.BaseBean;
import com.drasavia.trafficshare.current.bean.ReportResult;
import com.drasavia.trafficshare.data.Hotspot;
import com.drasavia.trafficshare.data.ReportVolumn;
import com.drasavia.trafficshare.data.UserInfo;
import com.tallavel.wifiaputils.WifiApManager;
import com.symeto.lib.exception.MyDebugException;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.network.JsonHelper;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.NewVersionInfo;
import com.symeto.lib.tools.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJson  extends JsonHelper
{
	/**
	 * Set to true when a resend chain starts and cleared when the stored list runs out or the
	 * chain stops early, so repeated calls to reportLostVolumn during a chain do nothing.
	 */
	public static volatile boolean mIsReportingLostVolumn = false;

	/**
	 * In this file only setAP uses this shared bus, and it attaches a new listener before each
	 * push; the report methods create their own bus for each call.
	 */
	public static EventBus   eventBus                            = new EventBus();

	/**
	 * Reads the top-level "code" string, and a missing key goes through throwAlways rather than
	 * the debug-only variants.
	 */
	public String getVerificationCode() throws MyException
	{
		String code = null;
		try
		{
			code = jsonObj.getString("code");
		} catch (Exception e)
		{
			new MyDebugException(e).throwAlways();
		}

		return code;
	}

	public List<UserInfo> getUserInfoList() throws MyException
	{
		// The list is created before the try block, so entries parsed before a bad item stay in
		// the returned list.
		List<UserInfo> list = new ArrayList<UserInfo>();
		try
		{
			JSONArray array = jsonObj.getJSONArray("list");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				UserInfo info = getUserInfo(obj);
				list.add(info);
			}
		} catch (Exception e)
		{
			// On failure, the reply, the key "list" and the values "" and "null" are passed to
			// throwWhenDebug.
			new MyDebugException(e).throwWhenDebug(jsonObj, "list", new String[]
			{ "", "null" });
		}

		return list;
	}

	public UserInfo getUserInfo() throws MyException
	{
		JSONObject obj = null;
		try
		{
			// If "data" is missing, obj stays null and getUserInfo(obj) then fails on its first
			// read, which falls into the id handler.
			obj = jsonObj.getJSONObject("data");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		return getUserInfo(obj);
	}

	/**
	 * Each field is read in its own try block, so a missing optional field fails alone and leaves
	 * only that member at its default instead of stopping the rest of the parse.
	 */
	public UserInfo getUserInfo(JSONObject obj) throws MyException
	{
		UserInfo info = new UserInfo();
		// Any object that parses through here counts as a logged-in user, including the ones built
		// by getUserInfoList and getPoints.
		info.mIsLogin = true;

		try
		{
			// id is the only user field read with throwAlways, so it is treated as required, while
			// the others use the debug helpers.
			info.mId = obj.getString("id");
		} catch (Exception e)
		{
			new MyDebugException(e).throwAlways();
		}

		try
		{
			info.mUsername = obj.getString("username");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		try
		{
			info.mNickname = obj.getString("nickname");
		} catch (Exception e)
		{
			// nickname uses throwWhenDebugBypassWrong, unlike the neighbouring fields.
			new MyDebugException(e).throwWhenDebugBypassWrong();
		}

		try
		{
			info.mPassword = obj.getString("password");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		try
		{
			info.mPhone = obj.getString("phone");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		try
		{
			info.mAddress = obj.getString("address");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		try
		{
			info.mEmail = obj.getString("email");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		try
		{
			info.mPhotoUrl = obj.getString("photo");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		try
		{
			// The server key "points" fills mScore, which is the value getPoints returns and which
			// report results overwrite.
			info.mScore = obj.getString("points");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();

		}

		return info;
	}

	/**
	 * 上报流量数据
	 * @param snapTime 流量快照时间
	 * @param SSID 即Wi-Fi名字
	 * @param BSSID 即Wi-Fi的物理地址
	 * @param wifiVolumn Wi-Fi上行(+)或下行(-)流量
	 * @param mobileVolumn 移动上行(+)或下行(-)流量
	 */
	public static void reportVolumn(final Context context, String snapTime, final String SSID, String BSSID, String wifiVolumn, String mobileVolumn)
	{
		try
		{
			// A new bus for each call keeps this report's listener apart from other reports that
			// may still be pending.
			EventBus eventBus = new EventBus();
			eventBus.setListener(new EventListener()
			{

				@Override
				public void onEventRunEnd(Event event)
				{
					if (event.getEventCode() == EventCode.HTTP_REPORTPOINTS)
					{
						// Success updates the score and checks the overdraft flag, while failure
						// stores the report so reportLostVolumn can resend it later.
						if (event.isSuccess())
						{
							ReportResult res = (ReportResult) event.getReturnParamAtIndex(0);
							MyApp.mUserInfo.mScore = res.getTotal();

							String exceed = res.getExceed();
							// Only an exceed value equal to "1" triggers the block, so a null or
							// any other value leaves Wi-Fi alone.
							if(exceed != null && exceed.equals("1"))
							{
								if(NetworkUtil.isOpenWiFi(context))
								{
									WifiManager manager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
									WifiInfo wi = manager.getConnectionInfo();
									// If Wi-Fi is connected to a network whose SSID lacks
									// MyApp.SSID_PREFIX, say a home network, the method returns
									// here and the saved prefixed configurations are kept. If
									// Wi-Fi is off, this block is skipped and they are removed.
									if(wi == null || !wi.getSSID().contains(MyApp.SSID_PREFIX))
										return;
									MyApp.mWifiManager.setWifiEnabled(false);
									// The toast is posted through MyApp.mHandler so it runs on
									// that handler's thread rather than the listener's thread.
									MyApp.mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											MyToast.show(context, "您的积分已超过最大透支额度，无法再进行消费！");
										}
									});
								}
								MyApp.removeWiFiConfigs(MyApp.SSID_PREFIX);
							}

						}
						else
							VolumnSQLiteOpenHelper.saveLostVolumn(context, MyApp.mUserInfo.mId, snapTime, SSID, BSSID, wifiVolumn, mobileVolumn);
					}
				}
			});
			// A null mobileVolumn is sent as "", but on failure the original null is what gets
			// stored.
			eventBus.pushEvent(EventCode.HTTP_REPORTPOINTS, MyApp.mUserInfo.mId, snapTime, SSID, BSSID, wifiVolumn, mobileVolumn != null ? mobileVolumn : "" );
		}catch(Exception e){
			// If pushing the event throws, the report is stored just as it would be on a failed
			// request.
			VolumnSQLiteOpenHelper.saveLostVolumn(context, MyApp.mUserInfo.mId, snapTime, SSID, BSSID, wifiVolumn, mobileVolumn);
			e.printStackTrace();
		}
	}

	public static void reportLostVolumn(final Context context, final String user_id)
	{
		// Without a context or user id there is nothing to load, and the flag is left as it was.
		if(context == null || user_id == null)
			return;

		if(!mIsReportingLostVolumn)
		{
			mIsReportingLostVolumn = true;
			// The loaded list is captured by the listener and consumed from the front as items are
			// sent.
			final List<ReportVolumn> list = VolumnSQLiteOpenHelper.loadLostVolumnList(context, user_id);
			if(list != null && list.size() > 0)
			{
				final EventBus eventBus = new EventBus();
				eventBus.setListener(new EventListener()
				{

					@Override
					public void onEventRunEnd(Event event)
					{
						if (event.getEventCode() == EventCode.HTTP_REPORTPOINTS)
						{
							if (event.isSuccess())
							{
								// Only a successful resend deletes the stored row, using the
								// event's third return value as the key. A failed one stays stored
								// while the chain moves on to the next item.
								VolumnSQLiteOpenHelper.removeLostVolumn(context, user_id, (String) event.getReturnParamAtIndex(2));
								ReportResult res = (ReportResult) event.getReturnParamAtIndex(0);
								MyApp.mUserInfo.mScore = res.getTotal();

								String exceed = res.getExceed();
								if(exceed != null && exceed.equals("1"))
								{
									if(NetworkUtil.isOpenWiFi(context))
									{
										WifiManager manager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
										WifiInfo wi = manager.getConnectionInfo();
										if(wi == null || !wi.getSSID().contains(MyApp.SSID_PREFIX))
										{
											// The flag is cleared before this early return because
											// the chain stops here without sending the remaining
											// items, and a later call needs to be able to start a
											// new one.
											mIsReportingLostVolumn = false;
											return;
										}
										MyApp.mWifiManager.setWifiEnabled(false);
										MyApp.mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												MyToast.show(context, "您的积分已超过最大透支额度，无法再进行消费！");
											}
										});
									}
									MyApp.removeWiFiConfigs(MyApp.SSID_PREFIX);
								}
							}

							// Every completed resend, whether it succeeded or failed, sends the
							// next one. With stored items A, B and C: A is sent, leaving [B, C]; A
							// completes and B is sent, leaving [C]; B completes and C is sent,
							// leaving []; C completes, the list is empty, and the flag is cleared.
							if (list.size() > 0)
							{
								ReportVolumn rv = list.get(0);
								eventBus.pushEvent(EventCode.HTTP_REPORTPOINTS, user_id, rv.mTime, rv.mSSID, rv.mBSSID, rv.mWifiVolumn, rv.mMobileVolumn != null ? rv.mMobileVolumn : "");
								list.remove(rv);
							} else
								mIsReportingLostVolumn = false;
						}
					}
				});
				// Sends the first item to start the chain. Each later item is sent from the
				// listener once the previous one completes.
				ReportVolumn rv = list.get(0);
				eventBus.pushEvent(EventCode.HTTP_REPORTPOINTS, user_id, rv.mTime, rv.mSSID, rv.mBSSID, rv.mWifiVolumn, rv.mMobileVolumn != null ? rv.mMobileVolumn : "");
				list.remove(rv);
			}
			else
			{
				// With nothing stored, the flag is cleared right away so the next call checks the
				// store again.
				mIsReportingLostVolumn = false;
			}
		}
	}

	/**
	 * 设置热点
	 * @param context
	 */
	public static void setAP(final Context context)
	{
		String SSID = null;
		String BSSID = null;
		String pass = null;

		// The current access-point configuration supplies SSID, BSSID and password. When it is
		// null, they come from the "AP_SSID" and "AP_PASSWORD" preferences and the device MAC
		// address.
		WifiConfiguration config = MyApp.mWifiApManager.getWifiApConfiguration();

		if(config != null)
			SSID = config.SSID;
		else
			SSID = SharedPreferencesHelper.getString(context, "AP_SSID", "");

		if(config != null)
			BSSID = config.BSSID;
		else
			BSSID = WifiApManager.getMacAddress(context);

		if(config != null)
			pass = config.preSharedKey;
		else
			pass = SharedPreferencesHelper.getString(context, "AP_PASSWORD", "");

		eventBus.setListener(new EventListener()
		{

			@Override
			public void onEventRunEnd(Event event)
			{
				if (event.getEventCode() == EventCode.HTTP_SETAP)
				{
					if (event.isSuccess())
					{
						// Saving "AP_SET" as true stops checkAndReport from calling setAP again.
						SharedPreferencesHelper.saveBoolean(context, "AP_SET", true);
					} else
					{
						// A transport exception shows its message. Otherwise the server's result
						// text from the returned BaseBean is shown.
						Exception e = event.getFailException();
						if (e != null)
							MyToast.showFailure(context, e.getMessage());
						else
						{
							BaseBean bean = (BaseBean) event.getReturnParamAtIndex(0);
							MyToast.show(context, bean.getResult_text());
						}
					}
				}
			}
		});
		eventBus.pushEvent(EventCode.HTTP_SETAP, MyApp.mUserInfo.mId, SSID, BSSID, pass);
	}

	public String getPoints() throws MyException
	{
		JSONObject obj = null;
		try
		{
			obj = jsonObj.getJSONObject("list");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		// Parses the "list" object as a full user, so it needs the same keys as getUserInfo, with
		// id read under throwAlways, and then keeps only the score.
		UserInfo info = getUserInfo(obj);

		return info.mScore;
	}

	public Hotspot getHotspot() throws MyException
	{
		JSONObject obj = null;
		try
		{
			obj = jsonObj.getJSONObject("list");
		} catch (Exception e)
		{
			new MyDebugException(e).throwWhenDebug();
		}

		return getHotspot(obj);
	}

	public Hotspot getHotspot(JSONObject obj) throws MyException
	{
		Hotspot hotspot = new Hotspot();

		try
		{
			try
			{
				// All four hotspot keys are read with throwAlways: "user_id" fills id, and "SSID",
				// "BSSID" and "pass" fill the rest.
				hotspot.id = obj.getString("user_id");
			} catch (Exception e)
			{
				new MyDebugException(e).throwAlways();
			}

			try
			{
				hotspot.ssid = obj.getString("SSID");
			} catch (Exception e)
			{
				new MyDebugException(e).throwAlways();
			}

			try
			{
				hotspot.bssid = obj.getString("BSSID");
			} catch (Exception e)
			{
				new MyDebugException(e).throwAlways();
			}

			try
			{
				hotspot.pass = obj.getString("pass");
			} catch (Exception e)
			{
				new MyDebugException(e).throwAlways();
			}
		} catch (Exception e)
		{
			new MyDebugException(e).throwAlways();
		}

		return hotspot;
	}

	public NewVersionInfo getVersionInfo() throws MyException
	{
		NewVersionInfo info = new NewVersionInfo();
		try
		{
			JSONObject obj = jsonObj.getJSONObject("data");

			try
			{
				info.mVersionName = obj.getString("version_name");
			} catch (Exception e)
			{
				new MyDebugException(e).throwAlways();
			}

			try
			{
				// version_code is read as an int, while version_name and download_link are read as
				// strings from the "data" object.
				info.mVersionCode = obj.getInt("version_code");
			} catch (Exception e)
			{
				new MyDebugException(e).throwAlways();
			}

			try
			{
				info.mUrl = obj.getString("download_link");
			} catch (Exception e)
			{
				new MyDebugException(e).throwAlways();
			}
		} catch (Exception e)
		{
			new MyDebugException(e).throwAlways();
		}

		return info;
	}


}
