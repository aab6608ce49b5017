/*
 * Wraps the agency's REST service for an Android app. It logs in to get an access token, searches
 * permit records, checks a license against its policy number, and loads addresses, scheduled
 * inspections, parcel owners, custom forms and tables, fees and conditions. It also creates and
 * updates records and fetches app messaging settings. Most calls use one static AsyncHttpClient
 * whose default headers, including the Authorization token, are set by the constructor and by a
 * successful login, so an instance must be built before any request. Results go into shared static
 * state such as FragmentPermit.permitManager, FragmentInspection.inspectionManagerDisplay,
 * Common.PAGE_OFFSET and Common.userDetail, or into the Permit passed in, and each call signals
 * completion through a Task or ITask callback with a task id; the custom table and fee loaders
 * instead run HttpURLConnection requests on a background thread and report back through a Handler.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.cytario.elpasoinspectionrequest.universalmessaging.AppSecret;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccelaApis {
    /**
     * Shared by every instance and by the static loadScheduleConditionOverRecord. Each constructor
     * call replaces it with a new client, so headers set on an earlier client are kept only if the
     * constructor adds them again.
     */
    static AsyncHttpClient client;
    /**
     * Passed as the body type on every JSON POST and PUT below, while the client's default
     * Content-Type header stays form-encoded for the login form post.
     */
    static String contentType = "application/json";
    /**
     * Holds the latest licenseExpirationDate seen while verifyAuthorizationCode scans several
     * matches. It is cleared to the empty string at the start of each scan, and that empty value
     * marks the first entry as the initial pick.
     */
    String lastExpirationDate = "";
    /**
     * Policy number of the entry currently picked by that scan; at the end it is compared,
     * ignoring case, with the code the user entered.
     */
    String workerCompensationPolicyNumber = "";
    /**
     * License number of the entry currently picked by that scan, compared at the end with the
     * license number that was searched for.
     */
    String licence = "";

    /**
     * Sets the headers that every request from the shared client carries: form-encoded content
     * type, JSON Accept and the agency app id. The Authorization token is added here only when
     * Common.userDetail is already set; otherwise a successful loadAgencyLogin adds it first.
     */
    public AccelaApis() {
        client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Accept", "application/json");
        client.addHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
        if (Common.userDetail != null)
            client.addHeader("Authorization", Common.userDetail.token);
    }

    /**
     * Builds the form fields of the password grant from the agency constants: client id and
     * secret, agency name, environment, user name, password, grant type and scope. A new
     * RequestParams is returned on each call, so each login request gets its own object.
     */
    private static RequestParams getLoginParams() {
        RequestParams data = new RequestParams();
        data.put("client_id", Constants.ACCELA_AGENCY_APPID);
        data.put("client_secret", Constants.ACCELA_AGENCY_APPSECRET);
        data.put("agency_name", Constants.ACCELA_AGENCY_NAME);
        data.put("environment", Constants.ACCELA_ENVIRONMENT);
        data.put("username", Constants.ACCELA_GRANT_USERNAME);
        data.put("password", Constants.ACCELA_GRANT_PASSWORD);
        data.put("grant_type", Constants.ACCELA_GRANT_TYPE);
        data.put("scope", Constants.ACCELA_SCOPE);
        return data;
    }

    // Agency login API. On success the returned access_token is stored and used
    // to authenticate the later calls of this app.
    public void loadAgencyLogin(Activity activity, final Task task, final int taskID) {
        // Local to this call; the response handlers below only set flags on it.
        final ErrorReport errorReport = new ErrorReport();
        // Without a connection no request is sent and task.onTaskComplete is never called for this
        // taskID.
        if (Common.isInternetConnectionAvailable(activity)) {
            String url = Constants.URL + Constants.URL_LOGIN_AGENCY;
            // Posts the grant as form data. Both the success and the failure handler end by
            // calling task.onTaskComplete with the same taskID.
            client.post(url, getLoginParams(), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    // A response without access_token leaves Common.userDetail and its stored copy
                    // unchanged but still completes the task.
                    if (result.has("access_token")) {
                        String token = null;
                        try {
                            token = result.getString("access_token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If the token could not be read, the user detail is set to null, and the
                        // constructor checks for null before adding an Authorization header.
                        if (token == null) {
                            Common.userDetail = null;
                        } else {
                            Common.userDetail = new UserDetails();
                            Common.userDetail.setToken(token);
                            // Sets the header on the shared client, so later requests through it
                            // carry the new token without building a new instance.
                            client.addHeader("Authorization", Common.userDetail.token);
                        }
                        // Persists the new state, whether a new token or null, before the task is
                        // notified.
                        Common.serializeUserDetails();
                    }
                    task.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Completion uses the same taskID as on success, so the id alone does not show
                    // which outcome occurred.
                    task.onTaskComplete(taskID);
                }
            });
        } else {
            errorReport.internetWorking = false;
        }
    }

    //Permit records Api
    //endPoint for permit records
    void loadPermitRecordsV4(Activity activity, final Task task, final int taskID, String licenseNumber, String streetNumber, String streetName, String module) {
        // Local to this call; the handlers below only set flags on it.
        final ErrorReport errorReport = new ErrorReport();
        // Offline calls send nothing and never call the task back.
        if (Common.isInternetConnectionAvailable(activity)) {
            // Single-search URL. The page starts at Common.PAGE_OFFSET and asks for 10 records
            // with the related data expanded; onSuccess advances PAGE_OFFSET, so repeated calls
            // move forward page by page.
            String url = Constants.URL + Constants.URL_LICENSE_NUMBER_V4 + "offset=" + Common.PAGE_OFFSET + "&limit=10&expand=addresses,professionals,customForms,contacts,owners,parcels,customTables,conditions,conditionOfApprovals,assets";
            // An address search posts to the batch endpoint instead, because it splits into three
            // searches, one for each status.
            if (Common.permitType == Common.PERMIT_TYPE.ADDRESS) {
                url = Constants.URL + Constants.URL_BATCH;
            }
            // Empty body kept when permitType matches none of the three branches below.
            StringEntity entity = null;

            try {
                entity = new StringEntity("");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                // JSONObject.quote escapes the user input and wraps it in quotes, so values that
                // contain quotes or backslashes still produce valid JSON.
                String postObject = "{\"module\": " + JSONObject.quote(module) + ", \"professional\":{\"licenseNumber\": " + JSONObject.quote(licenseNumber) + "}}";
                entity = new StringEntity(postObject, "UTF-8");
            } else if (Common.permitType == Common.PERMIT_TYPE.ADDRESS) {

                String postObject = "";
                // Which address keys appear depends on which inputs are non-empty, and
                // STATUS_VALUE is a placeholder replaced for each sub-request. When both inputs
                // are empty, postObject stays empty and parsing it throws, so no sub-request is
                // added and an empty array is posted.
                if (streetName.length() > 0 && streetNumber.length() > 0) {
                    postObject = "{\"module\" : " + JSONObject.quote(module) + ", \"status\": { \"value\": \"STATUS_VALUE\"}, \"address\": {\"houseNumberStart\": " + JSONObject.quote(streetNumber) + ", \"streetName\" : " + JSONObject.quote(streetName) + "  }}";
                } else if (streetNumber.length() > 0) {
                    postObject = "{\"module\" : " + JSONObject.quote(module) + ", \"status\": { \"value\": \"STATUS_VALUE\"}, \"address\": {\"houseNumberStart\": " + JSONObject.quote(streetNumber) + "}}";
                } else if (streetName.length() > 0) {
                    postObject = "{\"module\" : " + JSONObject.quote(module) + ", \"status\": { \"value\": \"STATUS_VALUE\"}, \"address\": {\"streetName\": " + JSONObject.quote(streetName) + "}}";
                }

                // Each sub-request pages with limit 5 from the same PAGE_OFFSET. Example: at
                // offset 0 the three status searches each return up to 5 permits, up to 15 in
                // total.
                String relativeUrl = Constants.URL_LICENSE_NUMBER_V4 + "offset=" + Common.PAGE_OFFSET + "&limit=5&expand=addresses,professionals,customForms,contacts,owners,parcels,customTables,conditions,conditionOfApprovals,assets";
                // Only spaces are percent-encoded in the batch URL.
                url = url.replaceAll(" ", "%20");
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject = new JSONObject();
                try {
                    // The three POST sub-requests share the relative URL and differ only in the
                    // status value: Inspection, Issued and Issued TCO.
                    jsonObject.put("method", "POST");
                    jsonObject.put("relativeUrl", relativeUrl);
                    // replace returns a new string, so the template stays unchanged for the next
                    // two bodies.
                    jsonObject.put("body", new JSONObject(postObject.replace("STATUS_VALUE", "Inspection")));
                    jsonArray.put(jsonObject);

                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("method", "POST");
                    jsonObject2.put("relativeUrl", relativeUrl);
                    jsonObject2.put("body", new JSONObject(postObject.replace("STATUS_VALUE", "Issued")));
                    jsonArray.put(jsonObject2);

                    JSONObject jsonObject3 = new JSONObject();
                    jsonObject3.put("method", "POST");
                    jsonObject3.put("relativeUrl", relativeUrl);
                    jsonObject3.put("body", new JSONObject(postObject.replace("STATUS_VALUE", "Issued TCO")));
                    jsonArray.put(jsonObject3);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The batch body is the JSON array of sub-requests, encoded as UTF-8.
                entity = new StringEntity(jsonArray.toString(), "UTF-8");

            } else if (Common.permitType == Common.PERMIT_TYPE.PERMIT_NUMBER) {
                // A permit-number search uses the licenseNumber argument as the record's customId.
                String postObject = "{\"module\": " + JSONObject.quote(module) + ", \"customId\": " + JSONObject.quote(licenseNumber) + "}";
                entity = new StringEntity(postObject, "UTF-8");
            }

            // Posts the selected body with the JSON content type. Both handlers end by calling
            // task.onTaskComplete(taskID).
            client.post(activity, url, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    int pageSize = 0;
                    PermitManager permitManager = new PermitManager();
                    try {
                        // result is read before the page check. A response without it throws into
                        // the catch below, which leaves pageSize at 0 and an empty manager, yet
                        // the shared list is still updated and the task completed.
                        JSONArray jsonArray = result.getJSONArray("result");
                        // A top-level page object marks a plain search response: hasMore comes
                        // straight from page.hasmore, and pageSize is the number of permits
                        // returned.
                        if (result.has("page")) {
                            FragmentPermit.hasMore = false;
                            FragmentPermit.hasMore = result.getJSONObject("page").getBoolean("hasmore");
                            pageSize = jsonArray.length();
                            if (jsonArray.length() > 0) {
                                permitManager = Common.parsePermits(jsonArray);
                            }
                        } else {
                            // Otherwise the response is a batch. hasMore becomes true if any
                            // sub-result reports more, and pageSize is the size of the largest
                            // sub-result. Example: sub-results of 5, 3 and 0 permits give pageSize
                            // 5, so the next call starts 5 further on for every status.
                            FragmentPermit.hasMore = false;
                            JSONArray batchResults = result.getJSONArray("result");
                            for (int index = 0; index < batchResults.length(); index++) {
                                JSONObject jsonObject = batchResults.getJSONObject(index);
                                if (jsonObject.has("page")) {
                                    JSONObject page = jsonObject.getJSONObject("page");
                                    if (page.getBoolean("hasmore")) {
                                        FragmentPermit.hasMore = true;
                                    }
                                }

                                if (jsonObject.has("result")) {
                                    jsonArray = jsonObject.getJSONArray("result");

                                    if (jsonArray != null) {
                                        if (jsonArray.length() > pageSize) {
                                            pageSize = jsonArray.length();
                                        }
                                        // Permits from every sub-result are merged into one
                                        // manager, in sub-request order.
                                        permitManager.addCollection(Common.parsePermits(jsonArray));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Moving the shared offset forward here is what makes the next call fetch the
                    // following page. A failed parse adds 0, so the same page is requested again.
                    Common.PAGE_OFFSET = Common.PAGE_OFFSET + pageSize;

                    // While validation is on, the shared permit list is left untouched; only the
                    // offset and completion are applied.
                    if (!ActivityValidate.validationOn) {
                        if (FragmentPermit.permitManager.getSize() > 0) {
                            Permit permit = FragmentPermit.permitManager.getPermitAt(FragmentPermit.permitManager.getSize() - 1);
                            // An entry named LoadMore at the end is removed before appending, so
                            // the new page follows the last real permit.
                            if (permit.getName().equalsIgnoreCase("LoadMore")) {
                                FragmentPermit.permitManager.removePermitAt(FragmentPermit.permitManager.getSize() - 1);
                            }
                        }
                        // Sorting runs before the append, so only the permits already held are
                        // reordered by date. The new page is added after them in server order.
                        PermitComparatorDate comparator = new PermitComparatorDate();
                        Collections.sort(FragmentPermit.permitManager.getPermitList(), comparator);
                        FragmentPermit.permitManager.addCollection(permitManager);
                    }

                    errorReport.recordsFound = true;
                    task.onTaskComplete(taskID);
                }

                // A failure changes neither PAGE_OFFSET nor hasMore, and it completes with the
                // same taskID.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskID);
                }
            });
        }
    }

    /**
     * Same flow as loadPermitRecordsV4, except that URL_LICENSE_NUMBER is the search endpoint for
     * both the single search and the batch sub-requests.
     */
    void loadPermitRecords(Activity activity, final Task task, final int taskID, String licenseNumber, String streetNumber, String streetName, String module) {
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            String url = Constants.URL + Constants.URL_LICENSE_NUMBER + "offset=" + Common.PAGE_OFFSET + "&limit=10&expand=addresses,professionals,customForms,contacts,owners,parcels,customTables,conditions,conditionOfApprovals,assets";
            if (Common.permitType == Common.PERMIT_TYPE.ADDRESS) {
                url = Constants.URL + Constants.URL_BATCH;
            }
            StringEntity entity = null;

            try {
                entity = new StringEntity("");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                String postObject = "{\"module\": " + JSONObject.quote(module) + ", \"professional\":{\"licenseNumber\": " + JSONObject.quote(licenseNumber) + "}}";
                entity = new StringEntity(postObject, "UTF-8");
            } else if (Common.permitType == Common.PERMIT_TYPE.ADDRESS) {

                String postObject = "";
                if (streetName.length() > 0 && streetNumber.length() > 0) {
                    postObject = "{\"module\" : " + JSONObject.quote(module) + ", \"status\": { \"value\": \"STATUS_VALUE\"}, \"address\": {\"houseNumberStart\": " + JSONObject.quote(streetNumber) + ", \"streetName\" : " + JSONObject.quote(streetName) + "  }}";
                } else if (streetNumber.length() > 0) {
                    postObject = "{\"module\" : " + JSONObject.quote(module) + ", \"status\": { \"value\": \"STATUS_VALUE\"}, \"address\": {\"houseNumberStart\": " + JSONObject.quote(streetNumber) + "}}";
                } else if (streetName.length() > 0) {
                    postObject = "{\"module\" : " + JSONObject.quote(module) + ", \"status\": { \"value\": \"STATUS_VALUE\"}, \"address\": {\"streetName\": " + JSONObject.quote(streetName) + "}}";
                }

                // The batch sub-requests use the same non-V4 path as the single search above.
                String relativeUrl = Constants.URL_LICENSE_NUMBER + "offset=" + Common.PAGE_OFFSET + "&limit=5&expand=addresses,professionals,customForms,contacts,owners,parcels,customTables,conditions,conditionOfApprovals,assets";
                url = url.replaceAll(" ", "%20");
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("method", "POST");
                    jsonObject.put("relativeUrl", relativeUrl);
                    jsonObject.put("body", new JSONObject(postObject.replace("STATUS_VALUE", "Inspection")));
                    jsonArray.put(jsonObject);

                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("method", "POST");
                    jsonObject2.put("relativeUrl", relativeUrl);
                    jsonObject2.put("body", new JSONObject(postObject.replace("STATUS_VALUE", "Issued")));
                    jsonArray.put(jsonObject2);

                    JSONObject jsonObject3 = new JSONObject();
                    jsonObject3.put("method", "POST");
                    jsonObject3.put("relativeUrl", relativeUrl);
                    jsonObject3.put("body", new JSONObject(postObject.replace("STATUS_VALUE", "Issued TCO")));
                    jsonArray.put(jsonObject3);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                entity = new StringEntity(jsonArray.toString(), "UTF-8");

            } else if (Common.permitType == Common.PERMIT_TYPE.PERMIT_NUMBER) {
                String postObject = "{\"module\": " + JSONObject.quote(module) + ", \"customId\": " + JSONObject.quote(licenseNumber) + "}";
                entity = new StringEntity(postObject, "UTF-8");
            }

            client.post(activity, url, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    int pageSize = 0;
                    PermitManager permitManager = new PermitManager();
                    try {
                        JSONArray jsonArray = result.getJSONArray("result");
                        if (result.has("page")) {
                            FragmentPermit.hasMore = false;
                            FragmentPermit.hasMore = result.getJSONObject("page").getBoolean("hasmore");
                            pageSize = jsonArray.length();
                            if (jsonArray.length() > 0) {
                                permitManager = Common.parsePermits(jsonArray);
                            }
                        } else {
                            FragmentPermit.hasMore = false;
                            JSONArray batchResults = result.getJSONArray("result");
                            for (int index = 0; index < batchResults.length(); index++) {
                                JSONObject jsonObject = batchResults.getJSONObject(index);
                                if (jsonObject.has("page")) {
                                    JSONObject page = jsonObject.getJSONObject("page");
                                    if (page.getBoolean("hasmore")) {
                                        FragmentPermit.hasMore = true;
                                    }
                                }

                                if (jsonObject.has("result")) {
                                    jsonArray = jsonObject.getJSONArray("result");

                                    if (jsonArray != null) {
                                        if (jsonArray.length() > pageSize) {
                                            pageSize = jsonArray.length();
                                        }
                                        permitManager.addCollection(Common.parsePermits(jsonArray));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Uses the same Common.PAGE_OFFSET as loadPermitRecordsV4, so calls to either
                    // method continue from one shared offset.
                    Common.PAGE_OFFSET = Common.PAGE_OFFSET + pageSize;

                    if (!ActivityValidate.validationOn) {
                        if (FragmentPermit.permitManager.getSize() > 0) {
                            Permit permit = FragmentPermit.permitManager.getPermitAt(FragmentPermit.permitManager.getSize() - 1);
                            if (permit.getName().equalsIgnoreCase("LoadMore")) {
                                FragmentPermit.permitManager.removePermitAt(FragmentPermit.permitManager.getSize() - 1);
                            }
                        }
                        PermitComparatorDate comparator = new PermitComparatorDate();
                        Collections.sort(FragmentPermit.permitManager.getPermitList(), comparator);
                        FragmentPermit.permitManager.addCollection(permitManager);
                    }

                    errorReport.recordsFound = true;
                    task.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskID);
                }
            });
        }
    }

    //Verify Authorization Api
    //checks the licence number against its workerCompensationPolicyNumber (verification code)
    void verifyAuthorizationCode(Activity activity, final Task task, final int taskID, String code,
                                 String licenseNumber) {
        // Local report; here recordsFound is set before each completion.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            // Searches professionals by license number and policy number. The query carries the
            // shared Common.PAGE_OFFSET, which the permit searches also advance, as its offset,
            // with a limit of 10.
            String url = Constants.URL + Constants.URL_SEARCH_PROFESSIONAL + "offset=" + Common.PAGE_OFFSET + "&limit=10";
            String postobject = "{\"licenseNumber\": " + JSONObject.quote(licenseNumber) + ", \"workerCompensationPolicyNumber\": " + JSONObject.quote(code) + "}";
            StringEntity entity = new StringEntity(postobject, "UTF-8");
            client.post(activity, url, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    try {
                        JSONArray jsonArray;
                        // A response without result counts as no match: the validate-error id is
                        // reported and an alert is shown before returning.
                        if (result.has("result")) {
                            jsonArray = result.getJSONArray("result");
                        } else {
                            errorReport.recordsFound = false;
                            task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                            errorAlert(activity, activity.getString(R.string.txt_error_msg_licensenumber_code));
                            return;
                        }
                        if (jsonArray != null) {
                            // With several matches, the entry with the latest
                            // licenseExpirationDate is picked, and its license and policy numbers
                            // decide the outcome.
                            if (jsonArray.length() > 1) {
                                Log.e("app", "new logic working: ");
                                // Clearing it makes the first entry the initial pick, whatever
                                // values an earlier call left behind.
                                lastExpirationDate = "";
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject obj = jsonArray.getJSONObject(j);
                                    String licenseExpirationDate = obj.getString("licenseExpirationDate");
                                    // The new date and the stored date are both parsed with this
                                    // US-locale pattern. A value that does not parse throws into
                                    // the outer catch, which reports the validate-error id without
                                    // showing an alert.
                                    SimpleDateFormat dateFormat =
                                            new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                                    Date Date1;
                                    if (lastExpirationDate.equals("")) {
                                        lastExpirationDate = licenseExpirationDate;
                                        workerCompensationPolicyNumber = obj.getString("workerCompensationPolicyNumber");
                                        licence = obj.getString("licenseNumber");
                                    } else {
                                        Date1 = dateFormat.parse(licenseExpirationDate);
                                        Date Date2 = dateFormat.parse(lastExpirationDate);
                                        // A later expiry replaces the pick; an earlier one is only
                                        // logged.
                                        if (Date1.compareTo(Date2) > 0) {
                                            Log.e("app", "Date1 is after Date2" + " ->lastExpirationDate" + lastExpirationDate);
                                            lastExpirationDate = licenseExpirationDate;
                                            workerCompensationPolicyNumber = obj.getString("workerCompensationPolicyNumber");
                                            licence = obj.getString("licenseNumber");
                                        } else if (Date1.compareTo(Date2) < 0) {
                                            Log.e("app", "Date1 is before Date2");
                                            Log.e("app", "Date1 is ->licenseExpirationDate-> " + licenseExpirationDate);
                                            Log.e("app", "Date2 is ->licenseExpirationDate-> " + lastExpirationDate);
                                        } else if (Date1.compareTo(Date2) == 0) {
                                            // On a tie the numbers are taken from the first array
                                            // entry, and lastExpirationDate stays as it is.
                                            // Example: for entries A, B and C, where B expires
                                            // after A and C at the same moment as B, A is picked,
                                            // then B, and the tie at C sets the numbers back to
                                            // A's.
                                            Log.e("app", "Date1 is equal to Date2" + "->lastExpirationDate" + lastExpirationDate);
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                            workerCompensationPolicyNumber = jsonObject.getString("workerCompensationPolicyNumber");
                                            licence = jsonObject.getString("licenseNumber");
                                        }
                                    }
                                }
                                // recordsFound reflects only the policy number. Success also needs
                                // the license number to match; both comparisons ignore case.
                                errorReport.recordsFound = workerCompensationPolicyNumber.equalsIgnoreCase(code);
                                if (licence.equalsIgnoreCase(licenseNumber) && workerCompensationPolicyNumber.equalsIgnoreCase(code)) {
                                    task.onTaskComplete(taskID);
                                } else {
                                    task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                                    errorAlert(activity, activity.getString(R.string.txt_error_msg_licensenumber_code));
                                }
                            } else if (jsonArray.length() == 1) {
                                // A single match is compared directly, without any date logic.
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String workerCompensationPolicyNumber1 = jsonObject.getString("workerCompensationPolicyNumber");
                                    String licenseNumber1 = jsonObject.getString("licenseNumber");
                                    errorReport.recordsFound = workerCompensationPolicyNumber1.equalsIgnoreCase(code);
                                    if (licenseNumber1.equalsIgnoreCase(licenseNumber) && workerCompensationPolicyNumber1.equalsIgnoreCase(code)) {
                                        task.onTaskComplete(taskID);
                                    } else {
                                        task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                                        errorAlert(activity, activity.getString(R.string.txt_error_msg_licensenumber_code));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A missing key in the single match is treated like a
                                    // mismatch. The inner try makes sure the task is still
                                    // completed if building the alert fails.
                                    try {
                                        errorReport.recordsFound = false;
                                        task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                                        errorAlert(activity, activity.getString(R.string.txt_error_msg_licensenumber_code));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                                    }
                                }
                            } else {
                                // An empty result array is also reported as a mismatch, with the
                                // same alert.
                                errorReport.recordsFound = false;
                                task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                                errorAlert(activity, activity.getString(R.string.txt_error_msg_licensenumber_code));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                    }
                }

                // HTTP failures report the validate-error id but show no alert, unlike a mismatch.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
                }
            });
        } else {
            // Offline is reported the same way as a mismatch, with the same alert text.
            task.onTaskComplete(Constants.TASK_ERROR_VALIDATE);
            errorAlert(activity, activity.getString(R.string.txt_error_msg_licensenumber_code));
        }
    }

    //Load Addresses
    //Address Service Api
    void loadAddressesFromRecordId(Activity activity, final Task task, final int taskID, final String[] recordIds) {
        // One ErrorReport is shared by all requests of this call. Its fetchedCounter counts
        // finished responses, whether they succeeded or failed.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            // One GET per record id is sent at once, and the responses can arrive in any order.
            // With an empty array nothing is sent and the task is never completed.
            for (final String aRecordId : recordIds) {
                String url = Constants.URL + Constants.URL_ADDRESS + aRecordId + "/addresses?lang=" + Common.lang;
                client.get(url, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                        super.onSuccess(statusCode, headers, result);
                        // The counter goes up before parsing, so a response that fails to parse
                        // still counts toward completion.
                        errorReport.fetchedCounter++;
                        try {
                            JSONArray addresses = result.getJSONArray("addresses");
                            if (addresses.length() > 0) {
                                String primary = "FALSE";
                                // The first address with isPrimary TRUE sets the display text on
                                // the permit whose managed id matches this record id.
                                for (int index = 0; index < addresses.length(); index++) {
                                    JSONObject address = addresses.getJSONObject(index);
                                    primary = address.getString("isPrimary");
                                    if (primary.equalsIgnoreCase("TRUE")) {
                                        for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                                            // Managed ids are matched ignoring case, and only the
                                            // first matching permit receives the address.
                                            if (FragmentPermit.permitManager.getPermitAt(i).getIdManaged().equalsIgnoreCase(aRecordId)) {
                                                FragmentPermit.permitManager.getPermitAt(i).setAddress(address.getString("display"));
                                                break;
                                            }
                                        }
                                        // Scanning stops after the first primary address, even if
                                        // no permit matched.
                                        break;
                                    }
                                }

                                // The fallback to the first address runs only when the last value
                                // read equals FALSE, ignoring case. Example: flags F, T, F stop at
                                // index 1 and use that address; flags F, F end on FALSE and use
                                // index 0.
                                if (primary.equalsIgnoreCase("FALSE")) {
                                    JSONObject address = addresses.getJSONObject(0);
                                    for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                                        if (FragmentPermit.permitManager.getPermitAt(i).getIdManaged().equalsIgnoreCase(aRecordId)) {
                                            FragmentPermit.permitManager.getPermitAt(i).setAddress(address.getString("display"));
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Completion fires once, when the last of the recordIds.length responses
                        // arrives. Because the counter is shared, it does not matter which request
                        // finishes last.
                        if (errorReport.fetchedCounter == recordIds.length) {
                            task.onTaskComplete(taskID);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Failures also count as finished, so one failed address lookup does not
                        // hold back completion.
                        errorReport.fetchedCounter++;
                        try {
                            if (statusCode == 401) {
                                errorReport.tokenExpired = true;
                            } else if (statusCode == 500) {
                                errorReport.unAuthorized = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (errorReport.fetchedCounter == recordIds.length) {
                            task.onTaskComplete(taskID);
                        }
                    }
                });
            }
        }
    }

    // Load Inspections
    //Inspection Api
    void loadInspectionsFromRecordId(final String customId, Activity activity, final Task task, final int taskID) {
        // Shared report that is attached to every inspection built from the response.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {

            // Searches inspections with status Scheduled for one record, identified by its
            // customId.
            String url = Constants.URL + Constants.URL_INSPECTIONS_V4;
            String postobject = "{\"recordId\": {\"customId\":" + JSONObject.quote(customId) + "},\"status\": {\"value\": \"Scheduled\"}}";
            StringEntity entity = new StringEntity(postobject, "UTF-8");

            client.post(activity, url, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    // A response without result leaves the array null, so an empty manager is
                    // merged and the task still completes.
                    JSONArray inspectionArray = null;
                    try {
                        inspectionArray = result.getJSONArray("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    InspectionManager inspectionManager = new InspectionManager();

                    if (inspectionArray != null && inspectionArray.length() > 0) {
                        for (int i = 0; i < inspectionArray.length(); i++) {
                            // Each key is copied only when present. A JSONException stops the
                            // remaining keys of this inspection, but the inspection is still
                            // added.
                            Inspection inspection = new Inspection();
                            JSONObject inspectionObject = null;
                            try {
                                inspectionObject = inspectionArray.getJSONObject(i);
                                if (inspectionObject.has("id")) {
                                    inspection.setId(inspectionObject.getString("id"));
                                }
                                if (inspectionObject.has("type")) {
                                    inspection.setTypeId(inspectionObject.getJSONObject("type").getString("id"));
                                }
                                if (inspectionObject.has("type")) {
                                    inspection.setTypeDisplay(inspectionObject.getJSONObject("type").getString("text"));
                                    inspection.setName(inspectionObject.getJSONObject("type").getString("text"));
                                }
                                if (inspectionObject.has("status")) {
                                    inspection.setStatus(inspectionObject.getJSONObject("status").getString("value"));
                                }
                                if (inspectionObject.has("recordId")) {
                                    inspection.setRecordId(inspectionObject.getJSONObject("recordId").getString("id"));
                                }
                                if (inspectionObject.has("recordId")) {
                                    inspection.setRecordIdDisplay(inspectionObject.getJSONObject("recordId").getString("value"));
                                }
                                if (inspectionObject.has("recordId")) {
                                    inspection.setCustomId(inspectionObject.getJSONObject("recordId").getString("customId"));
                                }
                                // The contact's fullName is stored as the first name.
                                // requestorFirstName and requestorPhone then override the contact
                                // values when present.
                                if (inspectionObject.has("contact")) {
                                    JSONObject contact = inspectionObject.getJSONObject("contact");
                                    if (contact.has("fullName")) {
                                        inspection.setContactFirstName(contact.getString("fullName"));
                                    }
                                    if (contact.has("phone1")) {
                                        inspection.setContactPhoneNumber(contact.getString("phone1"));
                                    }
                                }
                                if (inspectionObject.has("requestorFirstName")) {
                                    inspection.setContactFirstName(inspectionObject.getString("requestorFirstName"));
                                }
                                if (inspectionObject.has("requestorPhone")) {
                                    inspection.setContactPhoneNumber(inspectionObject.getString("requestorPhone"));
                                }
                                if (inspectionObject.has("inspectorFullName")) {
                                    inspection.setInspectordisplay(inspectionObject.getString("inspectorFullName"));
                                }
                                // This exact inspector name is replaced with an empty string.
                                if (inspection.getInspectordisplay().equals("CGA1 CGA1")) {
                                    inspection.setInspectordisplay("");
                                }
                                if (inspectionObject.has("requestComment")) {
                                    inspection.setComments(inspectionObject.getString("requestComment"));
                                }
                                if (inspectionObject.has("scheduleStartAMPM")) {
                                    inspection.setAmpm(inspectionObject.getString("scheduleStartAMPM"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // scheduleDate is parsed as yyyy-MM-dd in the device's default time
                            // zone, so the stored Date is local midnight of that day.
                            if (inspectionObject.has("scheduleDate")) {
                                try {
                                    String scheduleDate = inspectionObject.getString("scheduleDate");
                                    //format original date-time
                                    SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                    Date date = sdfSource.parse(scheduleDate);
                                    //creating calendar object and setting source date-time
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(date);

                                    // The same Date feeds every derived field: full weekday name,
                                    // two-digit day of month, three-letter month, four-digit year,
                                    // epoch milliseconds and the yyyy-MM-dd string.
                                    Date scheduled = calendar.getTime();

                                    Calendar calendar2 = Calendar.getInstance();
                                    calendar2.setTime(sdfSource.parse(sdfSource.format(calendar2.getTime())));
                                    SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", Locale.US);
                                    SimpleDateFormat sdfDayOfMonth = new SimpleDateFormat("dd", Locale.US);
                                    SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.US);
                                    SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.US);

                                    inspection.setDate(scheduled);
                                    inspection.setScheduleDateDayString(sdfDay.format(scheduled));
                                    inspection.setScheduleDateDay(sdfDayOfMonth.format(scheduled));
                                    inspection.setScheduleDateMonth(sdfMonth.format(scheduled));
                                    inspection.setScheduleDateYear(sdfYear.format(scheduled));
                                    inspection.setDateTimeStamp(String.valueOf(scheduled.getTime()));
                                    inspection.setScheduleDate(sdfSource.format(scheduled));
                                } catch (Exception e) {
                                    // A date that does not parse blanks all schedule fields and
                                    // sets the Date to null, but the inspection is still kept.
                                    inspection.setDate(null);
                                    inspection.setScheduleDateDayString("");
                                    inspection.setScheduleDateDay("");
                                    inspection.setScheduleDateMonth("");
                                    inspection.setScheduleDateYear("");
                                    inspection.setDateTimeStamp("");
                                    inspection.setScheduleDate("");
                                }
                            }

                            // Builds one display line from the address parts. Parts missing from
                            // the JSON become empty strings and are skipped.
                            String address = "";
                            if (inspectionObject.has("address")) {
                                try {
                                    JSONObject addressObject = inspectionObject.getJSONObject("address");
                                    String streetNumber = addressObject.has("streetStart") ? addressObject.getString("streetStart").trim() : "";
                                    String streetName = addressObject.has("streetName") ? addressObject.getString("streetName").trim() : "";
                                    String streetSuffix = addressObject.has("streetSuffix") ? addressObject.getJSONObject("streetSuffix").getString("text").trim() : "";
                                    String direction = addressObject.has("direction") ? addressObject.getJSONObject("direction").getString("text").trim() : "";
                                    String state = addressObject.has("state") ? addressObject.getJSONObject("state").getString("text").trim() : "";
                                    // When unitType is present, its text replaces the state value
                                    // in the line.
                                    if (addressObject.has("unitType")) {
                                        state = addressObject.getJSONObject("unitType").getString("text").trim();
                                    }
                                    String unitStart = addressObject.has("unitStart") ? addressObject.getString("unitStart").trim() : "";
                                    String city = addressObject.has("city") ? addressObject.getString("city").trim() : "";
                                    String zip = addressObject.has("postalCode") ? addressObject.getString("postalCode").trim() : "";
                                    String county = addressObject.has("county") ? addressObject.getString("county").trim() : "";

                                    // Street parts are joined with spaces, and the direction goes
                                    // straight after the number. City, county, state and zip each
                                    // get a comma first when text precedes them. Example:
                                    // streetStart 12, direction N, streetName A, city C and
                                    // postalCode Z give 12N A, C, Z. With no street parts the line
                                    // starts with a space before the city.
                                    address = streetNumber;
                                    if (direction.length() > 0) {
                                        address = address + direction;
                                    }
                                    if (streetName.length() > 0) {
                                        address = address + " " + streetName;
                                    }
                                    if (streetSuffix.length() > 0) {
                                        address = address + " " + streetSuffix;
                                    }
                                    if (unitStart.length() > 0) {
                                        address = address + " " + unitStart;
                                    }
                                    if (city.length() > 0) {
                                        if (address.length() > 0) {
                                            address = address + ",";
                                        }
                                        address = address + " " + city;
                                    }
                                    if (county.length() > 0) {
                                        if (address.length() > 0) {
                                            address = address + ",";
                                        }
                                        address = address + " " + county;
                                    }
                                    if (state.length() > 0) {
                                        if (address.length() > 0) {
                                            address = address + ",";
                                        }
                                        address = address + " " + state;
                                    }
                                    if (zip.length() > 0) {
                                        if (address.length() > 0) {
                                            address = address + ",";
                                        }
                                        address = address + " " + zip;
                                    }
                                } catch (Exception e) {
                                    // A malformed part is logged and the line stays empty, because
                                    // every part is read before any joining starts.
                                    Log.d("JSONError", e.toString());
                                }
                            }

                            inspection.setAddress(address);
                            // Each inspection in this response carries the same ErrorReport,
                            // marked as downloading.
                            errorReport.downloading = true;
                            inspection.setErrorReport(errorReport);

                            inspectionManager.addInspection(inspection);
                        }
                    }

                    // New inspections are appended to the display list, and then the whole list is
                    // sorted by date, unlike the permit search, which sorts before appending.
                    FragmentInspection.inspectionManagerDisplay.addCollection(inspectionManager);
                    InspectionComparatorDate comparator = new InspectionComparatorDate();
                    Collections.sort(FragmentInspection.inspectionManagerDisplay.getInspectionList(), comparator);
                    task.onTaskComplete(taskID);
                    errorReport.recordsFound = true;

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskID);
                }
            });
        }

    }

    //Search Owner Detail From Address
    ////Parcel Service Api ,ownerInformation
    void searchOwnerDetailFromAddress(final Permit permit, Activity activity, final Task task, final int taskID) {
        // Local report; recordsFound is set on success.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            // Searches parcels by the permit's street number, street name and city, plus the
            // state, direction and street suffix.
            String url = Constants.URL + Constants.URL_PARCEL;
            String body = "";
            try {
                JSONObject jsonObjectAddress = new JSONObject();

                jsonObjectAddress.put("streetStart", permit.getPermitAddress().getStreetNumber());
                jsonObjectAddress.put("streetName", permit.getPermitAddress().getStreetName());
                jsonObjectAddress.put("city", permit.getPermitAddress().getCity());

                // A direction or street type equal to select, ignoring case, means nothing was
                // chosen, and the key is left out. Any other value is sent as both text and value.
                if (!permit.getPermitAddress().getDirection().equalsIgnoreCase("select")) {
                    JSONObject jsonObjectDirection = new JSONObject();
                    jsonObjectDirection.put("text", permit.getPermitAddress().getDirection());
                    jsonObjectDirection.put("value", permit.getPermitAddress().getDirection());
                    jsonObjectAddress.put("direction", jsonObjectDirection);
                }
                if (!"select".equalsIgnoreCase(permit.getPermitAddress().getStreetType())) {
                    JSONObject jsonObjectStreetType = new JSONObject();
                    jsonObjectStreetType.put("text", permit.getPermitAddress().getStreetType());
                    jsonObjectStreetType.put("value", permit.getPermitAddress().getStreetType());
                    jsonObjectAddress.put("streetSuffix", jsonObjectStreetType);
                }

                // The state is sent in every request, without the select check.
                JSONObject jsonObjectState = new JSONObject();
                jsonObjectState.put("text", permit.getPermitAddress().getState());
                jsonObjectState.put("value", permit.getPermitAddress().getState());
                jsonObjectAddress.put("state", jsonObjectState);

                JSONObject jsonObjectBody = new JSONObject();
                jsonObjectBody.put("address", jsonObjectAddress);

                // Reparsing the serialized body gives the same JSON text. A failure anywhere while
                // building leaves body empty, and the empty body is still posted.
                JSONObject postobject = new JSONObject(jsonObjectBody.toString());
                body = postobject.toString();
            } catch (Exception e) {
                Log.d("JsonError", e.toString());
            }

            StringEntity entity = new StringEntity(body, "UTF-8");

            client.post(activity, url, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    try {
                        JSONArray parcelArray = result.getJSONArray("result");
                        if (parcelArray != null && parcelArray.length() > 0) {
                            // Each parcel overwrites the permit's parcel JSON, number, owner
                            // fields and address, so with several parcels the last one wins.
                            for (int i = 0; i < parcelArray.length(); i++) {
                                JSONObject parcelObject = parcelArray.getJSONObject(i);
                                permit.setParcelJSON(parcelObject.toString());
                                if (parcelObject.has("parcelNumber")) {
                                    permit.setParcelNumber(parcelObject.getString("parcelNumber"));
                                }
                                if (parcelObject.has("owners")) {
                                    // Only the first owner of a parcel is read.
                                    if (parcelObject.getJSONArray("owners").getJSONObject(0).has("fullName")) {
                                        permit.setOwnerFullName(parcelObject.getJSONArray("owners").getJSONObject(0).getString("fullName"));
                                    }
                                    if (parcelObject.getJSONArray("owners").getJSONObject(0).has("mailAddress")) {
                                        permit.setOwnerMailAddress(parcelObject.getJSONArray("owners").getJSONObject(0).getString("mailAddress"));
                                    }
                                    if (parcelObject.getJSONArray("owners").getJSONObject(0).has("address")) {
                                        permit.setOwnerAddress(parcelObject.getJSONArray("owners").getJSONObject(0).getString("address"));
                                    }
                                }
                                if (parcelObject.has("addresses")) {
                                    // Only the first listed address is read. It replaces the
                                    // permit's address with a new Address that holds just the keys
                                    // present.
                                    JSONObject addressObj = parcelObject.getJSONArray("addresses").getJSONObject(0);
                                    Address address = new Address();
                                    if (addressObj.has("city")) {
                                        address.setCity(addressObj.getString("city"));
                                    }
                                    if (addressObj.has("postalCode")) {
                                        address.setZip(addressObj.getString("postalCode"));
                                    }
                                    if (addressObj.has("streetStart")) {
                                        address.setStreetNumber(addressObj.getString("streetStart"));
                                    }
                                    if (addressObj.has("streetName")) {
                                        address.setStreetName(addressObj.getString("streetName"));
                                    }
                                    if (addressObj.has("streetAddress")) {
                                        address.setComleteAddress(addressObj.getString("streetAddress"));
                                    }
                                    if (addressObj.has("state")) {
                                        address.setState(addressObj.getJSONObject("state").getString("value"));
                                    }
                                    if (addressObj.has("streetSuffix")) {
                                        address.setStreetType(addressObj.getJSONObject("streetSuffix").getString("value"));
                                    }
                                    permit.setPermitAddress(address);
                                }
                            }
                            // recordsFound shows whether any parcel came back; the task completes
                            // either way.
                            errorReport.recordsFound = true;
                        } else {
                            errorReport.recordsFound = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskID);
                }
            });
        }

    }

    //load Permit Custom Forms
    ////loads the GENERAL custom form settings for the permit's type id
    void loadPermitCustomForms(Activity activity, final Task task, final int taskID, final Permit permit) {
        // The settings object comes from the permit and is filled in place, so the permit sees the
        // result without a setter call.
        final String permitType = permit.getTypeId();
        final CustomForm customForm = permit.getCustomFormSettings();
        final ErrorReport errorReport = new ErrorReport();

        if (Common.isInternetConnectionAvailable(activity)) {
            // The permit's type id fills the _____ placeholder in the settings path.
            String url = Constants.URL + Constants.URL_CUSTOMFORM_SETTINGS.replace("_____", permitType);
            client.get(url, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    try {
                        JSONArray jsonArray = result.getJSONArray("result");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject formObject = jsonArray.getJSONObject(index);
                            String text = formObject.getString("text");
                            // Only a form whose text is GENERAL, ignoring case, is copied. If
                            // several match, each later one overwrites the earlier.
                            if (text.equalsIgnoreCase("GENERAL")) {
                                customForm.setId(formObject.getString("id"));
                                customForm.setText(formObject.getString("text"));
                                customForm.setDisplayOrder(formObject.getInt("displayOrder"));
                                if (formObject.has("fields")) {
                                    // The field list is rebuilt whenever the form has fields. A
                                    // GENERAL form without fields keeps the list the settings
                                    // object already had.
                                    customForm.setArrayListFields(new ArrayList<>());
                                    JSONArray formFields = formObject.getJSONArray("fields");
                                    for (int i = 0; i < formFields.length(); i++) {
                                        Field field = new Field();
                                        JSONObject fieldObject = formFields.getJSONObject(i);
                                        field.setId(fieldObject.getString("id"));
                                        field.setText(fieldObject.getString("text"));
                                        field.setReadOnly(fieldObject.getString("isReadonly"));
                                        field.setFieldType(fieldObject.getString("fieldType"));
                                        field.setMaxLength(fieldObject.getInt("maxLength"));
                                        field.setIsRequired(fieldObject.getString("isRequired"));
                                        field.setDisplayOrder(fieldObject.getInt("displayOrder"));
                                        // Option texts are collected only for DropdownList fields
                                        // that carry options.
                                        if (field.getFieldType().equals("DropdownList") && fieldObject.has("options")) {
                                            JSONArray options = fieldObject.getJSONArray("options");
                                            field.setArrayListOptions(new ArrayList<>());
                                            for (int j = 0; j < options.length(); j++) {
                                                JSONObject option = options.getJSONObject(j);
                                                field.getArrayListOptions().add(option.getString("text"));
                                            }
                                        }
                                        // Fields with these ids are never added to the form.
                                        if (!field.getId().equals("Work Done By") &&
                                                !field.getId().equals("Home Owner") &&
                                                !field.getId().equals("Expiration Date") &&
                                                !field.getId().equals("Generated in ACA by") &&
                                                !field.getId().equals("Code Edition")) {
                                            customForm.getArrayListFields().add(field);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error stops the scan partway, but the task is still completed, so
                        // the form may be only partly filled.
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskID);
                }
            });
        } else {
            // Offline calls send nothing and never call the task back.
            errorReport.internetWorking = false;
        }
    }

    //Load Permit Custom table
    ////the request runs on a background thread
    ////the result is posted back to the handler's thread, which reports errors or completes the task
    void loadPermitCustomTable(Activity activity, final Task taskListener, final int taskID, final ProgressDialog progressDialog,
                               final Permit permit) {
        // The type id is captured before the background thread starts.
        final String permitType = permit.getTypeId();
        // A new CustomTable replaces any previous settings before the request, so earlier table
        // data is cleared even if this load fails.
        permit.setCustomTableSettings(new CustomTable());
        final CustomTable customTable = permit.getCustomTableSettings();
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread; the runnable below runs on that thread.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        // Runs on the handler thread after the background work. The flags are checked in a fixed
        // order: no connection, parse error, timeout, expired token, unauthorized, and only then
        // success.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (errorReport.parsingError) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (errorReport.timeout) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (errorReport.tokenExpired) {
                    // An expired token starts a new login that reports TASK_LOGIN to the same
                    // listener instead of taskID, and the progress dialog stays open.
                    loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // On success the dialog is dismissed before the listener is notified.
                    taskListener.onTaskComplete(taskID);
                }
            }
        };

        // The network request runs on this thread because Android does not allow network I/O on
        // the main thread.
        Thread loadPermitCustomTableThread = new Thread() {

            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // The type id fills the _____ placeholder, and spaces are percent-encoded
                        // before the URL is built.
                        String url = Constants.URL + Constants.URL_CUSTOMTABLE_SETTINGS.replace("_____", permitType);
                        url = url.replaceAll(" ", "%20");
                        URL urlObject = new URL(url);
                        URLConnection urlConnection = urlObject.openConnection();
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        // The token is read directly from Common.userDetail, so a null user detail
                        // throws and ends as a parsing error.
                        urlConnection.setRequestProperty("Authorization", Common.userDetail.getToken());
                        InputStream inputStream = Common.validateHeaderFields((HttpURLConnection) urlConnection);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(400);
                        int current;
                        // Reads the body one byte at a time through the buffered stream into a
                        // growable buffer that starts with a capacity of 400 bytes.
                        while ((current = bufferedInputStream.read()) != -1) {
                            byteArrayBuffer.append((byte) current);
                        }
                        bufferedInputStream.close();
                        ((HttpURLConnection) urlConnection).disconnect();
                        // Decodes with the platform default charset, which is UTF-8 on Android.
                        String returnedContent = new String(byteArrayBuffer.toByteArray());
                        try {
                            JSONObject complete = new JSONObject(returnedContent);
                            // A code key marks an error body. Its status 401 or 500 sets
                            // tokenExpired or unAuthorized; any other status sets no flag, so the
                            // runnable treats it as success.
                            if (complete.has("code")) {
                                if (complete.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else if (complete.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                            } else {
                                if (complete.has("result")) {
                                    JSONArray jsonArray = complete.getJSONArray("result");
                                    // Each table overwrites the same CustomTable, so when several
                                    // come back, the last one's id, text, order and fields remain.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject tableObject = jsonArray.getJSONObject(i);
                                        customTable.setId(tableObject.getString("id"));
                                        customTable.setText(tableObject.getString("text"));
                                        customTable.setDisplayOrder(tableObject.getInt("displayOrder"));
                                        if (tableObject.has("fields")) {
                                            customTable.setArrayListFields(new ArrayList<>());
                                            JSONArray formFields = tableObject.getJSONArray("fields");
                                            for (int j = 0; j < formFields.length(); j++) {
                                                Field field = new Field();
                                                JSONObject fieldObject = formFields.getJSONObject(j);
                                                field.setId(fieldObject.getString("id"));
                                                field.setText(fieldObject.getString("text"));
                                                field.setReadOnly(fieldObject.getString("isReadonly"));
                                                field.setFieldType(fieldObject.getString("fieldType"));
                                                field.setMaxLength(fieldObject.getInt("maxLength"));
                                                // Every table field is marked required with Y,
                                                // whatever the server reports.
                                                field.setIsRequired("Y");
                                                field.setDisplayOrder(fieldObject.getInt("displayOrder"));
                                                if (field.getFieldType().equals("DropdownList") && fieldObject.has("options")) {
                                                    JSONArray options = fieldObject.getJSONArray("options");
                                                    field.setArrayListOptions(new ArrayList<>());
                                                    for (int k = 0; k < options.length(); k++) {
                                                        JSONObject option = options.getJSONObject(k);
                                                        field.getArrayListOptions().add(option.getString("text"));
                                                    }
                                                }
                                                // Same exclusions as the custom form, plus NAICS
                                                // Code.
                                                if (!field.getId().equals("Work Done By") &&
                                                        !field.getId().equals("NAICS Code") &&
                                                        !field.getId().equals("Home Owner") &&
                                                        !field.getId().equals("Expiration Date") &&
                                                        !field.getId().equals("Generated in ACA by") &&
                                                        !field.getId().equals("Code Edition")) {
                                                    customTable.getArrayListFields().add(field);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (SocketTimeoutException e) {
                        // The timeout catch must come before the general one:
                        // SocketTimeoutException is itself an Exception, and Java rejects a catch
                        // clause that can never be reached.
                        errorReport.timeout = true;
                    } catch (Exception e) {
                        errorReport.parsingError = true;
                    }
                } else {
                    // Offline raises no exception; this flag alone makes the runnable show the
                    // internet toast.
                    errorReport.internetWorking = false;
                }
                // Posting happens on every path, so each call gets exactly one runnable run on the
                // handler thread.
                handler.post(runnable);
            }
        };
        loadPermitCustomTableThread.start();
    }

    ////Creates the record; the listener receives the response JSON,
    ////or an empty string when the request failed
    void createRecordV4(final Context context, final ITask task, final int taskId, String body) {
        // Reports through ITask with the response text, or with an empty string on HTTP failure,
        // on a local exception or when offline, so every path reports an outcome.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(context)) {
            try {
                String url = Constants.URL + Constants.URL_CREATE_RECORD_V4;
                StringEntity entity = new StringEntity(body, "UTF-8");
                client.post(context, url, entity, contentType, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                        super.onSuccess(statusCode, headers, result);
                        // Passes the whole response JSON as text; the listener parses it.
                        task.onTaskComplete(taskId, result.toString(), errorReport);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        task.onTaskComplete(taskId, "", errorReport);
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown while building the entity or starting the request land
                // here, and the listener still gets an empty string.
                Log.d("RecordCreationError", e.toString());
                task.onTaskComplete(taskId, "", errorReport);
            }
        } else {
            task.onTaskComplete(taskId, "", errorReport);
        }
    }

    ////Updates the Custom Form data of the given record id
    void updateRecordCustomFormsV4(final Context context, final ITask task, final int taskId, String body, String recordId) {
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(context)) {
            // The record id fills the _____ placeholder of the custom forms path, and the body is
            // sent with PUT.
            String url = Constants.URL + Constants.URL_UPDATE_RECORD_CUSTOM_FORMS_V4.replace("_____", recordId);
            StringEntity entity = new StringEntity(body, "UTF-8");
            client.put(context, url, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    task.onTaskComplete(taskId, result.toString(), errorReport);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    task.onTaskComplete(taskId, "", errorReport);
                }
            });
        } else {
            // Without a connection nothing is sent, and the ITask listener is not called.
            errorReport.internetWorking = false;
        }
    }

    ////Updates the Custom Table data of the given record id
    void updateRecordCustomTablesV4(final Context context, final ITask task, final int taskId, String body, String recordId) {
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(context)) {
            // Same as the custom forms update, but with the custom tables path; the success
            // handler passes the response text and the failure handler passes an empty string.
            String url = Constants.URL + Constants.URL_UPDATE_RECORD_CUSTOM_TABLES_V4.replace("_____", recordId);
            StringEntity entity = new StringEntity(body, "UTF-8");
            client.put(context, url, entity, contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    task.onTaskComplete(taskId, result.toString(), errorReport);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    task.onTaskComplete(taskId, "", errorReport);
                }
            });
        } else {
            // As with the forms update, offline calls send nothing and never call the listener.
            errorReport.internetWorking = false;
        }
    }

    // Permit Fee Api
    void loadPermitFee(Activity activity, final Task taskListener, final int taskID, final ProgressDialog progressDialog, final Permit permit) {
        // Same threading rule as the custom table loader: it must be called on a thread with a
        // Looper, which then runs the runnable.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        // Uses the same flag order as the custom table loader, and an expired token again leads to
        // a login that reports TASK_LOGIN.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (errorReport.parsingError) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (errorReport.timeout) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else if (errorReport.tokenExpired) {
                    loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(activity, activity.getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    taskListener.onTaskComplete(taskID);
                }
            }
        };

        Thread loadPermitFeeThread = new Thread() {

            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // The permit id fills the _____ placeholder of the fee path.
                        String urlString = Constants.URL + Constants.URL_PERMIT_FEE_V4.replace("_____", permit.getId());
                        urlString = urlString.replaceAll(" ", "%20");
                        URL url = new URL(urlString);
                        URLConnection urlConnection = url.openConnection();
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.setRequestProperty("Authorization", Common.userDetail.getToken());
                        InputStream inputStream = Common.validateHeaderFields((HttpURLConnection) urlConnection);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(400);
                        int current;
                        while ((current = bufferedInputStream.read()) != -1) {
                            arrayBuffer.append((byte) current);
                        }
                        bufferedInputStream.close();
                        ((HttpURLConnection) urlConnection).disconnect();
                        String returnedString = new String(arrayBuffer.toByteArray());
                        try {
                            JSONObject response = new JSONObject(returnedString);
                            if (response.has("code")) {
                                if (response.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else if (response.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                            } else {
                                if (response.has("result")) {
                                    JSONArray jsonArray = response.getJSONArray("result");
                                    ArrayList<PermitFee> arrayList = new ArrayList<>();
                                    String version = "";
                                    // Amount, quantity and display order are kept as strings, and
                                    // code and version come from their text fields. A fee missing
                                    // any of these keys aborts the loop, the list is never set,
                                    // and the whole load ends as a parse error.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject feeObj = jsonArray.getJSONObject(i);
                                        PermitFee permitFee = new PermitFee();
                                        permitFee.setAmount(feeObj.getString("amount"));
                                        permitFee.setCode(feeObj.getJSONObject("code").getString("text"));
                                        permitFee.setVersion(feeObj.getJSONObject("version").getString("text"));
                                        permitFee.setQuantity(feeObj.getString("quantity"));
                                        permitFee.setDisplayOrder(feeObj.getString("displayOrder"));
                                        arrayList.add(permitFee);
                                        // The version of the first fee is kept and passed on to
                                        // the title lookup.
                                        if (version.equals("")) {
                                            version = permitFee.getVersion();
                                        }
                                    }
                                    // The list must be set on the permit before the title lookup,
                                    // which reads and updates the fees through
                                    // permit.getPermitFeeList().
                                    permit.setPermitFeeList(arrayList);
                                    // Runs synchronously on this same background thread, so the
                                    // runnable posted afterwards sees any flags the lookup sets.
                                    loadPermitFeeTitleList(permit, version, errorReport);
                                }
                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (SocketTimeoutException e) {
                        errorReport.timeout = true;
                    } catch (Exception e) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }
                handler.post(runnable);
            }
        };
        loadPermitFeeThread.start();
    }

    //called from the loadPermitFee background thread
    //fills in title and unit of each permit fee from the fee schedule settings
    private void loadPermitFeeTitleList(Permit permit, String version, ErrorReport errorReport) {
        try {
            // The permit's schedule fills the {0} placeholder of the fee settings path.
            String urlString = Constants.URL + Constants.URL_PERMIT_FEE_SETTINGS_V4.replace("{0}", permit.getSchedule());
            urlString = urlString.replaceAll(" ", "%20");
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", Common.userDetail.getToken());
            InputStream inputStream = Common.validateHeaderFields((HttpURLConnection) urlConnection);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(400);
            int current;
            while ((current = bufferedInputStream.read()) != -1) {
                arrayBuffer.append((byte) current);
            }
            bufferedInputStream.close();
            ((HttpURLConnection) urlConnection).disconnect();
            String returnedString = new String(arrayBuffer.toByteArray());
            try {
                JSONObject response = new JSONObject(returnedString);
                if (response.has("code")) {
                    if (response.getInt("status") == 401) {
                        errorReport.tokenExpired = true;
                    } else if (response.getInt("status") == 500) {
                        errorReport.unAuthorized = true;
                    }
                } else {
                    if (response.has("result")) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        ArrayList<PermitFee> finalArrayList = new ArrayList<>();
                        // Each schedule entry is compared with each fee by code text, matching
                        // case exactly. Matching fees get their title and unit from the entry, and
                        // fees without a match keep theirs. Example: 3 entries and 4 fees make 12
                        // comparisons.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject feeObj = jsonArray.getJSONObject(i);
                            for (int j = 0; j < permit.getPermitFeeList().size(); j++) {
                                if (feeObj.has("code")) {
                                    PermitFee feeObject = permit.getPermitFeeList().get(j);
                                    if (feeObj.getJSONObject("code").getString("text").equals(feeObject.getCode())) {
                                        if (feeObj.has("description")) {
                                            feeObject.setTitle(feeObj.getJSONObject("description").getString("text"));
                                        }
                                        if (feeObj.has("unit")) {
                                            feeObject.setUnit(feeObj.getJSONObject("unit").getString("text"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Failures only set flags on the caller's ErrorReport. The fee list already set on
                // the permit stays, with titles filled only up to the point of failure.
                errorReport.parsingError = true;
            }
        } catch (SocketTimeoutException e) {
            errorReport.timeout = true;
        } catch (Exception e) {
            errorReport.parsingError = true;
        }
    }

    //Show Error Alert
    private void errorAlert(Activity activity, String msg) {
        // Builds a cancelable dialog titled Error with one Ok button that only dismisses it.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Error");
        alert.setMessage(msg);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(true);
        alert.show();
    }

    /// Load Condition Over Record Api
    ///// service calling /batch &
    ////for getting Record Id (Conditions/{{id}})
    //// &  //Batch Requests : Parcel Section (parcels/{{parcelId}}/conditions)
    void loadConditionsFromRecord(String recordID, String parcelId, Activity activity, final Task taskListener, final int taskID) {
        // Local report; recordsFound is set on success.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            try {
                JSONArray jArray = new JSONArray();
                JSONObject record = new JSONObject();
                // The record id fills the _____ placeholder of the relative record-conditions
                // path, which is sent as the first sub-request.
                String url = Constants.URL_CONDITIONS_RECORDS.replace("_____", recordID);
                record.put("method", "GET");
                record.put("relativeUrl", url);
                jArray.put(record);
                // The parcel conditions request is second, and the response handler relies on that
                // order.
                String urlParcel = Constants.URL_CONDITIONS_PARCELS.replace("_____", parcelId);
                JSONObject parcel = new JSONObject();
                parcel.put("method", "GET");
                parcel.put("relativeUrl", urlParcel);
                jArray.put(parcel);
                // Both sub-requests go as one JSON array to the batch endpoint, so one response
                // carries both condition lists.
                StringEntity entity = new StringEntity(jArray.toString(), "UTF-8");

                client.post(activity, Constants.URL + Constants.URL_BATCH, entity, contentType, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                        super.onSuccess(statusCode, headers, result);
                        try {
                            if (result.has("result")) {
                                JSONArray batchResults = result.getJSONArray("result");
                                if (batchResults != null && batchResults.length() > 0) {
                                    ArrayList<Condition> arrayListConditionRecord = new ArrayList<>();
                                    ArrayList<Condition> arrayListConditionParcel = new ArrayList<>();

                                    // Sub-results are told apart only by position: index 0 fills
                                    // the record list and index 1 the parcel list. Entries beyond
                                    // that are parsed and then dropped.
                                    for (int j = 0; j < batchResults.length(); j++) {
                                        JSONObject batchEntry = batchResults.getJSONObject(j);
                                        if (batchEntry.has("result")) {
                                            JSONArray conditions = batchEntry.getJSONArray("result");

                                            for (int k = 0; k < conditions.length(); k++) {
                                                JSONObject jsonObject = conditions.getJSONObject(k);
                                                Condition condition = new Condition();

                                                if (jsonObject.has("id")) {
                                                    condition.setId(jsonObject.getString("id"));
                                                }
                                                if (jsonObject.has("name")) {
                                                    condition.setName(jsonObject.getString("name"));
                                                }
                                                if (jsonObject.has("shortComments")) {
                                                    condition.setShortComments(jsonObject.getString("shortComments"));
                                                }
                                                // A malformed status is logged and skipped. A
                                                // malformed severity, active status, type or group
                                                // throws and stops the whole parse, which leaves the
                                                // permit unchanged.
                                                if (jsonObject.has("status")) {
                                                    try {
                                                        condition.setStatusText(jsonObject.getJSONObject("status").getString("text"));
                                                        condition.setStatusValue(jsonObject.getJSONObject("status").getString("value"));
                                                    } catch (Exception e) {
                                                        Log.d("StatusError", e.toString());
                                                    }
                                                }
                                                if (jsonObject.has("severity")) {
                                                    condition.setSeverityText(jsonObject.getJSONObject("severity").getString("text"));
                                                    condition.setSeverityValue(jsonObject.getJSONObject("severity").getString("value"));
                                                }
                                                if (jsonObject.has("activeStatus")) {
                                                    condition.setActiveStatusText(jsonObject.getJSONObject("activeStatus").getString("text"));
                                                    condition.setActiveStatusValue(jsonObject.getJSONObject("activeStatus").getString("value"));
                                                }
                                                if (jsonObject.has("type")) {
                                                    condition.setTypeText(jsonObject.getJSONObject("type").getString("text"));
                                                    condition.setTypeValue(jsonObject.getJSONObject("type").getString("value"));
                                                }
                                                if (jsonObject.has("group")) {
                                                    condition.setGroupText(jsonObject.getJSONObject("group").getString("text"));
                                                    condition.setGroupValue(jsonObject.getJSONObject("group").getString("value"));
                                                }
                                                if (j == 0) {
                                                    arrayListConditionRecord.add(condition);
                                                } else if (j == 1) {
                                                    arrayListConditionParcel.add(condition);
                                                }
                                            }
                                        }
                                    }
                                    errorReport.recordsFound = true;
                                    // Both lists are stored on the permit whose id matches
                                    // recordID, ignoring case, and that permit is marked as having
                                    // received its conditions.
                                    for (int l = 0; l < FragmentPermit.permitManager.getSize(); l++) {
                                        if (FragmentPermit.permitManager.getPermitAt(l).getId().equalsIgnoreCase(recordID)) {
                                            FragmentPermit.permitManager.getPermitAt(l).setArrayListConditions(arrayListConditionRecord);
                                            FragmentPermit.permitManager.getPermitAt(l).setParcelConditions(arrayListConditionParcel);
                                            FragmentPermit.permitManager.getPermitAt(l).setConditionsReceived(true);
                                            break;
                                        }
                                    }

                                } else {
                                    // An empty batch marks the permit as received without storing
                                    // any lists.
                                    for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                                        if (FragmentPermit.permitManager.getPermitAt(i).getId().equalsIgnoreCase(recordID)) {
                                            FragmentPermit.permitManager.getPermitAt(i).setConditionsReceived(true);
                                            break;
                                        }
                                    }
                                    errorReport.recordsFound = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        taskListener.onTaskComplete(taskID);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // A 500 starts a new login that reports TASK_LOGIN to the same listener,
                        // and taskID then completes right away without waiting for that login.
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                        }
                        taskListener.onTaskComplete(taskID);
                    }
                });
            } catch (Exception e) {
                Log.d("ConditionError", e.toString());
            }
        }
    }

    // Load Condition Over Record Api
    ///// one GET request for the record is sent through /batch;
    ///// results are split into record, parcel and address conditions by their position
    public static void loadScheduleConditionOverRecord(Activity activity, String recordId, final Task taskListener, final int taskID) {
        // Static, so it uses the client built by the most recent constructor call; an instance
        // must exist before this is called.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            try {
                JSONArray jArray = new JSONArray();
                JSONObject record = new JSONObject();
                // The record id fills the {ID} placeholder, and this is the only sub-request in
                // the batch.
                String urlRecord = Constants.URL_GET_RECORDS_REF_PARCEL.replace("{ID}", recordId);
                record.put("method", "GET");
                record.put("relativeUrl", urlRecord);
                jArray.put(record);

                Log.e("jsonArray", "loadConditionsRecordApi: " + jArray);
                StringEntity entity = new StringEntity(jArray.toString(), "UTF-8");

                client.post(activity, Constants.URL + Constants.URL_BATCH, entity, contentType, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                        super.onSuccess(statusCode, headers, result);
                        try {
                            if (result.has("result")) {
                                JSONArray batchResults = result.getJSONArray("result");
                                if (batchResults != null && batchResults.length() > 0) {
                                    ArrayList<Condition> arrayListConditionRecord = new ArrayList<>();
                                    ArrayList<Condition> arrayListConditionAddress = new ArrayList<>();
                                    ArrayList<Condition> arrayListConditionParcel = new ArrayList<>();
                                    // Positions 0, 1 and 2 map to record, parcel and address
                                    // conditions. A one-entry response fills only the record list,
                                    // and the other two are stored empty.
                                    for (int j = 0; j < batchResults.length(); j++) {
                                        JSONObject batchEntry = batchResults.getJSONObject(j);
                                        if (batchEntry.has("result")) {
                                            JSONArray conditions = batchEntry.getJSONArray("result");

                                            for (int k = 0; k < conditions.length(); k++) {
                                                JSONObject jsonObject = conditions.getJSONObject(k);
                                                Condition condition = new Condition();

                                                if (jsonObject.has("id")) {
                                                    condition.setId(jsonObject.getString("id"));
                                                }
                                                if (jsonObject.has("name")) {
                                                    condition.setName(jsonObject.getString("name"));
                                                }
                                                if (jsonObject.has("shortComments")) {
                                                    condition.setShortComments(jsonObject.getString("shortComments"));
                                                }
                                                if (jsonObject.has("status")) {
                                                    try {
                                                        condition.setStatusText(jsonObject.getJSONObject("status").getString("text"));
                                                        condition.setStatusValue(jsonObject.getJSONObject("status").getString("value"));
                                                    } catch (Exception e) {
                                                        Log.d("StatusError", e.toString());
                                                    }
                                                }
                                                if (jsonObject.has("severity")) {
                                                    condition.setSeverityText(jsonObject.getJSONObject("severity").getString("text"));
                                                    condition.setSeverityValue(jsonObject.getJSONObject("severity").getString("value"));
                                                }
                                                if (jsonObject.has("activeStatus")) {
                                                    condition.setActiveStatusText(jsonObject.getJSONObject("activeStatus").getString("text"));
                                                    condition.setActiveStatusValue(jsonObject.getJSONObject("activeStatus").getString("value"));
                                                }
                                                if (jsonObject.has("type")) {
                                                    condition.setTypeText(jsonObject.getJSONObject("type").getString("text"));
                                                    condition.setTypeValue(jsonObject.getJSONObject("type").getString("value"));
                                                }
                                                if (jsonObject.has("group")) {
                                                    condition.setGroupText(jsonObject.getJSONObject("group").getString("text"));
                                                    condition.setGroupValue(jsonObject.getJSONObject("group").getString("value"));
                                                }
                                                if (j == 0) {
                                                    arrayListConditionRecord.add(condition);
                                                } else if (j == 1) {
                                                    arrayListConditionParcel.add(condition);
                                                } else if (j == 2) {
                                                    arrayListConditionAddress.add(condition);
                                                }
                                            }
                                        }
                                    }
                                    errorReport.recordsFound = true;
                                    // The matching permit receives all three lists, empty ones
                                    // included, replacing any earlier conditions.
                                    for (int l = 0; l < FragmentPermit.permitManager.getSize(); l++) {
                                        if (FragmentPermit.permitManager.getPermitAt(l).getId().equalsIgnoreCase(recordId)) {
                                            FragmentPermit.permitManager.getPermitAt(l).setArrayListConditions(arrayListConditionRecord);
                                            FragmentPermit.permitManager.getPermitAt(l).setAddressConditions(arrayListConditionAddress);
                                            FragmentPermit.permitManager.getPermitAt(l).setParcelConditions(arrayListConditionParcel);
                                            FragmentPermit.permitManager.getPermitAt(l).setConditionsReceived(true);
                                            break;
                                        }
                                    }

                                } else {
                                    for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                                        if (FragmentPermit.permitManager.getPermitAt(i).getId().equalsIgnoreCase(recordId)) {
                                            FragmentPermit.permitManager.getPermitAt(i).setConditionsReceived(true);
                                            break;
                                        }
                                    }
                                    errorReport.recordsFound = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        taskListener.onTaskComplete(taskID);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Unlike loadConditionsFromRecord, a 500 here starts no login; every
                        // failure completes with taskID.
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        }
                        taskListener.onTaskComplete(taskID);
                    }
                });
            } catch (Exception e) {
                Log.d("ConditionError", e.toString());
            }
        }
    }

    public void getSecrets(Activity activity, final AppSecret appSecret, final Task task) {
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            // The {value} placeholder is filled with a fixed store key. The full URL comes from
            // the constant alone, without Constants.URL in front.
            String url = Constants.URL_GET_SECRETS.replace("{value}", "ELPASOIRSTORE");
            client.get(url, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    super.onSuccess(statusCode, headers, result);
                    try {
                        Log.e("getSecrets", "response" + result);
                        // Only the android object is read, and every key below is required. All
                        // keys are read before any setter runs, so a single missing key leaves
                        // appSecret unchanged.
                        JSONObject androidJsonArray = new JSONObject(String.valueOf(result.getJSONObject("android")));
                        String title = androidJsonArray.getString("title");
                        String message = androidJsonArray.getString("message");

                        String startDate = androidJsonArray.getString("startDate");
                        String endDate = androidJsonArray.getString("endDate");
                        Boolean blockingCall = androidJsonArray.getBoolean("blockingCall");
                        Boolean blockingCallVersionCheck = androidJsonArray.getBoolean("blockingCallVersionCheck");
                        Double versionCheck = androidJsonArray.getDouble("versionCheck");

                        // An empty string keeps the current value in appSecret, while the two
                        // flags and the version number are always copied.
                        if (!title.isEmpty()) {
                            appSecret.setTitle(title);
                        }
                        if (!message.isEmpty()) {
                            appSecret.setMessage(message);
                        }
                        if (!startDate.isEmpty()) {
                            appSecret.setStartDate(startDate);
                        }
                        if (!endDate.isEmpty()) {
                            appSecret.setEndDate(endDate);
                        }
                        appSecret.setBlockingCall(blockingCall);
                        appSecret.setBlockingCallVersionCheck(blockingCallVersionCheck);
                        if (versionCheck != null) {
                            appSecret.setVersionCheck(versionCheck);
                        }
                    } catch (JSONException e) {
                        Log.d("AppSecrets JSONException", e.toString());
                    }
                    // On success, completion always uses TASK_UNIVERSAL_MESSAGING, even when
                    // parsing failed, while the failure handler reports id 0.
                    task.onTaskComplete(Constants.TASK_UNIVERSAL_MESSAGING);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        if (statusCode == 401) {
                            errorReport.tokenExpired = true;
                        } else if (statusCode == 500) {
                            errorReport.unAuthorized = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(0);
                }
            });
        } else {
            errorReport.internetWorking = false;
        }
    }
}
