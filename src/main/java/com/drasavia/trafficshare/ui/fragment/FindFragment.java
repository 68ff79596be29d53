/*
 * Lists nearby Wi-Fi scan results under a header of traffic and points figures, and joins a chosen
 * hotspot after fetching its password from the server. onResume checks the Wi-Fi and access-point
 * state on a worker thread, reports traffic and starts a scan, then starts refreshDataByThread.
 * That loop copies MyBroadcastReceiver.mRddxList into the adapter every two seconds and updates
 * mIncreased, which refreshHeadViews adds to the header totals. Tapping a row goes through
 * onDataItemClick to connectToHotspot, which sends an HTTP_GETAP event and, on success, joins the
 * network and polls until Wi-Fi is open.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.farproc.wifi.connecter.Wifi;
import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.bean.HotspotMsgBean;
import com.drasavia.trafficshare.data.Hotspot;
import com.drasavia.trafficshare.tools.MyBroadcastReceiver;
import com.drasavia.trafficshare.tools.MyTrafficStatistic;
import com.drasavia.trafficshare.tools.ViewHolderFindFragment;
import com.tallavel.adapter.AbsListViewAdapter;
import com.tallavel.tools.ui.SlipButton;
import com.tallavel.ui.ViewHolder.ViewHolderItti;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.dialog.ConfirmDialog;
import com.tallavel.ui.fragment.ListTitleFragment;
import com.symeto.lib.network.NetworkUtil;
import com.symeto.lib.tools.MyToast;
import com.symeto.lib.tools.SharedPreferencesHelper;
import com.symeto.lib.tools.ToolsUtil;
import com.symeto.lib.tools.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.coconex.trafficshare.R;

public class FindFragment extends ListTitleFragment {
    
    /**
     * Set from the header holder in instantHeadViewHolder, so it stays null until the header row
     * has been built. The refresh loop skips list updates while this switch is being dragged.
     */
    public SlipButton mSbAutoConnectControl;
    /**
     * Live traffic on the current connection, written by the refresh loop. It is zero unless the
     * connected SSID contains MyApp.SSID_PREFIX, and refreshHeadViews adds it to the session,
     * month and total figures.
     */
    private long mIncreased;

    @Override
    public String getTitleText() {
        // The title callback also sets the left icon, so the icon is applied whenever the title is
        // built.
        mLeftIcon.setImageResource(R.drawable.xia);
        return "热点搜索";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.points_manage:
            MyFragmentActivity.start(getActivity(), PointsFragment.class);
            break;
        }
        
        // Ids not handled here fall through to the base class.
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Without a login the screen closes and no scan or refresh is started.
        if (!MyApp.isLogin()) {
            getActivity().finish();
        } else {
            // The Wi-Fi calls run off the main thread, which is why checkWiFiEnable posts its
            // dialog back through mHandler.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    checkWiFiEnable();
                    MyApp.mTrafficStatistic.checkAndReportByThread(getActivity());
                    // Results are not read here; the refresh loop picks them up from
                    // MyBroadcastReceiver.mRddxList.
                    MyApp.mWifiManager.startScan();
                }
            }).start();
            
            // Each resume starts a new loop, and the token inside it ends the loop from the
            // previous resume.
            refreshDataByThread();
        }
    }
    
    /**
     * If the access point is on or starting, Wi-Fi is left alone until the user confirms in the
     * dialog. Otherwise client Wi-Fi is switched on if it is off.
     */
    public void checkWiFiEnable() {
        if (MyApp.mWifiApManager.isWifiApEnabled() || MyApp.mWifiApManager.isWifiApEnabling()) {
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    showCloseApConfirmDialog();                    
                }
            });
        } else if (!MyApp.mWifiManager.isWifiEnabled()) {
            MyApp.mWifiManager.setWifiEnabled(true);
        }
    }
    
    /**
     * OK reports traffic before the access point is turned off, then enables Wi-Fi. Cancel closes
     * the screen, because no search can run while the access point stays on.
     */
    public void showCloseApConfirmDialog() {
        new ConfirmDialog(getActivity(), "提示", 
                "搜索热点需要关闭WiFi热点共享，是否继续？") {
            
            @Override
            public boolean onOK() {
                MyApp.mTrafficStatistic.checkAndReportByThread(getActivity());
                MyApp.mWifiApManager.setWifiApEnabled(null, false);
                if (!MyApp.mWifiManager.isWifiEnabled()) {
                    MyApp.mWifiManager.setWifiEnabled(true);
                }
                
                return true;
            }
            
            @Override
            public void onCancel() {
                super.onCancel();
                getActivity().finish();
            }
        } .show();
    }
    
    /**
     * Static, so all instances of this fragment share one counter.
     */
    private static int mToken = 0;
    public void refreshDataByThread() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // a newer call bumps the token and ends older loops
                mToken++;
                int token = mToken;
                // Example: the first resume captures token 1. A second resume raises mToken to 2,
                // and the first loop sees 1 != 2 on its next check after waking from its sleep,
                // then exits.
                while (mIsActive && token == mToken) {
                    // Reset on every pass, so leaving a prefixed network drops the live figure
                    // back to zero.
                    mIncreased = 0;
                    WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);    
                    WifiInfo info = wifiManager.getConnectionInfo();
                    // Only SSIDs containing the prefix count as shared hotspots. Using contains
                    // also matches the quoted form that getSSID returns.
                    if (null != info && null != info.getSSID()&&info.getSSID().contains(MyApp.SSID_PREFIX)) {
                        mIncreased = MyApp.mTrafficStatistic.getLiveWifiVolumn();
                    } 
                    
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // mIsActive is checked again because the fragment may pause between
                            // posting and running. The list is also left untouched while the
                            // auto-connect switch is mid-drag.
                            if (mIsActive && null != MyBroadcastReceiver.mRddxList 
                                    && (null == mSbAutoConnectControl || !mSbAutoConnectControl.isOnSlip())) {
                                // Copies the list so the adapter never holds the receiver's list
                                // object itself.
                                List<ScanResult> list = new ArrayList<ScanResult>();
                                list.addAll(MyBroadcastReceiver.mRddxList);
                                mAdapter.setList((List) list);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    
                    // Sets the two-second refresh period. The token and mIsActive are only
                    // rechecked after this sleep.
                    SystemClock.sleep(2*1000);
                }
            }
        }).start();
    }
    
    /**
     * Example: with mIncreased 300 and mTotalConsumed 1000, the session field shows
     * getDisplayPoints(1300). The month and total fields add the same 300 to their stored values.
     * The switch reflects the "autoConnect" preference, which defaults to true.
     */
    public void refreshHeadViews(ViewHolderFindFragment holder) {
        if (!mIsActive || null == holder) {
            return;
        }
        
        boolean isAutoConnect = SharedPreferencesHelper.getBoolean(getActivity(), 
                "autoConnect", true);
        holder.mSbAutoConnectControl.setCheck(isAutoConnect);
        
        long increase = mIncreased + MyApp.mTrafficStatistic.mTotalConsumed;
        holder.mTvThisTimeConsumed.setText(MyApp.getDisplayPoints(increase));
        
        holder.mTvPoints.setText(MyApp.getDisplayPoints(MyApp.mUserInfo.mScore));
        
        long monthly = MyTrafficStatistic.getMonthConsumed(getActivity());
        monthly += mIncreased;
        holder.mTvMonthConsumed.setText(MyApp.getDisplayPoints(monthly));
        
        long total = MyTrafficStatistic.getTotalConsumed(getActivity());
        total += mIncreased;
        holder.mTvTotalConsumed.setText(MyApp.getDisplayPoints(total));
    }
    
    /**
     * One header row, set by setHeadViewNum(1), followed by one row per ScanResult.
     */
    public class FfAdapter extends LtfAdapter {

        public FfAdapter(AbsListView listView) {
            super(listView);
            setHeadViewNum(1);
        }

        @Override
        public View inflateHeadView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            return inflater.inflate(R.layout.item_head_find_fragment, parent, false);
        }

        @Override
        public ViewHolder instantHeadViewHolder(int position, 
                View convertView, ViewGroup parent) {
            ViewHolderFindFragment holder = new ViewHolderFindFragment();
            holder.findViews(convertView);
            
            // Keeps a reference for the refresh loop's isOnSlip check. Toggling the switch writes
            // the same "autoConnect" preference that onDataItemClick reads.
            mSbAutoConnectControl = holder.mSbAutoConnectControl;
            holder.mSbAutoConnectControl.SetOnChangedListener(new SlipButton.OnChangedListener() {
                
                @Override
                public void OnChanged(boolean CheckState) {
                    SharedPreferencesHelper.saveBoolean(getActivity(), "autoConnect", 
                            CheckState);
                }
            });
            
            // The points-manage tap is routed to FindFragment.onClick, which opens PointsFragment.
            holder.mLlPointsManage.setOnClickListener(FindFragment.this);
            return holder;
        }

        @Override
        public View setHeadViews(Object item, ViewHolder viewHolder,
                int pos, View convertView, ViewGroup parent) {
            // Other holder types are passed straight to the base class.
            if (viewHolder instanceof ViewHolderFindFragment) {
                ViewHolderFindFragment holder = (ViewHolderFindFragment) viewHolder;
                refreshHeadViews(holder);
            }
            
            return super.setHeadViews(item, viewHolder, pos, convertView, parent);
        }

        @Override
        public View setDataViews(Object item, ViewHolder holder, int pos,
                View convertView, ViewGroup parent) {
            if (holder instanceof ViewHolderItti) {
                ViewHolderItti ittiHolder = (ViewHolderItti) holder;
                
                // Padding is applied on every bind because rows are reused.
                int dp10 = ToolsUtil.convertDip2Pixel(mContext, 10);
                int dp30 = ToolsUtil.convertDip2Pixel(mContext, 30);
                ittiHolder.mIttiLayout.setPadding(dp30, dp10, dp30, dp10);
                ittiHolder.mIcon.setVisibility(View.GONE);
                ittiHolder.mIconRight.setVisibility(View.GONE);
                
                ScanResult result = (ScanResult) item;
                ittiHolder.mName.setText(result.SSID);
                
                WifiInfo wifiInfo = MyApp.mWifiManager.getConnectionInfo();
                // Status text is set only for the row whose BSSID matches the current connection.
                // CONNECTED, or OBTAINING_IPADDR with a non-zero IP, counts as connected;
                // AUTHENTICATING, CONNECTING, or OBTAINING_IPADDR without an IP counts as
                // connecting.
                if (null != wifiInfo && null != wifiInfo.getBSSID()
                        && null != result.BSSID && wifiInfo.getBSSID().equals(result.BSSID)) {
                    NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                    if (state == NetworkInfo.DetailedState.CONNECTED || 
                            (state == NetworkInfo.DetailedState.OBTAINING_IPADDR 
                            && wifiInfo.getIpAddress() != 0)) {
                        ittiHolder.mDescription.setText("已连接");    
                    } else if (state == NetworkInfo.DetailedState.AUTHENTICATING ||
                            state == NetworkInfo.DetailedState.CONNECTING || 
                            state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        ittiHolder.mDescription.setText("正在连接");
                    }
                }
            }
            return super.setDataViews(item, holder, pos, convertView, parent);
        }
        
        @Override
        public void onDataItemClick(Object item, ViewHolder holder, AdapterView<?> parent, 
                View view, int position, long id) {
            final ScanResult scanResult = (ScanResult) item;
            boolean isAutoConnect = SharedPreferencesHelper.getBoolean(getActivity(), 
                    "autoConnect", true);
            // With auto-connect off, the user must turn it on before joining. OK saves true,
            // connects, and refreshes the list so the header switch shows the new state.
            if (!isAutoConnect) {
                new ConfirmDialog(getActivity(), "提示", "需要开启自动连接，是否继续？") {

                    @Override
                    public boolean onOK() {
                        SharedPreferencesHelper.saveBoolean(getActivity(), "autoConnect", 
                                true);
                        connectToHotspot(scanResult);
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                } .show();
            } else {
                connectToHotspot(scanResult);
            }
        }
    }
    
    public void connectToHotspot(final ScanResult scanResult) {        
        // The server request needs a working network, so it is refused when none is open.
        if (!NetworkUtil.isOpenNetwork(getActivity())) {
            MyToast.show(getActivity(), "网络不可用（无法获取接入权限），请打开移动网络");
        } else {
            WifiInfo wifiInfo = MyApp.mWifiManager.getConnectionInfo();
            // Uses the same connected test as setDataViews, and returns early if this BSSID is
            // already connected.
            if (null != wifiInfo && null != wifiInfo.getBSSID()
                    && null != scanResult.BSSID && wifiInfo.getBSSID().equals(scanResult.BSSID)) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || 
                        (state == NetworkInfo.DetailedState.OBTAINING_IPADDR 
                        && wifiInfo.getIpAddress() != 0)) {
                    MyToast.show(getActivity(), "热点已连接");
                    return;
                }
            }
            
            EventBus eventBus = new EventBus();
            eventBus.setListener(new EventListener() {
                
                @Override
                public void onEventRunEnd(Event event) {
                    if (EventCode.HTTP_GETAP == event.getEventCode()) {
                        if (event.isSuccess()) {
                            HotspotMsgBean msgBean= (HotspotMsgBean) event
                                    .getReturnParamAtIndex(0);
                            // Takes the first hotspot in the response, so a successful reply must
                            // carry at least one entry.
                            final Hotspot hotspot = msgBean.getData().get(0);
                            MyApp.mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    MyToast.show(getActivity(), hotspot.ssid);
                                    
                                }
                            });
                            
                            // Removes every saved configuration matching the prefix before adding
                            // the new one.
                            MyApp.removeWiFiConfigs(MyApp.SSID_PREFIX);
                            if (Wifi.connectToNewNetwork(getActivity(), 
                                    MyApp.mWifiManager, scanResult, hotspot.pass, 10)) {
                                // Traffic stats are reset when the join starts and again once
                                // Wi-Fi is actually open.
                                MyApp.mTrafficStatistic.reset(getActivity());
                                
                                // Polls 600 times at 100 ms, about 60 seconds in all. If Wi-Fi
                                // never opens, the loop ends with no message.
                                for (int i = 0; i < 600; i++) {
                                    if (NetworkUtil.isOpenWiFi(getActivity())) {
                                        MyApp.mTrafficStatistic.reset(getActivity());
                                        MyToast.show(getActivity(), "热点已连接");
                                        mAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    
                                    SystemClock.sleep(100);
                                }
                            }
                        } else {
                            // Shows the exception's message if there is one, otherwise a generic
                            // message.
                            Exception e = event.getFailException();
                            if (e != null) {
                                MyToast.showFailure(getActivity(), e.getMessage());
                            } else {
                                MyToast.show(getActivity(), "该热点不能正常共享，请确认热点是否工作正常");
                            }
                        }
                    }
                }
            });
            // Sends the user id, SSID and BSSID; the reply arrives in onEventRunEnd above.
            eventBus.pushEvent(EventCode.HTTP_GETAP, MyApp.mUserInfo.mId, 
                    scanResult.SSID, scanResult.BSSID);
        }
    }

    @Override
    public AbsListViewAdapter instantAdapter() {
        // Factory used by the base list fragment to build its adapter.
        return new FfAdapter(mListView);
    }
}
