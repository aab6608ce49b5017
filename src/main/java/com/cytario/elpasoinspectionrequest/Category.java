/*
 * Bean for one selectable entry: an id, the name shown, a schedule text and whether the user has
 * picked it. ComparatorCategory sorts these by display name.
 */
package com.cytario.elpasoinspectionrequest;

/**
 * An inspection type or a permit type offered for selection.
 */
public class Category {

	private String id = "";
	private String displayName = "";
	private String schedule = "";
	/**
	 * Starts false; it records the user's pick in a list. Unlike most beans here, this class is
	 * not Serializable.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
