/*
 * Bean for one fee item of a record: amount, code, version, quantity, display order, title and
 * unit, all kept as text. It is Serializable.
 */
package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;

/**
 * A fee item of a record; texts start as "".
 */
public class PermitFee implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Amount and quantity are strings, so any arithmetic needs parsing first.
	 */
	private String amount = "";
	private String code = "";
	/**
	 * The fee version is kept beside the code; both together name the fee item.
	 */
	private String version = "";
	private String quantity = "";
	/**
	 * Display order is text too, so sorting on it compares strings: "10" comes before "9".
	 */
	private String displayOrder = "";
	private String title = "";
	private String unit = "";

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
