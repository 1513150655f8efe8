/*
 * Holds the app's shared constants: server base URLs, endpoint paths, Base64-encoded client id and
 * secret pairs, and the pieces of the HTTP Authorization header. Every path starts with a slash,
 * so it can be appended straight onto a base URL. PreperenceUtils takes its preferences file name
 * from USERINFO.
 */
package com.android.kakasure.tools;

import it.sauronsoftware.base64.Base64;

public class Contant {
	
	/**
	 * 自己服务器上的请求路径
	 */
	public final static String URL = "http://merchant.example";
		
	public static final String URL_LOGIN = "http://portal.example";

	/**
	 * URL_VERSION holds the same value as URL_LOGIN.
	 */
	public static final String URL_VERSION = "http://portal.example";
	/**
	 * 在平台上的服务器基本信息
	 */
	public static final String KKSTEST = "cTViS2xORFhtMHlvdlNDWjpVWDZhMjM0ejZ5U1RYVDFtcDNCS0gzZ3JBcGNzaWdxMA==";
	/**
	 * Each pair is Base64 of an id and a secret joined by a colon, the form HTTP Basic
	 * authentication expects. It is computed once, when the class loads.
	 */
	public final static String KKSTEST0 = Base64.encode("CLIENT_ID_1:CLIENT_SECRET_1");
	public final static String KKSLY = Base64.encode("CLIENT_ID_2:CLIENT_SECRET_2");
	
	public final static String ZSB = Base64.encode("CLIENT_ID_3:CLIENT_SECRET_3");

	
	/**
	 * KKS encodes the same pair as KKSTEST0, and headParam is built from it.
	 */
	public final static String KKS = Base64.encode("CLIENT_ID_1:CLIENT_SECRET_1");
	public final static String KKSZB = Base64.encode("CLIENT_ID_4:CLIENT_SECRET_4");

	
	/**
	 * headParam is the value paired with headKey. It is not final, so it can be reassigned at
	 * runtime.
	 */
	public static String headParam = "Basic " + KKS;
	public static String headKey = "Authorization";
	/**
	 * headKey1 keeps its trailing space, so a token can be concatenated onto it directly.
	 */
	public static String headKey1 = "Bearer ";	

	/**
	 * 平台相关接口地址
	 */
	public final static String WEBPARAM1 = "/authz/oauth/token";
	public final static String WEBPARAM25 = "/public/app/image";
	
	/**
	 * 自有服务器接口地址
	 */
	public final static String ACTION1 = "/authz/oauth/token";
	/**
	 * ACTION1 has the same path as WEBPARAM1.
	 */
	public final static String ACTION2 = "/checker/code.json";
	public final static String ACTION3 = "/checker/code/list.json";
	public final static String ACTION4 = "/changePassword.json";
	public final static String ACTION5 = "/index/version.json";

	/**
	 * 常量参数
	 */
	
	//偏好设置文件名称
	public final static String USERINFO = "userinfo1";
	public final static String KKS_GET_USERID = "/checker/info.json";

	
	public final static String TAG1 = "1";
	public final static String TAG2 = "2";
	public final static String TAG3 = "3";

	
}
