package com.android.kakasure.download;

public interface DownloadProgressListener{
	/**
	 * 实时获取下载数据量
	 * @param size
	 */
	public void onDownloadSize(int size);
}
