package com.cytario.elpasoinspectionrequest;

/**
 * A custom table of a permit type, or one of its rows with the user's answers as a JSON string;
 * a row can be selected.
 */
public class CustomTable extends CustomForm {

	private static final long serialVersionUID = 1L;
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
