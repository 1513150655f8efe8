/*
 * Holds one verification record: its code, checked and total counts, order number, checker
 * username and creation time, each with a plain setter and getter. YanmaRecorderAdapter displays
 * code, gmtCreated, sumNum and checkedNum, but not the order number or the checker username.
 */
package com.android.kakasure.bean;

import java.io.Serializable;

public class YanMaRecorderBean1 implements Serializable {
	private String code;
	/**
	 * Both counts are ints that default to 0 when never set, so an unfilled record shows "0" for
	 * each.
	 */
	private int checkedNum;
	private int sumNum;
	private String orderNumber;
	private String checkerUsername;
	/**
	 * The creation time is kept as a string and displayed as-is, without parsing.
	 */
	private String gmtCreated;

	public void setCode(String code) {
		this.code = code;
	}

	public void setCheckedNum(int checkedNum) {
		this.checkedNum = checkedNum;
	}

	public void setSumNum(int sumNum) {
		this.sumNum = sumNum;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setCheckerUsername(String checkerUsername) {
		this.checkerUsername = checkerUsername;
	}

	public void setGmtCreated(String gmtCreated) {
		this.gmtCreated = gmtCreated;
	}

	public String getCode() {
		return code;
	}

	public int getCheckedNum() {
		return checkedNum;
	}

	public int getSumNum() {
		return sumNum;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getCheckerUsername() {
		return checkerUsername;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}

}
