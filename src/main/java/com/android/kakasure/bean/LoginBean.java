/*
 * Holds the fields of a login token response as public fields; being Serializable, it can be
 * written out with Java serialization.
 */
package com.android.kakasure.bean;

import java.io.Serializable;

/**
 * 登陆bean
 */
public class LoginBean implements Serializable {
	/**
	 * "access_token":"<ACCESS_TOKEN>":
	 * 用户的访问令牌，可用于API的验证 "token_type":"bearer": 表示access_token的类型，把它传递给API!
	 * "expires_in":3600: 表示access_token的有效期，单位是秒（这里表示1小时后过期）
	 * "refresh_token":"<REFRESH_TOKEN>"
	 */
	public String access_token;
	public String token_type;
	public int expires_in;
	public String refresh_token;
}
