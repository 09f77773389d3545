/*
 * Holder for one transfer product row; every field except images is a String, stored and returned
 * unchanged. value and principal are separate text fields, so any comparison between them needs
 * parsing by the caller.
 */
package com.dalvidex.gongzibao.model;

/**
 * 转让产品列表项（indextransfer 接口）
 */
public class TransferList {

	private String id;
	private String title;
	private String rate;
	private String period;
	private String grade;
	private String value;
	private String principal;
	/**
	 * getImages returns the same array reference that was set.
	 */
	private String[] images;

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

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriod() {
		return period;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return grade;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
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
}
