package com.jallazo.aijia.bean;

/**
 * A BLE device found by the scan: its advertised name and MAC address.
 */
public class DeviceBean {
	private String name;
	/**
	 * BleService.connect passes this to getRemoteDevice; a null address makes connect return
	 * false.
	 */
	private String address;

	public DeviceBean(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

}
