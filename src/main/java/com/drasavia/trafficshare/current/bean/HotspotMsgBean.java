/*
 * Gson target for the HTTP_GETAP reply, which EventBus puts in slot 0 of the Event; status fields
 * come from OldBaseBean.
 */
package com.drasavia.trafficshare.current.bean;

import com.drasavia.trafficshare.data.Hotspot;

import java.util.List;

/**
 * Response wrapper whose data payload is a list of Hotspot.
 */
public class HotspotMsgBean extends OldBaseBean {
    private static final long serialVersionUID = 1L;

    public List<Hotspot> getData() {
        return data;
    }

    private List<Hotspot> data;
}
