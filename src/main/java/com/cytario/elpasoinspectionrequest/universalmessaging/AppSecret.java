/*
 * Holds one message's title, body, start and end date strings, a numeric version value, two
 * blocking flags and a platform string, read and written through getters and setters. Dates stay
 * as raw strings; hasValidDate only tests that a given string is non-null and non-empty, without
 * parsing it.
 */
package com.cytario.elpasoinspectionrequest.universalmessaging;

public class AppSecret {
    public String startDate;
    public String endDate;
    public String title;
    public String message;
    double versionCheck;
    boolean blockingCall;
    boolean blockingCallVersionCheck;
    String platform;

    /**
     * Leaves blockingCallVersionCheck false and platform null, since neither is a parameter.
     */
    public AppSecret(String title, String message, String startDate, String endDate, double versionCheck, boolean blockingCall){
        this.title = title;
        this.message = message;
        this.startDate = startDate;
        this.endDate = endDate;
        this.versionCheck = versionCheck;
        this.blockingCall = blockingCall;

    }

    /**
     * Title and message become empty strings and versionCheck becomes 0, but startDate, endDate
     * and platform stay null, so callers reading dates should pass them through hasValidDate
     * first.
     */
    public AppSecret(){

       versionCheck = 0;
       title = "";
       message = "";
       blockingCall = false;
       blockingCallVersionCheck = false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public double getVersionCheck() {
        return versionCheck;
    }

    public void setVersionCheck(double versionCheck) {
        this.versionCheck = versionCheck;
    }

    public boolean isBlockingCall() {
        return blockingCall;
    }

    public void setBlockingCall(boolean blockingCall) {
        this.blockingCall = blockingCall;
    }

    public boolean isBlockingCallVersionCheck() {
        return blockingCallVersionCheck;
    }

    public void setBlockingCallVersionCheck(boolean blockingCallVersionCheck) {
        this.blockingCallVersionCheck = blockingCallVersionCheck;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Tests its argument, not this object's fields: null and "" give false, while "abc" gives
     * true.
     */
    public boolean hasValidDate(String date) {
        return date != null && !date.isEmpty();
    }
}
