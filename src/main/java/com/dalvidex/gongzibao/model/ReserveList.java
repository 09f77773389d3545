/*
 * Holder for one reservation product row. The text fields match the other product models, while
 * createtime, onlinetime and remainTime are longs that callers can compare and subtract directly.
 * remainTime is stored as given; its special values are not checked here.
 */
package com.dalvidex.gongzibao.model;

/**
 * 预约产品列表项（ReserveList 接口）；时间为毫秒，remainTime 0=未开始 1=已结束 其余为上线时间
 */
public class ReserveList {

	private String id;
	private String title;
	private String rate;
	private String period;
	private String minquota;
	private String principal;
	private String grade;
	private String[] images;
	private long createtime;
	private long onlinetime;
	/**
	 * Defaults to 0 when never set, which reads as the not-started case.
	 */
	private long remainTime;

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

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPrincipal() {
		return principal;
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

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setOnlinetime(long onlinetime) {
		this.onlinetime = onlinetime;
	}

	public long getOnlinetime() {
		return onlinetime;
	}

	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}

	public long getRemainTime() {
		return remainTime;
	}
}
