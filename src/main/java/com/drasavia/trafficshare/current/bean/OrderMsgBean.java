/*
 * Gson target for the HTTP_GETORDERS reply; BuyOrderFragment reads its list and, on failure, its
 * message.
 */
package com.drasavia.trafficshare.current.bean;

import java.util.List;

/**
 * Response wrapper whose data payload is a list of Order.
 */
public class OrderMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public List<Order> getData() {
        return data;
    }

    private List<Order> data;
}
