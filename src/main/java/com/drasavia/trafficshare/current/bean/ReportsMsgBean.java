/*
 * Adds a data field holding one ReportResult to OldBaseBean, read and replaced through a plain
 * getter and setter.
 */
package com.drasavia.trafficshare.current.bean;

public class ReportsMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public ReportResult getData() {
        return data;
    }

    public void setData(ReportResult data) {
        this.data = data;
    }

    private ReportResult data;

}
