/*
 * Holder for one bound bank card: id, card number, branch and card type as strings, set and read
 * without checks, with the card number kept exactly as given.
 */
package com.dalvidex.gongzibao.model;

/**
 * 我的银行卡（BankcardList 接口）
 */
public class MyBankCardModel {

	private String id;
	private String cardno;
	private String subbranch;
	private String cardtype;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getCardno() {
		return cardno;
	}

	public void setSubbranch(String subbranch) {
		this.subbranch = subbranch;
	}

	public String getSubbranch() {
		return subbranch;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardtype() {
		return cardtype;
	}
}
