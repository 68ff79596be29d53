/*
 * Gson target for replies with a numeric result and its text, used by routes such as register,
 * comments and forget-password.
 */
package com.drasavia.trafficshare.current.bean;

import java.io.Serializable;

/**
 * Reply whose reason comes in result_text.
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int result;
    private String result_text;

    public int getResult() {
        return result;
    }

    public String getResult_text() {
        return result_text;
    }
}
