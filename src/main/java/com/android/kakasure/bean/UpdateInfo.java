/*
 * Holds serializable metadata for one uploaded file, and rewrites its URL so the host prefix
 * points at the application's configured image base.
 */
package com.android.kakasure.bean;

import android.text.TextUtils;

import com.android.kakasure.seller.GlobalApplication;

import java.io.Serializable;

/**
 * 图片信息
 */
public class UpdateInfo implements Serializable {

	public String name;
	public long size;
	public String type;
	public String url;
	public String thumbnailUrl;
	public String deleteUrl;
	public String deleteType;
	
	

	/**
	 * 获取替换后的路径
	 */
	public String getFileReplace(){
		if (!TextUtils.isEmpty(url)) {
			if (!TextUtils.isEmpty(GlobalApplication.imgPartUrl)) {
				url = url.replaceFirst("^http://[^/]*", GlobalApplication.imgPartUrl);
			}
		}
		return url;
	}
	
	
}
