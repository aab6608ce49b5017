/*
 * Shows the inspection types available for the current record, lets the user toggle them, and
 * opens the date screen once it confirms that none of the chosen types is already scheduled.
 * onCreate shows a progress dialog and starts a background thread that fetches the types, filters
 * and sorts them into categoryManager, and posts a runnable back to report the first error flag
 * set or to fill the list. Tapping a row toggles that Category's selected flag. The next button
 * gathers the selected ids into typeList and calls verifyInspectionAlreadyScheduled, which posts a
 * search through the shared AccelaApis client. Expired tokens trigger an agency login whose
 * completion retries the failed step, through onTaskComplete or an anonymous Task.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGroupCode extends Activity implements Task {
    /*
    * This activity displays all inspection types
    * Selected inspection types will be sent to the available inspection dates activity
    * */

    private ListView listViewCategory;
    /**
     * Built only when categoryManager has at least one category, so the row click listener relies
     * on it existing whenever rows are shown.
     */
    private AdapterGroupCode adapterCategory;
    public static String selectedID="";
    /**
     * Holds the filtered, sorted inspection types; each Category's selected flag is the selection
     * state read by both the next button and the search request. It stays null if loading failed
     * before any result entry had types.
     */
    private CategoryManager categoryManager;
    /**
     * Shared by the load and verify paths; every path that shows it has a matching dismiss before
     * results or errors are shown.
     */
    private ProgressDialog progressDialog;
    TextView textViewError;
    /**
     * Comma-joined selected ids, rebuilt on each next click and used only to test whether anything
     * was selected.
     */
    private String types = "";
    /**
     * Selected ids in list order; its first element becomes the type id passed to the date screen.
     */
    private ArrayList<String> typeList = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_category);
        // Views and listeners must be wired before loading, because the load's UI callback writes
        // to listViewCategory and textViewError.
        initialization();
        loadGroupCode();
    }

    private void initialization() {
        listViewCategory = findViewById(R.id.listViewCategory);
        listViewCategory.setOnItemClickListener(itemClickListener);
        textViewError = findViewById(R.id.textViewError);
        RelativeLayout relativeLayoutNext = findViewById(R.id.relativeLayoutNext);
        relativeLayoutNext.setOnClickListener(this.clickListener);
    }

    private void loadGroupCode() {
        // Not cancelable, so the user stays on this screen until the load's runnable dismisses it.
        this.progressDialog = ProgressDialog.show(this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
            loadInspectionByRecordID();
    }

    /*
    * Display list of group code
    * */

    private void displayGroupCode() {
        // Either shows the filled list and hides the error text, or shows the "no group found"
        // message. The early return keeps the two view states mutually exclusive.
        if (this.categoryManager != null && this.categoryManager.getSize() > 0) {
            this.adapterCategory = new AdapterGroupCode(this, R.layout.row_inspection_code_date, this.categoryManager);
            this.listViewCategory.setAdapter(this.adapterCategory);
            this.adapterCategory.notifyDataSetChanged();
            this.listViewCategory.setVisibility(View.VISIBLE);
            this.textViewError.setVisibility(View.GONE);
            return;
        }
        this.listViewCategory.setVisibility(View.GONE);
        this.textViewError.setVisibility(View.VISIBLE);
        this.textViewError.setText(getString(R.string.txt_error_nogroupfound));
    }

    private void addInspectionTypeIds(ArrayList<String> typeList) {
        // Replaces rather than appends to the shared static list, so ids from an earlier visit are
        // dropped.
        Common.recordTypeId = new ArrayList<>();
        Common.recordTypeId.addAll(typeList);
    }



    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Flips the flag of the tapped category; notifyDataSetChanged redraws the rows so the
            // new state is shown.
            if (categoryManager.getCategoryAt(position).isSelected()) {
                categoryManager.getCategoryAt(position).setSelected(false);
            } else {
                categoryManager.getCategoryAt(position).setSelected(true);
            }
            adapterCategory.notifyDataSetChanged();
        }
    };

    private View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.relativeLayoutNext) {
                if (categoryManager != null) {
                    // Both typeList and types are reset before rebuilding, so a second click does
                    // not keep ids from a previous selection.
                    typeList = new ArrayList<>();
                    types = "";
                    for (Category eachItem : categoryManager.getCategoryList()) {
                        if (eachItem.isSelected()) {
                            typeList.add(eachItem.getId());
                        }
                    }
                    for (String item : typeList) {
                        // Two selected ids 12 and 34 produce "12,34,"; the trim below turns that
                        // into "12,34".
                        types += item + ",";
                    }
                }
                // Empty means no row is selected (or nothing loaded), so an alert is shown and no
                // request is sent.
                if (types.length() == 0) {
                    displayAlert(getString(R.string.txt_msg_inspectiontype));
                    return;
                }
                if (types.substring(types.length() - 1).equals(",")) {
                    types = types.substring(0, types.length() - 1);
                }
                progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                // The request itself reads selections from categoryManager again; types is not
                // sent.
                verifyInspectionAlreadyScheduled();
            }
        }
    };

    /*
    * Load inspection types based on record id
    * */

    private void loadInspectionByRecordID() {
        // The handler is bound to the thread calling this method, the UI thread when reached from
        // onCreate. That lets the runnable below touch views after the worker thread finishes.
        Handler handler=new Handler();
        // Shared between the worker thread, which sets its flags, and the runnable, which reads
        // them after the post.
        ErrorReport errorReport=new ErrorReport();
        Runnable runnable=new Runnable(){

            @Override
            public void run() {
                // Flags are checked in a fixed priority: no connection, parse error, timeout,
                // expired token, 500 status. The list is displayed only when none is set.
                progressDialog.dismiss();
                if (!errorReport.internetWorking) {
                    Toast.makeText(ActivityGroupCode.this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                } else if (errorReport.parsingError) {
                    Toast.makeText(ActivityGroupCode.this, getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                } else if (errorReport.timeout) {
                    Toast.makeText(ActivityGroupCode.this, getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                } else if (errorReport.tokenExpired) {
                    // After the agency login finishes, onTaskComplete with TASK_LOGIN closes this
                    // dialog and calls loadGroupCode again, which retries the whole load.
                    progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                    new AccelaApis().loadAgencyLogin(ActivityGroupCode.this, ActivityGroupCode.this, Constants.TASK_LOGIN);
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(ActivityGroupCode.this, getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                } else {
                    displayGroupCode();
                }
            }
        };
        Thread th=new Thread(){

            @Override
            public void run() {
                super.run();
                // Without a connection, no request is made and only internetWorking is cleared
                // before the post.
                if (Common.isInternetConnectionAvailable(ActivityGroupCode.this)) {
                    try {
                        // Spaces become %20 and the "_____" placeholder in the endpoint is
                        // replaced by Common.recordId. The language is sent as a query parameter.
                        String urlString = (Constants.URL + Constants.URL_CATEGORY_V4 + "?lang=" + Common.lang).replaceAll(" ", "%20").replaceAll("_____", Common.recordId);
                        URLConnection urlConnection = new URL(urlString).openConnection();
                        urlConnection.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
                        urlConnection.setRequestProperty("Authorization", Common.userDetail.getToken());
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        // The response body is read from the stream that
                        // Common.validateHeaderFields returns for this connection.
                        InputStream inputStream = Common.validateHeaderFields((HttpURLConnection) urlConnection);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        ByteArrayBuffer buffer = new ByteArrayBuffer(400);
                        // Reads one byte at a time until end of stream, into a buffer that starts
                        // at 400 bytes and grows as needed.
                        while (true) {
                            int n = bufferedInputStream.read();
                            if (n == -1) {
                                break;
                            }
                            buffer.append((byte) n);
                        }
                        bufferedInputStream.close();
                        ((HttpURLConnection) urlConnection).disconnect();
                        // Decoded with the platform default charset.
                        String response = new String(buffer.toByteArray());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response carrying a "code" key is treated as an error. Status 401
                            // sets tokenExpired so the runnable logs in again, and status 500 sets
                            // unAuthorized. Any other status sets no flag.
                            if (jsonObject.has("code")) {
                                if (jsonObject.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else if (jsonObject.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                            } else {
                                JSONArray resultArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < resultArray.length(); i++) {
                                    // Each result entry carries its own inspectionTypes array;
                                    // entries with an empty array are skipped.
                                    JSONArray inspectionTypes = resultArray.getJSONObject(i).getJSONArray("inspectionTypes");
                                    if (inspectionTypes.length() > 0) {
                                        categoryManager = new CategoryManager();
                                        for (int j = 0; j < inspectionTypes.length(); j++) {
                                            Category category = new Category();
                                            JSONObject inspectionObject = inspectionTypes.getJSONObject(j);
                                            category.setId(inspectionObject.getString("id"));
                                            category.setDisplayName(inspectionObject.getString("text"));
                                            // A type whose text exactly matches one of these
                                            // names, or whose lowercased text contains " fire "
                                            // with spaces on both sides, is only logged and never
                                            // added to the list.
                                            if(category.getDisplayName().equals("200 Landscaping Inspection") ||
                                                    category.getDisplayName().equals("210 Landscaping Final Insp") ||
                                                    category.getDisplayName().equals("400 Fire Department Final") ||
                                                    category.getDisplayName().equals("420 Fire Sprinkler Final") ||
                                                    category.getDisplayName().equals("925 Site Grading Inspection") ||
                                                    category.getDisplayName().equals("940 Engineering Final Insp") ||
                                                    category.getDisplayName().equals("1100 ESD Inspections") ||
                                                    category.getDisplayName().equals("500 Audit") ||
                                                    category.getDisplayName().toLowerCase().contains(" fire ")) {
                                                Log.d("Log","All true");
                                            }else{
                                                categoryManager.addCategory(category);
                                            }



                                        }
                                    }
                                }
                            }
                            // After an error response, or when no entry has types, there is no
                            // list to sort and the flags or the "no group found" message apply.
                            if (categoryManager != null) {
                                // Sorted with ComparatorCategory so the rows appear in that order.
                                Collections.sort(categoryManager.getCategoryList(), new ComparatorCategory());
                            }
                        } catch (Exception e) {
                            // A malformed body or a missing field sets the parse flag; types
                            // already added stay in categoryManager but are not shown, since the
                            // runnable checks this flag first.
                            errorReport.parsingError = true;
                        }
                    } catch (SocketTimeoutException e) {
                        // Timeouts are reported separately from other failures of the connection
                        // or read.
                        errorReport.timeout = true;
                    } catch (Exception e) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }
                // Posted on every path, success or failure, so the progress dialog is always
                // dismissed.
                handler.post(runnable);
            }
        };
        th.start();

    }

    /*
    * This method calls the api and verifies whether an inspection of the selected types is already scheduled for this permit
    * If one is already scheduled, the user is not allowed to continue
    * */

    public void verifyInspectionAlreadyScheduled() {
        // Local flags only. Failures here are reported directly by the toasts below.
        ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(this)) {
            try {
                String url = Constants.URL + Constants.URL_SEARCH_INSPECTION_V4;
                JSONObject body = new JSONObject();
                JSONObject recordBody = new JSONObject();
                // Relies on FragmentPermit.permitManager and selectedPermitItemId having been set
                // before this screen opened; the permit's custom id identifies the record to
                // search.
                recordBody.put("customId", FragmentPermit.permitManager.getPermitAt(FragmentPermit.selectedPermitItemId).getCustomId());
                body.put("recordId", recordBody);
                JSONObject status = new JSONObject();
                // Restricts the search to inspections with status "Scheduled" whose type is among
                // the selected ones.
                status.put("value", "Scheduled");
                body.put("status", status);
                JSONArray types=new JSONArray();
                for(int i=0;i<this.categoryManager.getSize();i++)
                {
                    // Each selected category is sent with both its id and display name.
                    if (categoryManager.getCategoryAt(i).isSelected()){
                        JSONObject jObj=new JSONObject();
                        jObj.put("id",categoryManager.getCategoryAt(i).getId());
                        jObj.put("value",categoryManager.getCategoryAt(i).getDisplayName());
                        types.put(jObj);
                    }

                }
                body.put("types",types);
                // The static client is shared, so the old Content-Type header is removed first to
                // leave exactly one.
                AccelaApis.client.removeHeader("Content-Type");
                AccelaApis.client.addHeader("Content-Type", "application/json");
                StringEntity entity = new StringEntity(body.toString(), "UTF-8");
                AccelaApis.client.post(ActivityGroupCode.this, url, entity, AccelaApis.contentType, new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        progressDialog.dismiss();
                        try {
                            // Any returned inspection means a selected type is already scheduled,
                            // so an alert is shown and navigation stops. If "result" is missing,
                            // the exception is only printed and navigation continues.
                            if (json.getJSONArray("result").length() > 0) {
                                displayAlert(getString(R.string.txt_msg_alreadyscheduled));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // typeList is non-empty here because the next button returns early when
                        // nothing is selected.
                        ActivityAvailableInspectionDate.inspectionTypeId = typeList.get(0);
                        ActivityAvailableInspectionDate.recordId = FragmentPermit.permitManager.getPermitAt(FragmentPermit.selectedPermitItemId).getId();
                        addInspectionTypeIds(typeList);
                        ActivityAvailableInspectionDate.inspType = Common.INSP_TYPE_DATE.PERMIT;
                        // The request code lets onActivityResult run when the date screen returns.
                        startActivityForResult(new Intent(ActivityGroupCode.this, ActivityAvailableInspectionDate.class), Constants.ACTIVITY_SELECT_DATE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        progressDialog.dismiss();
                        // Only a 401 is handled. A login with an anonymous Task then repeats the
                        // whole check, while other failures just dismiss the dialog.
                        if (statusCode == 401) {
                            try {
                                new AccelaApis().loadAgencyLogin(ActivityGroupCode.this, new Task() {
                                    public void onTaskComplete(int taskId) {
                                        verifyInspectionAlreadyScheduled();
                                    }
                                }, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                errorReport.parsingError = true;
                this.progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
            }
        } else {
            errorReport.internetWorking = false;
            this.progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Cancelable alert with a single OK button that only closes it.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ActivityGroupCode.this);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setCancelable(true);
        alertBuilder.show();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        // Returns false even after handling the home item.
        return false;
    }

    public void onTaskComplete(int taskId) {
        // TASK_LOGIN comes from the expired-token branch of the load. The dialog that branch
        // opened is dismissed here before loadGroupCode opens a new one and reloads.
        if (taskId == Constants.TASK_LOGIN) {
            this.progressDialog.dismiss();
            loadGroupCode();
        } else if (taskId == Constants.TASK_LOGIN_GROUP_CODE) {
            // Re-runs the scheduled-inspection check after a login tagged with this task id.
            verifyInspectionAlreadyScheduled();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen whenever the static rescheduled flag is set, whatever the result
        // code.
        if (ActivitySubmitPermitInspection.rescheduled) {
            finish();
        }
    }
}
