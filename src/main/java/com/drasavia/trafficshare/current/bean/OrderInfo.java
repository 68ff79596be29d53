/*
 * Gson-filled order from the HTTP_CREATEORDER reply; BillDetailFragment shows its orderNo and
 * money.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * The order createOrder makes. Sorts newest first by createDate.
 */
public class OrderInfo implements Comparable<OrderInfo> {
    private String orderNo;
    private String money;
    private String notify_url;
    /**
     * Read only by compareTo; no getter exposes it, and a null value makes compareTo throw.
     */
    private String createDate;

    public String getOrderNo() {
        return orderNo;
    }

    public String getMoney() {
        return money;
    }

    public String getNotify_url() {
        return notify_url;
    }

    @Override
    public int compareTo(OrderInfo another) {
        return Long.valueOf(another.createDate).compareTo(Long.valueOf(createDate));
    }
}
