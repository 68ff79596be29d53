/*
 * Adds a data field holding a list of SaleOrder to OldBaseBean, read and replaced through a plain
 * getter and setter.
 */
package com.drasavia.trafficshare.current.bean;

import java.util.List;

public class SalerOrderMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public List<SaleOrder> getData() {
        return data;
    }

    public void setData(List<SaleOrder> data) {
        this.data = data;
    }

    private List<SaleOrder> data;
}
