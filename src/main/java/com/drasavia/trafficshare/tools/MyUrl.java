/*
 * Builds the server endpoint addresses as constants when the class is first loaded.
 */
package com.drasavia.trafficshare.tools;

import java.util.Locale;

public class MyUrl
{
	/**
	 * The base address can be replaced through the "trafficshare.hotap" system property, but only
	 * if that property is set before this class is loaded.
	 */
	private static final String BASE = System.getProperty("trafficshare.hotap", "http://app.server.example/hotap/");

	/**
	 * This is the only endpoint built without a language parameter.
	 */
	public static final String getAppVersion = BASE + "api.php?m=user&a=getAppVersion";

	/**
	 * The language comes from the default locale at class initialisation, so changing the locale
	 * later does not change these constants.
	 */
	public static final String login = BASE + "api.php?m=user&a=login&language=" + Locale.getDefault().getLanguage();

	public static final String register = BASE + "api.php?m=user&a=register&language=" + Locale.getDefault().getLanguage();

	public static final String forgetPassword = BASE + "api.php?m=user&a=forgetPassword&language=" + Locale.getDefault().getLanguage();

	public static final String modifyUserInfo = BASE + "api.php?m=user&a=modifyUserInfo&language=" + Locale.getDefault().getLanguage();

	public static final String sendVerificationCode = BASE + "api.php?m=user&a=sendVerificationCode&language=" + Locale.getDefault().getLanguage();

	public static final String setHotAP = BASE + "api.php?m=user&a=setHotAP&language=" + Locale.getDefault().getLanguage();

	public static final String reportPoints = BASE + "api.php?m=user&a=reportPoints&language=" + Locale.getDefault().getLanguage();

	public static final String getAP = BASE + "api.php?m=user&a=getAP&language=" + Locale.getDefault().getLanguage();

	public static final String givePoints = BASE + "api.php?m=user&a=givePoints&language=" + Locale.getDefault().getLanguage();

	public static final String feedback = BASE + "api.php?m=user&a=uploadComment&language=" + Locale.getDefault().getLanguage();

}
