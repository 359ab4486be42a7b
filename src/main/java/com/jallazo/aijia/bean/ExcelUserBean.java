/*
 * Carries one record of int values, from index and verId through date and time parts to four
 * impedance readings, with one getter and setter pair per field. No method checks or converts
 * anything: each setter stores its argument as given, and each getter returns it, or 0 until it is
 * set.
 */
package com.jallazo.aijia.bean;

public class ExcelUserBean {
	private int index;
	private int verId;
	private int typeId;
	
	/**
	 * Date and time are kept as separate ints with no range check, so a month of 13 or an hour of
	 * 25 is stored unchanged.
	 */
	private int year; 
	private int month; 
	private int day;
	private int hour; 
	private int rest_Time; 
	private int temperature;
	/**
	 * This field starts with a capital letter, unlike the others, but its accessors are still
	 * getPrescription and setPrescription.
	 */
	private int Prescription; 
	private int dosage;
	private int impedance_1; 
	private int impedance_2;
	private int impedance_3; 
	private int impedance_4;
	
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getVerId() {
		return verId;
	}
	public void setVerId(int verId) {
		this.verId = verId;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getRest_Time() {
		return rest_Time;
	}
	public void setRest_Time(int rest_Time) {
		this.rest_Time = rest_Time;
	}
	public int getTemperature() {
		return temperature;
	}
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}
	public int getPrescription() {
		return Prescription;
	}
	public void setPrescription(int prescription) {
		// The parameter differs from the field only in case, so this assignment reaches the field
		// without this.
		Prescription = prescription;
	}
	public int getDosage() {
		return dosage;
	}
	public void setDosage(int dosage) {
		this.dosage = dosage;
	}
	public int getImpedance_1() {
		return impedance_1;
	}
	public void setImpedance_1(int impedance_1) {
		this.impedance_1 = impedance_1;
	}
	public int getImpedance_2() {
		return impedance_2;
	}
	public void setImpedance_2(int impedance_2) {
		this.impedance_2 = impedance_2;
	}
	public int getImpedance_3() {
		return impedance_3;
	}
	public void setImpedance_3(int impedance_3) {
		this.impedance_3 = impedance_3;
	}
	public int getImpedance_4() {
		return impedance_4;
	}
	public void setImpedance_4(int impedance_4) {
		this.impedance_4 = impedance_4;
	}
	 

}
