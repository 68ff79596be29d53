/*
 * Adds a data field holding a single Bills object to OldBaseBean, exposed through a plain getter
 * and setter.
 */
package com.drasavia.trafficshare.current.bean;

public class BillsMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public Bills getData() {
        return data;
    }

    public void setData(Bills data) {
        this.data = data;
    }

    private Bills data;

}
