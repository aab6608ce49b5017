/*
 * Bean for one field of a custom form or table: its id, label, type, length limit, order, whether
 * it is required or read-only, its choice options and a selected flag. It is Serializable.
 */
package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field of a custom form or table.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = "";
	private String text = "";
	/**
	 * Kept as a string, not a boolean, so callers compare the text.
	 */
	private String readOnly = "";
	private String fieldType = "";
	/**
	 * 0 until set.
	 */
	private int maxLength;
	/**
	 * A string like readOnly; callers test its text to decide whether an answer is needed.
	 */
	private String isRequired = "";
	private int displayOrder;
	/**
	 * The option texts for a choice field. The getter returns this list itself, so additions
	 * change the field.
	 */
	private ArrayList<String> arrayListOptions = new ArrayList<String>();
	/**
	 * Marks the field or option the user picked; starts false.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public ArrayList<String> getArrayListOptions() {
		return arrayListOptions;
	}

	public void setArrayListOptions(ArrayList<String> arrayListOptions) {
		this.arrayListOptions = arrayListOptions;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
