/*
 * Four display strings per row: title, amount, date and rate. None of them is parsed or formatted
 * here, so amount and rate arrive at the list exactly as they were set.
 */
package com.dalvidex.gongzibao.model;

/**
 * 交易记录 / 资金流水 / 收益记录的一行
 */
public class TradeListModel {

	private String title;
	private String amount;
	private String date;
	private String rate;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getRate() {
		return rate;
	}
}
