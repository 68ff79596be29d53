/*
 * Shows and drives the phone's Wi-Fi hotspot for traffic sharing. A switch turns the hotspot on or
 * off, and the screen shows this session's, this month's and all-time shared traffic, the points
 * score and the monthly sharing limit. Opening and closing run on a worker thread through
 * mHandler. Each polls the hotspot state for up to about 20 seconds and then calls refreshViews
 * with the outcome. refreshViews reads the hotspot state and the traffic counters into the views.
 * refreshDataByThread repeats that once a second, and the static token keeps only the newest
 * polling thread alive.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.tools.MyJson;
import com.drasavia.trafficshare.tools.MyTrafficStatistic;
import com.tallavel.tools.ui.SlipButton;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.dialog.HintEditDialog;
import com.tallavel.ui.fragment.TitleFragment;
import com.tallavel.wifiaputils.WIFI_AP_STATE;
import com.symeto.lib.exception.MyException;
import com.symeto.lib.listener.OnBackAndPostListener;
import com.symeto.lib.tools.Logr;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.SharedPreferencesHelper;
import com.symeto.lib.tools.ToolsUtil;

import net.coconex.trafficshare.R;

public class ShareFragment extends TitleFragment {

	public TextView mTvPoints;

	public LinearLayout mLlPointsManage;

	public TextView mTvThisTimeShared;

	public SlipButton mSbHotapControl;

	public LinearLayout mLlLimitedSetting;

	public TextView mTvLimited;

	public TextView mTvMonthShared;

	public TextView mTvTotalShared;

	/**
	 * Generation counter for refresh loops. Each refreshDataByThread call raises it, and any loop
	 * holding an older value stops on its next pass. It is volatile so a loop sees a value written
	 * by another thread.
	 */
	public static volatile int mToken;

	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_share, null);
	}

	@Override
	public String getTitleText() {
		// The left icon is set here as a side effect of supplying the title.
		mLeftIcon.setImageResource(R.drawable.xia);
		return "热点共享";
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);
		mSbHotapControl = v.findViewById(R.id.hotap_control);
		// The switch's change callback drives the hotspot. refreshViews later sets the switch from
		// the real hotspot state, so a refused or failed toggle is undone on screen.
		mSbHotapControl.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				toggleHotspot(CheckState);
			}
		});

		mTvLimited = v.findViewById(R.id.limited);
		mLlLimitedSetting = v.findViewById(R.id.limited_setting);
		mLlLimitedSetting.setOnClickListener(this);

		mTvThisTimeShared = v.findViewById(R.id.this_time_shared);
		mTvMonthShared = v.findViewById(R.id.month_shared);
		mTvTotalShared = v.findViewById(R.id.total_shared);

		mTvPoints = v.findViewById(R.id.points);
		mLlPointsManage = v.findViewById(R.id.points_manage);
		mLlPointsManage.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a login the hosting activity is closed, and no report or refresh thread is
		// started.
		if (!MyApp.isLogin()) {
			getActivity().finish();
			return;
		}
		// Refresh once right away, then start reporting and the once-a-second loop. A loop started
		// on resume takes over from any earlier one through mToken.
		refreshViews();
		// 开启线程汇报共享流量
		MyApp.mTrafficStatistic.checkAndReportByThread(getActivity());
		// 开启线程定时刷新界面数据
		refreshDataByThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.points_manage:
			// 跳转积分管理界面
			MyFragmentActivity.start(getActivity(), PointsFragment.class);
			break;
		case R.id.limited_setting:
			// 设置流量上限对话框
			showLimitedSettingDialog();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	public void showLimitedSettingDialog() {
		// The stored limit is shown in MB by dividing by 1000 twice, so a stored 500000000 appears
		// as 500.
		long limited = MyTrafficStatistic.getMonthLimit(getActivity()) / 1000 / 1000;
		new HintEditDialog(getActivity(), "设置", "设置月分享流量上限，单位为MB", limited + "",
				"请输入月分享流量上限") {

			@Override
			public boolean onOK(EditText editText) {
				boolean result = false;
				if (checkInputOK(editText)) {// 检擦输入的合法性
					result = true;
					// The MB entry is scaled back by 1000 × 1000 before saving, so entering 500
					// stores 500000000. An entry of 0 is accepted, and openHotspot and
					// refreshViews then treat it as no limit.
					long limited = Long.parseLong(editText.getText()
							.toString()) * 1000 * 1000;
					MyTrafficStatistic.saveMonthLimit(ShareFragment.this.getActivity(), limited);
					// 刷新UI
					refreshViews();
				}

				// Tells the dialog whether the value was accepted. For invalid input, checkInputOK
				// has already shown the hint as a toast.
				return result;
			}
		}.show();
	}

	/**
	 * 检擦输入的合法性
	 */

	public boolean checkInputOK(EditText editText) {
		// Empty text, text Long.parseLong cannot read (letters, decimals, too many digits) and
		// negative numbers all show the field's hint and give false. Zero and positive whole
		// numbers pass.
		boolean result = false;
		String input = editText.getText().toString();
		if (input == null || input.length() == 0) {
			MyToast.show(getActivity(), editText.getHint());
		} else {// 检擦输入的合法性
			try {
				long limited = Long.parseLong(input);
				if (limited < 0) {
					MyToast.show(getActivity(), editText.getHint());
				} else {
					result = true;
				}

			} catch (Exception e) {
				MyToast.show(getActivity(), editText.getHint());
			}

		}
		return result;
	}

	/**
	 * 按开关，启动，停止热点
	 */

	public void toggleHotspot(boolean isOpen) {
		if (isOpen) {
			openHotspot();
		} else {
			closeHotspot();
		}
	}

	public void openHotspot() {
		// 检查本月分享流量是否已达上限
		long monthShared = MyTrafficStatistic.getMonthShared(getActivity());
		long monthLimit = MyTrafficStatistic.getMonthLimit(getActivity());
		// A limit of zero or below means no limit. With a limit of 500000000 and 500000000 already
		// shared this month, opening is refused.
		if (monthLimit > 0 && monthShared >= monthLimit) {
			MyToast.show(getActivity(), "本月分享流量已达到上限，无法开启热点！");
			// The tap has already flipped the switch, so a short delayed refreshViews sets it back
			// from the actual hotspot state.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshViews();
				}
			}, 200);
			return;
		}
		// 保存热点SSID和密码
		SharedPreferencesHelper.saveBoolean(getActivity(), "AP_SET", false);
		// A new SSID and password are made for each opening and kept in MyApp.mUserInfo and in
		// preferences. The SSID starts with SSID_PREFIX, which refreshViews checks before counting
		// live traffic. refreshViews falls back to the saved AP_SSID when no hotspot configuration
		// can be read.
		MyApp.mUserInfo.mApSSID = MyApp.SSID_PREFIX + ToolsUtil.getRandom(6);
		SharedPreferencesHelper.saveString(getActivity(), "AP_SSID",
				MyApp.mUserInfo.mApSSID);
		MyApp.mUserInfo.mApPassword = ToolsUtil.getRandomPassword(10);
		SharedPreferencesHelper.saveString(getActivity(), "AP_PASSWORD",
				MyApp.mUserInfo.mApPassword);
		MyToast.show(getActivity(), MyApp.mUserInfo.mApSSID + ":"
				+ MyApp.mUserInfo.mApPassword);

		mHandler.excuteByThread(getActivity(), "正在开启热点",
				new OnBackAndPostListener() {

					@Override
					public void postExecute(Object result, Exception e) {
						// The fragment may have been detached while the thread ran, so the outcome
						// is applied only while an activity is attached.
						if (getActivity() != null) {
							refreshViews();
							if ((Boolean) result) {
								MyToast.show(getActivity(), "热点已开启");
								// Starts a new refresh loop. Its token increment ends any loop
								// already running.
								refreshDataByThread();
							} else {
								MyToast.show(getActivity(), "热点开启超时");
							}
						}
					}

					@Override
					public Object doinBackground(Object param) throws MyException {
						boolean result;
						WifiConfiguration netConfig = MyApp.mWifiApManager
								.createWifiApConfiguration(
										MyApp.mUserInfo.mApSSID,
										MyApp.mUserInfo.mApPassword);
						MyApp.mWifiApManager.setWifiApEnabled(netConfig, true);
						// 重置流量
						MyApp.mTrafficStatistic.reset(getActivity());
						// Polls up to 200 times at 100 ms, about 20 seconds, before reporting a
						// timeout. MyJson.setAP runs only after the enabled state is seen.
						for (int i = 0; i < 200; i++) {
							WIFI_AP_STATE state = MyApp.mWifiApManager
									.getWifiApState();
							Logr.d("WIFI_AP_STATE = " + state.name());
							switch (state) {
							case WIFI_AP_STATE_ENABLED:
								result = true;
								MyApp.mTrafficStatistic.reset(getActivity());
								MyJson.setAP(getActivity());
								return result;
							default:
								SystemClock.sleep(100);
								break;
							}
						}
						result = false;
						return result;
					}
				});

	}

	public void closeHotspot() {

		mHandler.excuteByThread(getActivity(), "正在关闭热点",
				new OnBackAndPostListener() {

					@Override
					public void postExecute(Object result, Exception e) {
						if (getActivity() != null) {
							refreshViews();
							if ((Boolean) result) {
								MyToast.show(getActivity(), "热点已关闭");
							} else {
								MyToast.show(getActivity(), "热点关闭超时");
							}
						}
					}

					@Override
					public Object doinBackground(Object param)
							throws MyException {
						boolean result;
						// Traffic shared in this session is reported before the hotspot is
						// switched off.
						MyApp.mTrafficStatistic.checkAndReport(getActivity());
						// 关闭热点
						MyApp.mWifiApManager.setWifiApEnabled(null, false);
						// Same 200 × 100 ms polling as opening, here waiting for the disabled
						// state.
						for (int i = 0; i < 200; i++) {
							WIFI_AP_STATE state = MyApp.mWifiApManager
									.getWifiApState();
							switch (state) {
							case WIFI_AP_STATE_DISABLED:
								result = true;
								return result;
							default:
								SystemClock.sleep(100);
								break;
							}
						}
						result = false;
						return result;
					}
				});

	}

	/**
	 * 刷新UI数据
	 */
	public void refreshViews() {
		// Nothing is touched while the fragment is inactive. The refresh loop checks mIsActive as
		// well, so it also stops.
		if (!mIsActive) {
			return;
		}
		// 刷新热点图标
		boolean hotapOpen = MyApp.mWifiApManager.isWifiApEnabled()
				|| MyApp.mWifiApManager.isWifiApEnabling();
		// A hotspot that is still enabling counts as on, so the switch stays on during start-up.
		mSbHotapControl.setCheck(hotapOpen);
		mSbHotapControl.invalidate();

		long increased = 0;
		// 正在使用的SSID
		WifiConfiguration config = MyApp.mWifiApManager.getWifiApConfiguration();
		// The SSID in use comes from the live hotspot configuration. If none can be read, the SSID
		// saved by openHotspot is used.
		String SSID = null;
		if (config != null) {
			SSID = config.SSID;
		} else {
			SSID = SharedPreferencesHelper.getString(getActivity(), "AP_SSID",
					"");
		}
		// 开启热点并使用自己的SSID，才会有流量数据
		if (hotapOpen && SSID.contains(MyApp.SSID_PREFIX)) {
			// Live shared traffic is the smaller of the mobile and Wi-Fi volumes. For example, 30
			// MB mobile and 20 MB Wi-Fi count as 20 MB. It is added to the stored session, month
			// and total figures below.
			increased = Math.min(
					MyApp.mTrafficStatistic.getLiveMobileVolumn(),
					MyApp.mTrafficStatistic.getLiveWifiVolumn());
		}

		// 刷新本次共享流量
		if (hotapOpen) {
			// This session's figure is mTotalShared plus the live amount. With the hotspot off it
			// shows zero.
			long thisTimeShared = MyApp.mTrafficStatistic.mTotalShared
					+ increased;
			mTvThisTimeShared.setText(MyApp.getDisplayPoints(thisTimeShared));
		} else {
			mTvThisTimeShared.setText(MyApp.getDisplayPoints(0L));
		}
		// 刷新当前积分
		mTvPoints.setText(MyApp.getDisplayPoints(MyApp.mUserInfo.mScore));

		// 刷新月分享流量
		long monthShared = MyTrafficStatistic.getMonthShared(getActivity())
				+ increased;
		mTvMonthShared.setText(MyApp.getDisplayPoints(monthShared));

		// 刷新总分享流量
		long totalShared = MyTrafficStatistic.getTotalShared(getActivity())
				+ increased;
		mTvTotalShared.setText(MyApp.getDisplayPoints(totalShared));

		// 刷新上限数据
		long limited = MyTrafficStatistic.getMonthLimit(getActivity());
		// Zero or below shows 无. Otherwise the stored value divided by 1000 × 1000 is shown with
		// an M suffix.
		if (limited <= 0) {
			mTvLimited.setText("无");
		} else {
			mTvLimited.setText(limited / 1000 / 1000 + "M");
		}

	}

	/**
	 * 异步线程中刷新数据
	 */
	public void refreshDataByThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int localToken;
				synchronized (ShareFragment.class) {
					// A new token is taken under the class lock, so each loop gets its own value.
					// Starting another loop raises mToken and ends this one at its next check.
					localToken = ++mToken;
				}
				while (mIsActive && localToken == mToken) {
					// Views are updated through mHandler rather than directly from this worker
					// thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// 刷新UI
							refreshViews();
						}
					});
					SystemClock.sleep(1000);
				}
			}
		}).start();
	}

}
