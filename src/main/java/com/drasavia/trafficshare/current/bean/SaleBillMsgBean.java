/*
 * Adds a data field holding a list of SaleBill to OldBaseBean, read and replaced through a plain
 * getter and setter.
 */
package com.drasavia.trafficshare.current.bean;

import java.util.List;

public class SaleBillMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public List<SaleBill> getData() {
        return data;
    }

    public void setData(List<SaleBill> data) {
        this.data = data;
    }

    private List<SaleBill> data;

}
