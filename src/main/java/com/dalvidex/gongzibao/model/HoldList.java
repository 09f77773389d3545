/*
 * Plain holder for one held-product row: seven fields, all Strings except images, a String array,
 * each with a getter and a setter and no validation or conversion. rate, principal and holdday are
 * kept as text, so any code that computes with them must parse them first.
 */
package com.dalvidex.gongzibao.model;

/**
 * 持有产品列表项（HoldList 接口）
 */
public class HoldList {

	private String id;
	private String title;
	private String rate;
	private String principal;
	/**
	 * getImages returns the same array reference that was set.
	 */
	private String[] images;
	private String transfer;
	private String holdday;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getRate() {
		return rate;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String[] getImages() {
		return images;
	}

	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}

	public String getTransfer() {
		return transfer;
	}

	public void setHoldday(String holdday) {
		this.holdday = holdday;
	}

	public String getHoldday() {
		return holdday;
	}
}
