/*
 * Bean for one custom form of a permit type: its id, title text, display order and fields, plus
 * the user's answers kept as one JSON string. It is Serializable. CustomTable extends it to add a
 * selected flag.
 */
package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The custom form settings of a permit type and the user's answers as a JSON string.
 */
public class CustomForm implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = "";
	private String text = "";
	/**
	 * Has no getter here, so the order can be set but not read back through this class.
	 */
	private int displayOrder;
	/**
	 * The getter returns this list itself, so callers that add to it change the form's list. The
	 * setter replaces the reference.
	 */
	private ArrayList<Field> arrayListFields = new ArrayList<Field>();
	/**
	 * Stays "" until the user's answers are stored.
	 */
	private String userSelectedJSONString = "";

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

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public ArrayList<Field> getArrayListFields() {
		return arrayListFields;
	}

	public void setArrayListFields(ArrayList<Field> arrayListFields) {
		this.arrayListFields = arrayListFields;
	}

	public String getUserSelectedJSONString() {
		return userSelectedJSONString;
	}

	public void setUserSelectedJSONString(String userSelectedJSONString) {
		this.userSelectedJSONString = userSelectedJSONString;
	}
}
