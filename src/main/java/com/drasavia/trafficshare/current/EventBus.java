/*
 * Turns an event code and its params into an HTTP form post and gives back one Event per push. The
 * static ROUTES table, built once, maps each code to its address, its reply bean class and the
 * form keys for the params. pushEvent runs request on a new thread; request builds the form, posts
 * it through MyJson and parses the reply text with Gson into the route's bean. The Event is then
 * posted to the main looper. mListener is read only at that moment, so a listener swapped or
 * cleared in between decides who gets the reply.
 */
package com.drasavia.trafficshare.current;

import android.os.Handler;
import android.os.Looper;

import com.drasavia.trafficshare.current.bean.ApplyMsgBean;
import com.drasavia.trafficshare.current.bean.BaseBean;
import com.drasavia.trafficshare.current.bean.BillsListMsgBean;
import com.drasavia.trafficshare.current.bean.BillsMsgBean;
import com.drasavia.trafficshare.current.bean.CriditMsgBean;
import com.drasavia.trafficshare.current.bean.HotspotMsgBean;
import com.drasavia.trafficshare.current.bean.LoginMsgBean;
import com.drasavia.trafficshare.current.bean.MoneyMsgBean;
import com.drasavia.trafficshare.current.bean.OldBaseBean;
import com.drasavia.trafficshare.current.bean.OrderInfoMsgBean;
import com.drasavia.trafficshare.current.bean.OrderMsgBean;
import com.drasavia.trafficshare.current.bean.ReportsMsgBean;
import com.drasavia.trafficshare.current.bean.SalerOrderMsgBean;
import com.drasavia.trafficshare.tools.MyUrl;
import com.google.gson.Gson;
import com.symeto.lib.network.MyJson;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each pushed event's request on a worker thread and hands one Event per push to the
 * listener set at the time the reply is in, on the main thread.
 */
public class EventBus {

    /** Address, reply bean and field names (in push order) of one event code. */
    private static class Route {
        String url;
        Class<?> type;
        /**
         * names[i] is the form key for the i-th pushed param; a route with no names sends an empty
         * form.
         */
        String[] names;
    }

    /**
     * Written only by the static block below; request reads it from worker threads and never
     * changes it.
     */
    private static final Map<Integer, Route> ROUTES = new HashMap<Integer, Route>();

    static {
        // Keys match pushed params by position, so callers must push values in the order listed;
        // for HTTP_LOGIN that is the username, then the password.
        route(EventCode.HTTP_LOGIN, URLUtils.LOGIN, LoginMsgBean.class, "login_username", "login_password");
        route(EventCode.HTTP_REGISTER, URLUtils.REGISTER, BaseBean.class, "login_username", "login_password");
        route(EventCode.HTTP_SETAP, URLUtils.SETAP, BaseBean.class, "user_id", "ssid", "bssid", "pass");
        route(EventCode.HTTP_GETAP, URLUtils.GETAP, HotspotMsgBean.class, "user_id", "ssid", "bssid");
        route(EventCode.HTTP_REPORTPOINTS, URLUtils.REPORTPOINTS, ReportsMsgBean.class,
                "user_id", "time", "ssid", "bssid", "wifi_volumn", "mobile_volumn");
        route(EventCode.HTTP_COMMENTS, URLUtils.COMMENTS, BaseBean.class, "user_id", "content");
        route(EventCode.HTTP_GIVEPOINTS, URLUtils.GIVEPOINTS, BaseBean.class, "user_id", "target", "points");
        route(EventCode.HTTP_CREATEBILLS, URLUtils.CREATEBILLS, BillsMsgBean.class, "credits_sum", "price");
        route(EventCode.HTTP_LISTBILLS, URLUtils.LISTBILLS, BillsListMsgBean.class, "mode", "offset", "size");
        route(EventCode.HTTP_CREATEORDER, URLUtils.CREATEORDER, OrderInfoMsgBean.class, "bills_id");
        route(EventCode.HTTP_APPLYRMB, URLUtils.APPLYRMB, OldBaseBean.class, "total", "account", "name");
        route(EventCode.HTTP_GETORDERS, URLUtils.GETORDERS, OrderMsgBean.class, "mode", "offset", "size");
        // With no names, anything pushed only travels back in the Event and is never sent.
        route(EventCode.HTTP_GETUSERCREDITS, URLUtils.GETUSERCREDITS, CriditMsgBean.class);
        route(EventCode.HTTP_GETMONEY, URLUtils.GETMONEY, MoneyMsgBean.class);
        route(EventCode.HTTP_GETBILLS, URLUtils.GETBILLS, SalerOrderMsgBean.class, "mode", "offset", "size");
        route(EventCode.HTTP_GETAPPLY, URLUtils.GETAPPLY, ApplyMsgBean.class, "mode", "offset", "size");
        route(EventCode.HTTP_FORGETPASSWORD, MyUrl.forgetPassword, BaseBean.class, "phone", "password", "code");
    }

    private static void route(int eventCode, String url, Class<?> type, String... names) {
        Route route = new Route();
        route.url = url;
        route.type = type;
        route.names = names;
        // A second route for the same code would replace the first.
        ROUTES.put(eventCode, route);
    }

    /**
     * Read on the main thread when each reply arrives, not when the push is made.
     */
    private EventListener mListener;

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * Each call starts its own thread, so replies to several pushes can arrive in any order;
     * BuyOrderFragment matches them by the params echoed in the Event.
     */
    public void pushEvent(final int eventCode, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Event event = request(eventCode, params);
                // Moves the listener call onto the UI thread, where listeners touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onEventRunEnd(event);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A null param is left out, so the server acts for the session's user when user_id is null.
     */
    private static Event request(int eventCode, String[] params) {
        // Slot 0 is kept for the reply bean and params are copied from slot 1 on, so a failed
        // Event still echoes the caller's params.
        Object[] returnParams = new Object[params.length + 1];
        System.arraycopy(params, 0, returnParams, 1, params.length);
        try {
            // An unknown code gives a null route; the NullPointerException that follows is caught
            // below and returned as a failed Event.
            Route route = ROUTES.get(eventCode);
            Map<String, String> map = new HashMap<String, String>();
            // Loops over the route's names, so pushing fewer params than names throws and becomes
            // a failure, and params beyond the names are not sent.
            for (int i = 0; i < route.names.length; i++) {
                if (params[i] != null) {
                    map.put(route.names[i], params[i]);
                }
            }
            // postInfo throws unless the server answered result 1.
            MyJson json = new MyJson().postInfo(route.url, map);
            // Gson fills the route's bean class from the reply text; for HTTP_LOGIN that is a
            // LoginMsgBean.
            Object bean = new Gson().fromJson(json.mResult, route.type);
            if (eventCode == EventCode.HTTP_REPORTPOINTS) {
                // For reports, slot 0 holds the bean's data rather than the wrapper.
                bean = ((ReportsMsgBean) bean).getData();
            }
            returnParams[0] = bean;
            return new Event(eventCode, true, null, returnParams);
        } catch (Exception e) {
            // Any exception from the network, Gson or a cast ends here as a failed Event carrying
            // it.
            return new Event(eventCode, false, e, returnParams);
        }
    }
}
