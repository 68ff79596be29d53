/*
 * Gson target for the HTTP_LOGIN reply, adding the user record to BaseBean's result fields.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * Response wrapper whose data payload is the logged-in User.
 */
public class LoginMsgBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    public User getData() {
        return data;
    }

    private User data;
}
