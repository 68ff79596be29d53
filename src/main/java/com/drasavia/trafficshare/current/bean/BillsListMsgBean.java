/*
 * Adds a data field holding a list of Bills to OldBaseBean, read and replaced through a plain
 * getter and setter.
 */
package com.drasavia.trafficshare.current.bean;

import java.util.List;

public class BillsListMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public List<Bills> getData() {
        return data;
    }

    public void setData(List<Bills> data) {
        this.data = data;
    }

    private List<Bills> data;
}
