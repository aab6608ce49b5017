/*
 * Holds one permit's details as a Serializable bean. String fields start as empty strings, the
 * condition lists and reference ids start as null, and the fee and professional lists start empty.
 * Setters store the reference they are given and list getters return the stored list, so callers
 * share it. holdConditionExists scans the permit's own conditions and then its parcel conditions
 * through checkConditions and reports whether any is an active hold; address conditions are not
 * consulted.
 */
package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;
import java.util.ArrayList;

public class Permit implements Serializable {

	/**
	 * Fixes the serialized form's version; changing it makes previously written permits fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String serviceProviderCode = "";
	private String id = "";
	private String idManaged = "";
	private String customId = "";
	private String name = "";
	private String type = "";
	private String typeId = "";
	private String typeDisplay = "";
	private String typeSchedule = "";
	private String openedDate = "";
	private String address = "";
	private String status = "";
	private String dateTimeStamp = "";
	/**
	 * Starts true, and conditionsReceived starts false, until their setters change them.
	 */
	private boolean downloading = true;
	private boolean conditionsReceived = false;

	private String parcelNumber = "";
	/**
	 * Non-transient object fields like this one are written along with the permit, so their types
	 * must be Serializable or writing throws NotSerializableException.
	 */
	private Address permitAddress = new Address();
	private String nameOfProject = "";
	private String detailInformation = "";
	private String jobValue$ = "";

	private String balance = "";
	private String totalPay = "";
	private String totalFee = "";

	/**
	 * Package-visible and null until a setter or code in this package assigns them.
	 */
	CustomForm customFormSettings = null;
	CustomTable customTableSettings = null;
	ArrayList<CustomTable> arraylistOfCustomTable = null;
	private String parcelJSON = "";
	private String ownerAddress = "";
	private String ownerFullName = "";
	private String ownerEmail = "";
	private String ownerMailAddress = "";
	private String contractorType = "";
	private String schedule = "";
	private ArrayList<PermitFee> permitFeeList = new ArrayList<PermitFee>();
	private ArrayList<Professionals> professionalsArrayList = new ArrayList<>();
	// conditions
	private ArrayList<Condition> arrayListConditions;
	/**
	 * Stored and returned, but not read by holdConditionExists.
	 */
	private ArrayList<Condition> addressConditions;
	private ArrayList<Condition> parcelConditions;
	private String parcelId;
	private String addressRefId;

	/**
	 * Separate from the single customId field; it grows in call order and keeps duplicates until
	 * clearCustomIds empties it.
	 */
	private ArrayList<String> customIds = new ArrayList<String>();

	public void addCustomIds(String customId)
	{
		customIds.add(customId);
	}

	public void clearCustomIds()
	{
		customIds.clear();
	}

	public String getParcelJSON()
	{
		return parcelJSON;
	}


	public void setParcelJSON(String parcelJSON)
	{
		this.parcelJSON = parcelJSON;
	}

	public String getContractorType() {
		return contractorType;
	}


	public void setContractorType(String contractorType) {
		this.contractorType = contractorType;
	}

	public CustomForm getCustomFormSettings() {
		return customFormSettings;
	}


	public void setCustomFormSettings(CustomForm customForm) {
		this.customFormSettings = customForm;
	}
	public CustomTable getCustomTableSettings() {
		return customTableSettings;
	}

	public void setCustomTableSettings(CustomTable customTable) {
		this.customTableSettings = customTable;
	}

	public ArrayList<CustomTable> getArraylistOfCustomTable() {
		return arraylistOfCustomTable;
	}

	public void setArraylistOfCustomTable(ArrayList<CustomTable> arraylistOfCustomTable) {
		this.arraylistOfCustomTable = arraylistOfCustomTable;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getTotalPay() {
		return totalPay;
	}

	public void setTotalPay(String totalPay) {
		this.totalPay = totalPay;
	}


	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getServiceProviderCode() {
		return serviceProviderCode;
	}

	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeDisplay() {
		return typeDisplay;
	}

	public void setTypeDisplay(String typeDisplay) {
		this.typeDisplay = typeDisplay;
	}

	public String getOpenedDate() {
		return openedDate;
	}

	public void setOpenedDate(String openedDate) {
		this.openedDate = openedDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIdManaged() {
		return idManaged;
	}

	public void setIdManaged(String idManaged) {
		this.idManaged = idManaged;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDateTimeStamp() {
		return dateTimeStamp;
	}

	public void setDateTimeStamp(String dateTimeStamp) {
		this.dateTimeStamp = dateTimeStamp;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getOwnerMailAddress() {
		return ownerMailAddress;
	}

	public void setOwnerMailAddress(String ownerMailAddress) {
		this.ownerMailAddress = ownerMailAddress;
	}


	public String getOwnerAddress() {
		return ownerAddress;
	}

	public void setOwnerAddress(String ownerAddress) {
		this.ownerAddress = ownerAddress;
	}

	public String getOwnerFullName() {
		return ownerFullName;
	}

	public void setOwnerFullName(String ownerFullName) {
		this.ownerFullName = ownerFullName;
	}

	public String getOwnerEmail() {
		return ownerEmail;
	}

	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;
	}


	public String getParcelNumber() {
		return parcelNumber;
	}

	public void setParcelNumber(String parcelNumber) {
		this.parcelNumber = parcelNumber;
	}

	/**
	 * Starts as a fresh Address, so this returns a non-null value unless setPermitAddress was
	 * passed null.
	 */
	public Address getPermitAddress() {
		return permitAddress;
	}

	public void setPermitAddress(Address permitAddress) {
		this.permitAddress = permitAddress;
	}

	public String getNameOfProject() {
		return nameOfProject;
	}

	public void setNameOfProject(String nameOfProject) {
		this.nameOfProject = nameOfProject;
	}

	public String getDetailInformation() {
		return detailInformation;
	}

	public void setDetailInformation(String detailInformation) {
		this.detailInformation = detailInformation;
	}

	public String getJobValue$() {
		return jobValue$;
	}

	public void setJobValue$(String jobValue$) {
		this.jobValue$ = jobValue$;
	}

	/**
	 * Returns the stored list, not a copy, so changes made by the caller alter this permit's fees.
	 */
	public ArrayList<PermitFee> getPermitFeeList() {
		return permitFeeList;
	}

	public void setPermitFeeList(ArrayList<PermitFee> permitFeeList) {
		this.permitFeeList = permitFeeList;
	}

	public String getTypeSchedule() {
		return typeSchedule;
	}

	public void setTypeSchedule(String typeSchedule) {
		this.typeSchedule = typeSchedule;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public ArrayList<Condition> getArrayListConditions()
	{
		return arrayListConditions;
	}

	/**
	 * Package-private, like the other condition setters, so only classes in this package can
	 * attach conditions.
	 */
	void setArrayListConditions(ArrayList<Condition> arrayListConditions)
	{
		this.arrayListConditions = arrayListConditions;
	}

	public ArrayList<Condition> getAddressConditions()
	{
		return addressConditions;
	}

	void setAddressConditions(ArrayList<Condition> addressConditions)
	{
		this.addressConditions = addressConditions;
	}

	public ArrayList<Condition> getParcelConditions()
	{
		return parcelConditions;
	}

	void setParcelConditions(ArrayList<Condition> parcelConditions)
	{
		this.parcelConditions = parcelConditions;
	}

	public boolean isConditionsReceived()
	{
		return conditionsReceived;
	}

	void setConditionsReceived(boolean conditionsReceived)
	{
		this.conditionsReceived = conditionsReceived;
	}

	/**
	 * This getter and getAddressRefId are package-private and return null until set, unlike the
	 * string fields that default to empty.
	 */
	String getParcelId()
	{
		return parcelId;
	}

	void setParcelId(String parcelId)
	{
		this.parcelId = parcelId;
	}

	String getAddressRefId()
	{
		return addressRefId;
	}

	void setAddressRefId(String addressRefId)
	{
		this.addressRefId = addressRefId;
	}

	/**
	 * Returns true at the first condition that checkConditions flags, checking arrayListConditions
	 * before parcelConditions. The loop guard skips a null list. The result is false when both
	 * lists are null, empty or hold no match. Example: permit conditions [active/notice,
	 * active/hold] return true at index 1 without looking at the parcel list.
	 */
	boolean holdConditionExists()
	{
		boolean exists = false;

		if (arrayListConditions != null || parcelConditions != null)
		{
			Condition curr;

			for (int i = 0; arrayListConditions != null && i < arrayListConditions.size(); i++)
			{
				curr = arrayListConditions.get(i);
				if (checkConditions(curr) == true)
				{
					return true;
				}
			}

			for (int i = 0; parcelConditions != null && i < parcelConditions.size(); i++)
			{
				curr = parcelConditions.get(i);
				if (checkConditions(curr) == true)
				{
					return true;
				}
			}
		}

		return exists;
	}

	/**
	 * Flags a condition only when its status is "active" and its severity is "hold", both compared
	 * ignoring case, so "ACTIVE"/"Hold" counts while "inactive"/"hold" does not. Both texts must
	 * be non-null, since equalsIgnoreCase is called on them.
	 */
	private boolean checkConditions(Condition currCondition)
	{
		boolean hold = false;

		String status = currCondition.getActiveStatusText();
		String severity = currCondition.getSeverityText();

		// Severity is tested only after the status matches; any other status returns false
		// whatever the severity.
		if (status.equalsIgnoreCase("active") == true)
		{
			if (severity.equalsIgnoreCase("hold") == true)
			{
				hold = true;
			}
		}

		return hold;
	}

	public ArrayList<Professionals> getProfessionalsArrayList() {
		return professionalsArrayList;
	}

	/**
	 * Replaces the list reference, so the permit then shares the caller's list.
	 */
	public void setProfessionalsArrayList(ArrayList<Professionals> professionalsArrayList) {
		this.professionalsArrayList = professionalsArrayList;
	}

	/**
	 * Static accessor for the serialization version constant; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
