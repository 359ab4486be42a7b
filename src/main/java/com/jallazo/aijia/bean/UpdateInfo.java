/*
 * Holds version details as plain strings: the current version, a minimum compatible version, a
 * description and a download url. Nothing here parses or compares them, and each field is null
 * until its setter runs.
 */
package com.jallazo.aijia.bean;

/**
 * 软件版本信息
 * 
 */
public class UpdateInfo {

	private String version;// 版本号
	private String version_min;// 最低兼容版本号
	private String version_info;// 版本描述
	private String url;// 下载地址

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion_min() {
		return version_min;
	}

	public void setVersion_min(String version_min) {
		this.version_min = version_min;
	}

	public String getVersion_info() {
		return version_info;
	}

	public void setVersion_info(String version_info) {
		this.version_info = version_info;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
