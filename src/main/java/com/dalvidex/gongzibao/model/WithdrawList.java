/*
 * Holds one withdrawal record as plain strings (amount, state, bank name, card number and time),
 * each getter returning the stored value unchanged; User_WithdrawList_Adapter reads them to fill
 * one row.
 */
package com.dalvidex.gongzibao.model;

/**
 * 提现记录（WithdrawList 接口）
 */
public class WithdrawList {

	private String id;
	private String money;
	private String state;
	private String banknames;
	/**
	 * Full card number as received; the adapter shows only its last four characters.
	 */
	private String cardno;
	private String time;

	public void setId(String id) {
		this.id = id;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoney() {
		return money;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public void setBanknames(String banknames) {
		this.banknames = banknames;
	}

	public String getBanknames() {
		return banknames;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getCardno() {
		return cardno;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}
}
