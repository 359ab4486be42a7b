package com.jallazo.aijia.bean;

/**
 * 登录用户: the id and token sign the requests that need a logged-in user.
 */
public class UserInfo {
	private String id;
	private String name;
	/**
	 * SQLiteDataBaseManager stores this with the id and name as the user table's single row.
	 */
	private String token;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
