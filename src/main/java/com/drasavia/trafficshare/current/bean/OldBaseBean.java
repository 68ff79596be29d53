/*
 * Gson target for replies with a numeric result and a message, and the base of most list and order
 * wrappers here.
 */
package com.drasavia.trafficshare.current.bean;

import java.io.Serializable;

/**
 * Reply whose reason comes in message.
 */
public class OldBaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
