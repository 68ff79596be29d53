/*
 * Gives each HTTP request type a distinct int by pre-incrementing a counter as the static fields
 * initialise in declaration order, so HTTP_LOGIN is 1, HTTP_REGISTER 2, and so on through
 * HTTP_FORGETPASSWORD at 19.
 */
package com.drasavia.trafficshare.current;

/**
 * 事件代码
 */
public class EventCode {
    /**
     * Must stay declared before the codes; inserting a field in the middle renumbers every code
     * after it.
     */
    private static int BASECODE = 0;
    /**
     * Listeners such as onEventRunEnd compare these codes with ==.
     */
    public static final int HTTP_LOGIN = ++BASECODE;
    public static final int HTTP_REGISTER = ++BASECODE;
    public static final int HTTP_SETAP = ++BASECODE;
    public static final int HTTP_GETAP = ++BASECODE;
    public static final int HTTP_REPORTPOINTS = ++BASECODE;
    public static final int HTTP_COMMENTS = ++BASECODE;
    public static final int HTTP_GIVEPOINTS = ++BASECODE;
    public static final int HTTP_CREATEBILLS = ++BASECODE;
    public static final int HTTP_LISTBILLS = ++BASECODE;
    public static final int HTTP_CREATEORDER = ++BASECODE;
    public static final int HTTP_APPLYRMB = ++BASECODE;
    public static final int HTTP_CANCELBILLS = ++BASECODE;
    public static final int HTTP_GETORDERS = ++BASECODE;
    public static final int HTTP_GETUSERCREDITS = ++BASECODE;
    public static final int HTTP_GETMONEY = ++BASECODE;
    public static final int HTTP_GETBILLS = ++BASECODE;
    public static final int HTTP_LISTHISTORYEMAIL = ++BASECODE;

    public static final int HTTP_GETAPPLY = ++BASECODE;
    public static final int HTTP_FORGETPASSWORD = ++BASECODE;

}
