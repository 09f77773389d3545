/*
 * Holds one reservation record as plain strings (product title, amount, reservation date and
 * online time), each returned exactly as stored; User_Reserve_Adapter reads them to fill one list
 * row.
 */
package com.dalvidex.gongzibao.model;

/**
 * 我的预约记录（UserReserves 接口）
 */
public class User_Reserve_Modle {

	private String title;
	private String money;
	private String date;
	private String onlinetime;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoney() {
		return money;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}

	public String getOnlinetime() {
		return onlinetime;
	}
}
