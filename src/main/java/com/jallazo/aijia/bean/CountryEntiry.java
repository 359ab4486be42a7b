package com.jallazo.aijia.bean;

/**
 * 区县; cityId is the id of the city it belongs to.
 */
public class CountryEntiry {
	private String id;
	private String name;
	/**
	 * The id of a CityEntity; SQLiteDataBaseManager stores it in the country table's city_id
	 * column.
	 */
	private String cityId;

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

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

}
