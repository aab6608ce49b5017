/*
 * Holds one inspection as a plain data object of matching getters and setters with no checks or
 * conversions. Identifiers, type, contact, address, inspector, status and comments sit beside a
 * scheduled date kept in several independent forms. These are year, month and day parts, a day
 * string, a whole date string, a Date and a timestamp string. InspectionComparatorDate sorts
 * inspections by the timestamp string.
 */
package com.cytario.elpasoinspectionrequest;

import java.util.Date;

public class Inspection {
    /**
     * Every String field except ampm starts as an empty string, so its getter returns non-null
     * unless a setter was given null.
     */
    private String id = "", idManaged = "";
    private String customId = "";
    private String type = "";
    private String typeId = "";
    private String typeDisplay = "";
    private String name = "";
    private String recordId = "";
    private String recordIdDisplay = "";
    private String contactFirstName = "";
    private String contactPhoneNumber = "";
    private String scheduleDateYear = "";
    private String scheduleDateMonth = "";
    private String scheduleDateDay = "";
    private String scheduleDate = "";
    private String inspectordisplay = "";
    private String address = "";
    private String dateTimeStamp = "";
    /**
     * Not derived from dateTimeStamp or the schedule strings; no setter here keeps them in step.
     */
    private Date date;
    private String status = "";
    private String comments = "";
    /**
     * Null until setErrorReport is called.
     */
    private ErrorReport errorReport;
    /**
     * Starts at 0.
     */
    private int priority;
    /**
     * Unlike the other strings this starts as null.
     */
    private String ampm;

    public String getScheduleDateYear() {
        return scheduleDateYear;
    }

    public void setScheduleDateYear(String scheduleDateYear) {
        this.scheduleDateYear = scheduleDateYear;
    }

    /**
     * Declared among the methods but starts empty like the other string fields.
     */
    private String scheduleDateDayString = "";

    public String getScheduleDateDayString() {
        return scheduleDateDayString;
    }

    public void setScheduleDateDayString(String scheduleDateDayString) {
        this.scheduleDateDayString = scheduleDateDayString;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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

    /**
     * InspectionComparatorDate compares this string character by character, so it sorts by time
     * only if every stamp has the same fixed-width layout; "9" sorts after "10".
     */
    public String getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(String dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordIdDisplay() {
        return recordIdDisplay;
    }

    public void setRecordIdDisplay(String recordIdDisplay) {
        this.recordIdDisplay = recordIdDisplay;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getInspectordisplay() {
        return inspectordisplay;
    }

    public void setInspectordisplay(String inspectordisplay) {
        this.inspectordisplay = inspectordisplay;
    }

    public String getScheduleDateMonth() {
        return scheduleDateMonth;
    }

    public void setScheduleDateMonth(String scheduleDateMonth) {
        this.scheduleDateMonth = scheduleDateMonth;
    }

    public String getScheduleDateDay() {
        return scheduleDateDay;
    }

    public void setScheduleDateDay(String scheduleDateDay) {
        this.scheduleDateDay = scheduleDateDay;
    }

    /**
     * The whole schedule date is stored apart from its year, month and day parts, and setting one
     * leaves the others unchanged.
     */
    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public ErrorReport getErrorReport() {
        return errorReport;
    }

    public void setErrorReport(ErrorReport errorReport) {
        this.errorReport = errorReport;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }
}
