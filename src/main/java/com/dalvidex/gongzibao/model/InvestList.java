/*
 * Holder for one on-sale product row, with every value kept as received and reached through plain
 * getters and setters. progress and minquota are text, so a progress bar or an amount check has to
 * convert them first.
 */
package com.dalvidex.gongzibao.model;

/**
 * 在售产品列表项（InvestList 接口）
 */
public class InvestList {

	private String id;
	private String title;
	private String rate;
	private String period;
	private String minquota;
	private String progress;
	private String grade;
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

	public void setMinquota(String minquota) {
		this.minquota = minquota;
	}

	public String getMinquota() {
		return minquota;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getProgress() {
		return progress;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return grade;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String[] getImages() {
		return images;
	}
}
