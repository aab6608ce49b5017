/*
 * Plain holder for a work-location address, kept as separate street, city, state and zip parts
 * plus one whole-address string, each with its own getter and setter. It implements Serializable,
 * so it can be written and read with Java object streams.
 */
package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;

/**
 * Address of a requested permit's work location; every part starts as "".
 */
public class Address implements Serializable {

	/**
	 * The version id that deserialization checks; changing it makes objects written under the old
	 * id fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	private String streetNumber = "";
	private String streetName = "";
	private String streetType = "";
	private String direction = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	/**
	 * The whole address is its own field: nothing here builds it from the parts, so setting the
	 * parts leaves it unchanged.
	 */
	private String comleteAddress = "";

	public String getStreetNumber() {
		return streetNumber;
	}

	/**
	 * Setters store whatever they get, null included, so the "" start value holds only until a
	 * setter runs.
	 */
	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetType() {
		return streetType;
	}

	public void setStreetType(String streetType) {
		this.streetType = streetType;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getComleteAddress() {
		return comleteAddress;
	}

	public void setComleteAddress(String comleteAddress) {
		this.comleteAddress = comleteAddress;
	}
}
