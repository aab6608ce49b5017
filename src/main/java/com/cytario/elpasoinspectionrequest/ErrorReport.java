package com.cytario.elpasoinspectionrequest;

/**
 * Outcome flags of one server call, read by the screen that started it.
 */
public class ErrorReport {
	public boolean internetWorking = true;
	public boolean timeout = false;
	public boolean parsingError = false;
	public boolean tokenExpired = false;
	public boolean unAuthorized = false;
	public boolean recordsFound = false;
	public boolean downloading = false;
	public boolean postedSuccessfully = false;
	public int fetchedCounter = 0;
}
