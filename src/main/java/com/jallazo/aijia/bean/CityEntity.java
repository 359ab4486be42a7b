package com.jallazo.aijia.bean;

/**
 * 城市; provinceId is the id of the province it belongs to.
 */
public class CityEntity {
	private String id;
	private String name;
	/**
	 * The id of a ProvinceEntity; SQLiteDataBaseManager stores it in the city table's province_id
	 * column.
	 */
	private String provinceId;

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

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

}
