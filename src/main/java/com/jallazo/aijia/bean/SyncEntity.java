/*
 * Holds company contact details as plain strings. The company, address, mobile, email and url have
 * both getters and setters, so they can be read back after a set.
 */
package com.jallazo.aijia.bean;

/**
 * 公司联系信息 from the sync request. linkman and content are stored but nothing reads them.
 */
public class SyncEntity {
	private String company;
	private String address;
	private String linkman;
	private String mobile;
	private String email;
	private String url;
	/**
	 * Has only a setter, like linkman; a value set here cannot be read back through this class.
	 */
	private String content;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
