/*
 * Bean for one selectable inspection date: the text shown, the server's form of the date and
 * whether the user picked it.
 */
package com.cytario.elpasoinspectionrequest;

/**
 * An available inspection date: the text shown and the server's date.
 */
public class SelectDate {

	private String date = "";
	/**
	 * The form sent back to the server, which may differ from the shown text.
	 */
	private String dateServer = "";
	private boolean selected;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateServer() {
		return dateServer;
	}

	public void setDateServer(String dateServer) {
		this.dateServer = dateServer;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
