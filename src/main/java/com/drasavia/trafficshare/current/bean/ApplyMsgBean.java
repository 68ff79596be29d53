/*
 * Gson target for the HTTP_GETAPPLY reply; result and message come from OldBaseBean.
 */
package com.drasavia.trafficshare.current.bean;

import java.util.List;

/**
 * Response wrapper whose data payload is a list of Apply.
 */
public class ApplyMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public List<Apply> getData() {
        return data;
    }

    private List<Apply> data;
}
