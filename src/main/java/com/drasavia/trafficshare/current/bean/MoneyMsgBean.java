/*
 * Adds a data field holding one MoneyBean to OldBaseBean, exposed through a plain getter and
 * setter.
 */
package com.drasavia.trafficshare.current.bean;

public class MoneyMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public MoneyBean getData() {
        return data;
    }

    public void setData(MoneyBean data) {
        this.data = data;
    }

    private MoneyBean data;

}
