/*
 * Serializable bean holding only a professional's license number; parsePermits fills one per entry
 * in a record's professionals list.
 */
package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;

/**
 * A licensed professional on a record.
 */
public class Professionals implements Serializable {

	private static final long serialVersionUID = 1L;
	private String licenseNumber = "";

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
}
