/*
 * Mutable holder for the current user's account fields, login flag, hotspot SSID and password, and
 * mailing address, all public and string-typed except the flag.
 */
package com.drasavia.trafficshare.data;

/**
 * 用户信息
 *
 */
public class UserInfo {
    public boolean mIsLogin;
    public String mId;
    public String mUsername;
    public String mNickname;
    public String mPhotoUrl;
    public String mMoney;
    public String mPhone;
    public String mEmail;
    public String mScore;
    public String mPassword;
    // 热点密码
    public String mApPassword;
    // 热点ssid
    public String mApSSID;
    // 邮寄地址
    public String mAddress;
}
