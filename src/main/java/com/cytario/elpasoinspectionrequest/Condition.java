/*
 * Bean for one condition from the server. Each attribute (status, severity, active status, type,
 * group) is kept as a display text and a value in separate fields. It is Serializable so it can be
 * written with object streams. Only the severity and active-status texts have getters here.
 */
package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;

/**
 * A condition on a record or a parcel; a hold blocks scheduling. Texts start as "".
 */
public class Condition implements Serializable {

	/**
	 * The version id that deserialization checks; changing it stops objects written earlier from
	 * reading back.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String name = "";
	private String shortComments = "";
	/**
	 * The text and the value of a pair are set independently; nothing here keeps them in step.
	 */
	private String statusText = "";
	private String statusValue = "";
	private String severityText = "";
	private String severityValue = "";
	private String activeStatusText = "";
	private String activeStatusValue = "";
	private String typeText = "";
	private String typeValue = "";
	private String groupText = "";
	private String groupValue = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortComments(String shortComments) {
		this.shortComments = shortComments;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}

	/**
	 * Returns the display text, not the severity value.
	 */
	public String getSeverityText() {
		return severityText;
	}

	public void setSeverityText(String severityText) {
		this.severityText = severityText;
	}

	public void setSeverityValue(String severityValue) {
		this.severityValue = severityValue;
	}

	/**
	 * Returns the display text of the active status; its value is kept separately.
	 */
	public String getActiveStatusText() {
		return activeStatusText;
	}

	public void setActiveStatusText(String activeStatusText) {
		this.activeStatusText = activeStatusText;
	}

	public void setActiveStatusValue(String activeStatusValue) {
		this.activeStatusValue = activeStatusValue;
	}

	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	public void setGroupText(String groupText) {
		this.groupText = groupText;
	}

	public void setGroupValue(String groupValue) {
		this.groupValue = groupValue;
	}
}
