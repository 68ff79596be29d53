/*
 * Builds every server endpoint URL by appending an "app/" path to one base address fixed when the
 * class loads. The base comes from the system property trafficshare.server, falling back to a
 * built-in default, so the property must be set before URLUtils is first touched; changing it
 * later has no effect on the constants.
 */
package com.drasavia.trafficshare.current;

public class URLUtils {

    /**
     * The property value is used as given and must end with a slash, because the paths below are
     * appended directly with no separator; without it, "base" plus "app/login" would run together
     * into one path segment.
     */
    private static final String SERVER = System.getProperty("trafficshare.server", "http://203.0.113.10:8080/luzhishen/");

    /**
     * 登录
     */
    public static final String LOGIN = SERVER + "app/login";

    /**
     * 注册
     */
    public static final String REGISTER = SERVER + "app/register";

    /**
     * 设置ap属性
     */
    public static final String SETAP = SERVER + "app/setAp";
    /**
     * 获得ap属性
     */
    public static final String GETAP = SERVER + "app/getAp";

    /**
     * 回馈积分
     */
    public static final String REPORTPOINTS = SERVER + "app/reportPoints";

    /**
     * 添加评论
     */
    public static final String COMMENTS = SERVER + "app/comments";


    /**
     * 同意用户赠送积分
     */
    public static final String GIVEPOINTS = SERVER + "app/givePoints";

    /**
     * 创建积分订单
     */
    public static final String CREATEBILLS = SERVER + "app/createBills";
    /**
     * 所有积分订单列表
     */
    public static final String LISTBILLS = SERVER + "app/listBills";
    /**
     * 积分订单下单
     */
    public static final String CREATEORDER = SERVER + "app/createOrder";
    /**
     * 根据登录账户申请提现
     */
    public static final String APPLYRMB = SERVER + "app/applyRmb";
    /**
     * 取消积分订单
     */
    public static final String CANCELBILLS = SERVER + "app/cancelBills";

    /**
     * 积分购买订单列表
     */
    public static final String GETORDERS = SERVER + "app/getOrders";
    /**
     * 用户积分列表
     */
    public static final String GETUSERCREDITS = SERVER + "app/getUserCredits";

    /**
     * 余额和积分信息
     */
    public static final String GETMONEY = SERVER + "app/getMoney";
    /**
     *  积分购买订单列表
     */
    public static final String GETBILLS = SERVER + "app/getBills";

    /**
     * 赠送积分列表
     */
    public static final String  LISTHISTORYEMAIL= SERVER + "app/listHistoryEmail";

    /**
     * 提现申请纪录
     */
    public static final String  GETAPPLY= SERVER + "app/getApply";


}
