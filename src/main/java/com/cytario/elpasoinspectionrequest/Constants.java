/*
 * Shared constants: the server base address, the relative request paths, the login form values and
 * the integer ids that tag server tasks and screens. Every path is appended to URL, so URL must
 * end with "/".
 */
package com.cytario.elpasoinspectionrequest;

/**
 * Server addresses, login values, task and request ids shared by the screens. The agency server
 * is set with the system property "agency.url" and defaults to this machine.
 */
public class Constants {

	public static String URL = System.getProperty("agency.url", "http://localhost:8089/");

	public static final String URL_LOGIN_AGENCY = "oauth2/token";
	/**
	 * Paths ending in "?" expect query parameters appended directly after them.
	 */
	public static final String URL_LICENSE_NUMBER = "v3/search/records?";
	public static final String URL_LICENSE_NUMBER_V4 = "v4/search/records?";
	public static final String URL_BATCH = "v4/batch";
	public static final String URL_SEARCH_PROFESSIONAL = "v4/search/professionals?";
	public static final String URL_PROFESSIONAL_DETIAL = "v4/professionals?";
	public static final String URL_ADDRESS = "v4/records/";
	public static final String URL_INSPECTIONS_V4 = "v4/search/inspections";
	/**
	 * This path already carries "?expand=types", so any further parameter must be joined with "&".
	 */
	public static final String URL_SEARCH_INSPECTION_V4 = "v4/search/inspections?expand=types";
	public static final String URL_PARCEL = "v4/search/parcels";
	/**
	 * "_____" stands where an id belongs in the path.
	 */
	public static final String URL_CUSTOMFORM_SETTINGS = "v4/settings/records/types/_____/customForms";
	public static final String URL_CUSTOMTABLE_SETTINGS = "v4/settings/records/types/_____/customTables";
	public static final String URL_CREATE_RECORD_V4 = "v4/records";
	public static final String URL_UPDATE_RECORD_CUSTOM_FORMS_V4 = "v4/records/_____/customForms";
	public static final String URL_UPDATE_RECORD_CUSTOM_TABLES_V4 = "v4/records/_____/customTables";
	public static final String URL_PERMIT_FEE_V4 = "v4/records/_____/fees";
	/**
	 * Three placeholder forms are used here: "_____", "{0}", "{ID}" and "{value}"; each must be
	 * replaced by its own rule, so one replace routine does not fit all paths.
	 */
	public static final String URL_PERMIT_FEE_SETTINGS_V4 = "v4/settings/fees?schedule={0}";
	public static final String URL_CONDITIONS_RECORDS = "v4/records/_____/conditions";
	public static final String URL_CONDITIONS_PARCELS = "v4/parcels/_____/conditions";
	public static final String URL_GET_RECORDS_REF_PARCEL = "v4/records/{ID}/conditions";
	/**
	 * Built from URL when the class loads, so a later change to URL does not change this value.
	 */
	public static final String URL_GET_SECRETS = URL + "messaging/secrets/{value}";
	public static final String URL_CANCEL_SCHEDULE = "v4/inspections/";
	public static final String URL_SUBMIT_PERMIT_INSPECTION_V4 = "v4/inspections/";
	public static final String URL_PERMIT_TYPE_ID = "v4/settings/records/types/";
	public static final String URL_CATEGORY_V4 = "v4/records/_____/inspectionTypes";
	public static final String URL_AVAILABLE_DATES = "v4/inspections/availableDates?";
	public static final String URL_INSPECION_HISTORY = "v4/records/_____/inspections";
	public static final String URL_PAYMENT_HISTORY = "v4/records/_____/payments";

	/**
	 * These values make up the login form posted to URL_LOGIN_AGENCY, as
	 * AppTestSupport.agencyToken shows.
	 */
	public static final String ACCELA_AGENCY_APPID = "inspection-request-app";
	public static final String ACCELA_AGENCY_APPSECRET = "inspection-request-secret";
	public static final String ACCELA_AGENCY_NAME = "ELPASO";
	public static final String ACCELA_ENVIRONMENT = "PROD";
	public static final String ACCELA_GRANT_USERNAME = "mobileapp";
	public static final String ACCELA_GRANT_PASSWORD = "mobileapp-password";
	public static final String ACCELA_GRANT_TYPE = "password";
	/**
	 * Space-separated, so the scope must be URL-encoded in the form.
	 */
	public static final String ACCELA_SCOPE = "records inspections settings parcels professionals";

	public static final String strErrorParse = "The server answer could not be read. Please try again.";

	/**
	 * Task ids tell apart which server request an answer belongs to, so each value must stay
	 * distinct.
	 */
	public static final int TASK_LOGIN = 1;
	public static final int TASK_PERMIT_RECORD = 2;
	public static final int TASK_SEARCH_PROFESSIONAL = 3;
	public static final int TASK_ADDRESS_RECORDID = 4;
	public static final int TASK_INSPECTION = 5;
	public static final int TASK_INSPECTION_DOWNLOADED = 6;
	public static final int TASK_PERMIT_CONDITIONS = 7;
	public static final int TASK_ERROR_VALIDATE = 8;
	public static final int TASK_LOGIN_CANCEL_INSP = 9;
	public static final int TASK_LOGIN_GROUP_CODE = 10;
	public static final int TASK_PARCEL = 11;
	public static final int TASK_PERMIT_CUSTOMFORM = 12;
	public static final int TASK_PERMIT_CUSTOMTABLE = 13;
	public static final int TASK_CREATE_PERMIT = 14;
	public static final int TASK_UPDATE_RECORD_CUSTOM_FORMS_V4 = 15;
	public static final int TASK_UPDATE_RECORD_CUSTOM_TABLES_V4 = 16;
	public static final int TASK_GET_RECORD_FEE = 17;
	public static final int TASK_PROFESSIONAL_DETAIL = 18;
	public static final int TASK_UNIVERSAL_MESSAGING = 19;

	/**
	 * Screen ids start at 101, a range apart from the task ids, so the two sets never collide.
	 */
	public static final int ACTIVITY_SEARCH = 101;
	public static final int ACTIVITY_LOGIN = 102;
	public static final int ACTIVITY_VALIDATE = 103;
	public static final int ACTIVITY_CATEGORY = 104;
	public static final int ACTIVITY_INSPECTION_HISTORY = 105;
	public static final int ACTIVITY_SELECT_DATE = 106;
	public static final int ACTIVITY_SUBMIT_PERMIT_INSPECTION = 107;
	public static final int ACTIVITY_CUSTOM_FORMS = 108;
	public static final int ACTIVITY_CUSTOM_TABLE = 109;
	public static final int ACTIVITY_PERMIT_CUSTOM_TABLE = 110;
	public static final int ACTIVITY_OPTION_SELECTION_LIST = 111;
	public static final int ACTIVITY_PERMIT_CUSTOM_TABLEOPTION_SELECTION_LIST = 112;
}
