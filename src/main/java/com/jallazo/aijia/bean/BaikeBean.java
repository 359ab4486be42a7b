package com.jallazo.aijia.bean;

/**
 * One encyclopedia article of the list. Set once by the constructor; totalPage is the page count
 * the server reported with the page this article came in.
 */
public class BaikeBean {
	private String id;
	private String title;
	/**
	 * Held as the string given; nothing here turns it into a flag.
	 */
	private String isTop;
	private String url;
	private int totalPage;

	/**
	 * There are no setters, so these values last as long as the bean.
	 */
	public BaikeBean(String id, String title, String isTop, String url, int totalPage) {
		this.id = id;
		this.title = title;
		this.isTop = isTop;
		this.url = url;
		this.totalPage = totalPage;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIsTop() {
		return isTop;
	}

	public String getUrl() {
		return url;
	}

	public int getTotalPage() {
		return totalPage;
	}

}
