/*
 * Plain holder for a permit type's module, group, subgroup and inspection-groups strings, each
 * read and written through its own getter and setter.
 */
package com.cytario.elpasoinspectionrequest;

public class PermitType {

	private String permitTypeModule;
	private String permitTypeGroup;
	private String permitTypeSubGroup;
	private String permitTypeInspectionGroups;
	
	/**
	 * Every field starts as an empty string, so the getters return non-null values unless a setter
	 * is passed null.
	 */
	public PermitType()
	{
		permitTypeModule = "";
		permitTypeGroup = "";
		permitTypeSubGroup = "";
		permitTypeInspectionGroups = "";
	}

	public String getPermitTypeModule() {
		return permitTypeModule;
	}

	public void setPermitTypeModule(String permitTypeModule) {
		this.permitTypeModule = permitTypeModule;
	}

	public String getPermitTypeGroup() {
		return permitTypeGroup;
	}

	public void setPermitTypeGroup(String permitTypeGroup) {
		this.permitTypeGroup = permitTypeGroup;
	}

	public String getPermitTypeSubGroup() {
		return permitTypeSubGroup;
	}

	public void setPermitTypeSubGroup(String permitTypeSubGroup) {
		this.permitTypeSubGroup = permitTypeSubGroup;
	}

	public String getPermitTypeInspectionGroups() {
		return permitTypeInspectionGroups;
	}

	public void setPermitTypeInspectionGroups(String permitTypeInspectionGroups) {
		this.permitTypeInspectionGroups = permitTypeInspectionGroups;
	}
	
	
}
