/*
 * Adds a data field holding one CriditBean to OldBaseBean, read and replaced through a plain
 * getter and setter.
 */
package com.drasavia.trafficshare.current.bean;

public class CriditMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public CriditBean getData() {
        return data;
    }

    public void setData(CriditBean data) {
        this.data = data;
    }

    private CriditBean data;

}
