/*
 * Gson target for the HTTP_CREATEORDER reply; BillDetailFragment casts Event slot 0 to it.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * Response wrapper whose data payload is a single OrderInfo.
 */
public class OrderInfoMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public OrderInfo getData() {
        return data;
    }

    private OrderInfo data;
}
