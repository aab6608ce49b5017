/*
 * Lists the permits held in the static PermitManager and moves a chosen permit toward inspection
 * scheduling. Placeholder rows are ignored, and permits with an invalid status, an outstanding
 * balance or, for license numbers, a hold condition are stopped. Listeners passed to the adapter
 * also open inspection or payment history for a row. A trailing "loadMore" placeholder row fetches
 * further records. Load results return through onTaskComplete, which chains record, address,
 * condition and inspection loads by task id and redraws through displayPermits. loadPermitTypeById
 * fetches the record type on a background thread, hands the outcome to the UI thread through a
 * Handler, and after an expired token logs in again and is re-entered through the TASK_LOGIN
 * completion.
 */
package com.cytario.elpasoinspectionrequest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The InflateParams lint check is suppressed because onCreateView inflates its layout with a null
 * parent.
 */
@SuppressLint("InflateParams")
public class FragmentPermit extends Fragment implements Task {
    public static final String TAG = "FragmentPermit";
    /**
     * Shared permit list, static so it outlives this fragment's views; the listeners index it by
     * row position, and onCreateView redraws it at once when it is already set.
     */
    public static PermitManager permitManager;
    /**
     * Row index of the permit that last passed the scheduling checks, -1 until then;
     * loadPermitTypeById builds its request from the permit at this index.
     */
    public static int selectedPermitItemId = -1;
    /**
     * True from a load-more tap until displayPermits runs again.
     */
    public static boolean loadMoreCalled = false;
    /**
     * When true, displayPermits keeps a "loadMore" placeholder row at the end of the list.
     */
    public static boolean hasMore = false;
    private ListView listViewPermit;
    private TextView textViewError;
    private AdapterPermits adapterPermits;
    private ProgressDialog progressDialog;
    private RelativeLayout relativeLayoutRefresh;
    /**
     * Index of the last row at the latest load-more tap, 0 before any; passed as the start
     * position to the condition and inspection loads and copied into
     * FragmentInspection.inspectionCounter.
     */
    private int previousPosOfPermit = 0;
    /**
     * Filled by the background thread in loadPermitTypeById and read by its runnable on the UI
     * thread after the post.
     */
    private PermitType permitType;

    private View.OnClickListener clickListenerLoadMore;
    private View.OnClickListener clickListenerInspectionHistory;
    private View.OnClickListener clickListenerPaymentHistory;
    private View.OnClickListener clickListenerScheduleInspection;

    /**
     * Handles a tap on a row by position: the placeholder does nothing, failed checks show an
     * alert, and a permit that passes becomes the selection and opens the screen chosen by
     * Common.permitType.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            if (permitManager.getPermitAt(position).getName().equalsIgnoreCase("loadMore")) {
            } else if (!Common.validatePermitStatus(permitManager.getPermitAt(position).getStatus())) {
                displayAlert(getResources().getString(R.string.txt_msg_scheduleInspection_status_mustbe));
            } else if (Double.parseDouble(permitManager.getPermitAt(position).getBalance()) > 0) {
                displayAlert(getResources().getString(R.string.txt_msg_scheduleInspection_outstandingBalance_0));
            } else {
                selectedPermitItemId = position;
                // Common.recordId and the static fields set below hand the chosen permit to the
                // next activity; the intent carries only the isfromlogin flag.
                Common.recordId = permitManager.getPermitAt(position).getIdManaged();
                // Permit types other than license numbers go through ActivityValidate, which
                // receives the custom id and the whole permit through static fields.
                if (Common.permitType != Common.PERMIT_TYPE.LICENSE_NUMBER) {
                    ActivityValidate.customId = permitManager.getPermitAt(position).getCustomId();
                    Intent intent = new Intent(getActivity(), ActivityValidate.class);
                    intent.putExtra("isfromlogin", false);
                    Common.PASSING_PERMIT = permitManager.getPermitAt(position);
                    startActivityForResult(intent, Constants.ACTIVITY_VALIDATE);
                }
                else if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                    if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                        // For license numbers a hold condition blocks scheduling with a plain OK
                        // dialog; otherwise ActivityGroupCode opens with
                        // ActivityValidate.isValidate cleared.
                        if (permitManager.getPermitAt(position).holdConditionExists()) {

                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setMessage("Inspections cannot be scheduled. Please contact development center.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();

                        } else if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                            ActivityValidate.isValidate = false;
                            Intent intent = new Intent(getActivity(), ActivityGroupCode.class);
                            startActivityForResult(intent, Constants.ACTIVITY_CATEGORY);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityValidate.class);
                        intent.putExtra("isfromlogin", false);
                        startActivityForResult(intent, Constants.ACTIVITY_VALIDATE);
                    }
                }
            }
        }
    };

    /**
     * Starts the condition load and shows a progress dialog that cannot be cancelled;
     * displayPermits or the TASK_PERMIT_CONDITIONS completion dismisses it. The row listeners are
     * built here, before onCreateView, so displayPermits can pass them to the adapter on the first
     * redraw.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.loadConditionsFromRecordId(getActivity(), this, previousPosOfPermit);
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading),
                getString(R.string.txt_pleasewait), true, false);
        // Shows the refresh bar and redraws while loadMoreCalled is true, then requests more
        // records with the search values kept in ActivityHome; the result returns through
        // onTaskComplete as TASK_PERMIT_RECORD.
        clickListenerLoadMore = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutRefresh.setVisibility(View.VISIBLE);
                loadMoreCalled = true;
                adapterPermits.notifyDataSetChanged();
                // Index of the last row, the placeholder when present: 20 permits plus the
                // placeholder give a size of 21 and a value of 20.
                previousPosOfPermit = permitManager.getSize() - 1;
                AccelaApis accelaApis = new AccelaApis();
                accelaApis.loadPermitRecordsV4(getActivity(),
                        FragmentPermit.this, Constants.TASK_PERMIT_RECORD,
                        ActivityHome.strValue, ActivityHome.strStreetNo,
                        ActivityHome.strStreetName, Common.buttonTypeText);
            }
        };
        clickListenerInspectionHistory = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index comes from the view's tag, which must be an Integer; a null tag
                // throws NullPointerException on unboxing.
                int position = (Integer) v.getTag();
                ActivityInspectionHistory.permit = new Permit();
                // The permit is handed to the history screen through a static field, not the
                // intent.
                ActivityInspectionHistory.permit = permitManager.getPermitAt(position);
                startActivityForResult(new Intent(getActivity(),
                        ActivityInspectionHistory.class),
                        Constants.ACTIVITY_INSPECTION_HISTORY);
            }
        };

        clickListenerPaymentHistory = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                ActivityPaymentHistory.permit = new Permit();
                ActivityPaymentHistory.permit = permitManager.getPermitAt(position);
                startActivityForResult(new Intent(getActivity(),
                        ActivityPaymentHistory.class),
                        Constants.ACTIVITY_INSPECTION_HISTORY);
            }
        };
        // Same checks as the row tap. In addition, it logs the custom id.
        clickListenerScheduleInspection = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index comes from the tapped view's tag, not from a list position, so the
                // listener acts on the row the tag names.
                int position = (Integer) v.getTag();
                if (permitManager.getPermitAt(position).getName().equalsIgnoreCase("loadMore")) {
                } else if (!Common.validatePermitStatus(permitManager.getPermitAt(position).getStatus())) {
                    displayAlert(getResources().getString(R.string.txt_msg_scheduleInspection_status_mustbe));
                } else if (Double.parseDouble(permitManager.getPermitAt(position).getBalance()) > 0) {
                    displayAlert(getResources().getString(R.string.txt_msg_scheduleInspection_outstandingBalance_0));
                } else {
                    selectedPermitItemId = position;
                    Common.recordId = permitManager.getPermitAt(position).getIdManaged();

                    if (Common.permitType != Common.PERMIT_TYPE.LICENSE_NUMBER) {

                        ActivityValidate.customId = permitManager.getPermitAt(position).getCustomId();
                        Log.e("Passing id from Permit","ActivityValidate.customId: "+ActivityValidate.customId);
                        Intent intent = new Intent(getActivity(), ActivityValidate.class);
                        intent.putExtra("isfromlogin", false);
                        Common.PASSING_PERMIT = permitManager.getPermitAt(position);
                        startActivityForResult(intent, Constants.ACTIVITY_VALIDATE);

                    } else {
                        if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                            if (permitManager.getPermitAt(position).holdConditionExists()) {

                                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setMessage("Inspections cannot be scheduled. Please contact development center.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            } else if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                                ActivityValidate.isValidate = false;

                                Intent intent = new Intent(getActivity(), ActivityGroupCode.class);
                                startActivityForResult(intent, Constants.ACTIVITY_CATEGORY);

                            }
                        }
                    }
                }
            }
        };


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.fragment_permit, null);
        listViewPermit = (ListView) viewGroup
                .findViewById(R.id.listViewPermit);
        listViewPermit.setOnItemClickListener(itemClickListener);
        textViewError = (TextView) viewGroup
                .findViewById(R.id.textViewPermitError);
        relativeLayoutRefresh = (RelativeLayout) viewGroup
                .findViewById(R.id.relativeLayoutRefresh);
        // While permitManager is null nothing is drawn here, and the list appears when a later
        // completion calls displayPermits.
        if (permitManager != null) {

            displayPermits();
        }

        return viewGroup;
    }

    /**
     * Rebuilds the adapter and keeps the scroll position. While hasMore is true the placeholder is
     * appended unless the list already ends with one, as when the view is recreated.
     */
    private void displayPermits() {
        // Once this runs the pending load is over, so the refresh bar is hidden and loadMoreCalled
        // cleared.
        relativeLayoutRefresh.setVisibility(View.GONE);
        loadMoreCalled = false;
        // With hasMore true and an empty list the placeholder becomes the only row, so the list
        // shows it instead of the no-records text.
        if (hasMore && (permitManager.getSize() == 0
                || !permitManager.getPermitAt(permitManager.getSize() - 1).getName().equalsIgnoreCase("loadMore"))) {
            Permit permit = new Permit();
            permit.setName("loadMore");
            permit.setDownloading(false);
            permitManager.addPermit(permit);
        }
        if (permitManager.getSize() > 0) {
            // Read before setAdapter, which resets the scroll; setSelectionFromTop then puts that
            // row back at the top with zero offset, dropping any partial scroll within it.
            int position = listViewPermit.getFirstVisiblePosition();
            // Without an activity the adapter is not rebuilt, but the progress dialog below is
            // still dismissed.
            if (getActivity() != null) {
                adapterPermits = new AdapterPermits(getActivity(),
                        R.layout.row_permit, permitManager,
                        clickListenerLoadMore, clickListenerInspectionHistory,clickListenerScheduleInspection,clickListenerPaymentHistory);
                listViewPermit.setAdapter(adapterPermits);
                adapterPermits.notifyDataSetChanged();
                listViewPermit.setVisibility(View.VISIBLE);
                textViewError.setVisibility(View.GONE);
                listViewPermit.setSelectionFromTop(position, 0);
            }
        } else {
            // An empty list hides the list view and shows the no-records message in its place.
            listViewPermit.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(getString(R.string.txt_msg_nolistfound));
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dispatches by task id. Records lead to the address and condition loads. The address result
     * starts the inspection and condition loads at previousPosOfPermit and redraws. A login result
     * retries loadPermitTypeById. Each inspection result advances the shared counter, and the
     * conditions result refreshes the rows.
     */
    public void onTaskComplete(int taskId) {
        if (taskId == Constants.TASK_PERMIT_RECORD) {
            Common.getRecordsAndLoadAddressFromBackend(getActivity(), this);

            Common.loadConditionsFromRecordId(getActivity(), this, previousPosOfPermit);
        } else if (taskId == Constants.TASK_ADDRESS_RECORDID) {
            // The shared counter starts at previousPosOfPermit, 0 on the first load, and each
            // TASK_INSPECTION completion moves it on by one.
            FragmentInspection.inspectionCounter = previousPosOfPermit;
            Common.loadInspectionsFromRecordId(getActivity(), this,
                    previousPosOfPermit);
            Common.loadConditionsFromRecordId(getActivity(), this, previousPosOfPermit);
            displayPermits();
        } else if (taskId == Constants.TASK_LOGIN) {
            loadPermitTypeById();
        } else if (taskId == Constants.TASK_INSPECTION) {
            // Clears the downloading flag of the permit at the counter, then advances the counter
            // and tells FragmentInspection; a counter of 20 clears row 20 and becomes 21.
            permitManager.getPermitAt(FragmentInspection.inspectionCounter)
                    .setDownloading(false);
            FragmentInspection.inspectionCounter = FragmentInspection.inspectionCounter + 1;
            ActivityPermitInspection.fragmentInspection
                    .onTaskComplete(Constants.TASK_INSPECTION_DOWNLOADED);
        } else if (taskId == Constants.TASK_PERMIT_CONDITIONS) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The existing adapter is refreshed in place rather than rebuilt, so the scroll
            // position is kept.
            adapterPermits.notifyDataSetChanged();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.ACTIVITY_VALIDATE) {
        } else if (requestCode == Constants.ACTIVITY_CATEGORY){
        }

        // Runs for every request code; only the rescheduled flag set in
        // ActivitySubmitPermitInspection leads to any action.
        if (ActivitySubmitPermitInspection.rescheduled) {
            // Cleared before the reload, so a later result does not reload the inspections again.
            ActivitySubmitPermitInspection.rescheduled = false;
            ActivityPermitInspection.fragmentInspection
                    .loadInspectionsFromBackend();
        }
    }

    /**
     * Fetches the record type of the permit at selectedPermitItemId on a background thread and
     * posts the outcome to the calling thread; flags in one ErrorReport carry the result between
     * the two.
     */
    private void loadPermitTypeById() {
        // The Handler binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the UI thread, where the runnable then executes.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();
        final Runnable runnable = new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Flags are checked in this order, so the first one set decides the message; only
                // when none is set does the permit type lead to the next screen.
                if (!errorReport.internetWorking) {
                    Toast.makeText(getActivity(),
                            getString(R.string.txt_error_internet),
                            Toast.LENGTH_LONG).show();
                } else if (errorReport.parsingError) {
                    Toast.makeText(getActivity(),
                            getString(R.string.txt_msg_norecordsfound),
                            Toast.LENGTH_LONG).show();
                } else if (errorReport.timeout) {
                    Toast.makeText(getActivity(),
                            getString(R.string.txt_error_timeout),
                            Toast.LENGTH_LONG).show();
                } else if (errorReport.tokenExpired) {
                    // An expired token starts a fresh login; its completion arrives as TASK_LOGIN
                    // and onTaskComplete calls this method again, repeating the request with the
                    // new token.
                    progressDialog = ProgressDialog.show(getActivity(),
                            getString(R.string.txt_loading),
                            getString(R.string.txt_pleasewait), true, false);
                    new AccelaApis().loadAgencyLogin(getActivity(),
                            FragmentPermit.this, Constants.TASK_LOGIN);
                } else if (errorReport.unAuthorized) {
                    // Unauthorized shows the same no-records message as a parsing error.
                    Toast.makeText(getActivity(),
                            getString(R.string.txt_msg_norecordsfound),
                            Toast.LENGTH_LONG).show();
                } else {

                    // Both branches store the first inspection group of the record type for
                    // ActivityGroupCode; other permit types then go to ActivityValidate, and
                    // license numbers go straight to ActivityGroupCode.
                    if (Common.permitType != Common.PERMIT_TYPE.LICENSE_NUMBER) {

                        ActivityGroupCode.selectedID = permitType.getPermitTypeInspectionGroups();

                        Intent intent = new Intent(getActivity(), ActivityValidate.class);
                        intent.putExtra("isfromlogin", false);
                        startActivityForResult(intent, Constants.ACTIVITY_VALIDATE);
                    }
                    else {


                        if (Common.permitType == Common.PERMIT_TYPE.LICENSE_NUMBER) {
                            ActivityValidate.isValidate = false;
                            ActivityGroupCode.selectedID = permitType.getPermitTypeInspectionGroups();
                            Intent intent = new Intent(getActivity(), ActivityGroupCode.class);
                            startActivityForResult(intent, Constants.ACTIVITY_CATEGORY);
                        }

                    }
                }

            }
        };
        Thread thread = new Thread() {
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(getActivity())) {
                    try {
                        // The URL is the base path, the selected permit's type id and the language
                        // code; only spaces are escaped as %20, and other characters go in
                        // unchanged.
                        String apiUrl = Constants.URL
                                + Constants.URL_PERMIT_TYPE_ID
                                + permitManager.getPermitAt(
                                selectedPermitItemId).getTypeId() + "?lang="
                                + Common.lang;
                        apiUrl = apiUrl.replaceAll(" ", "%20");
                        URL url = new URL(apiUrl);
                        URLConnection urlConnection = url
                                .openConnection();
                        // The headers carry the app id, the user's token and JSON content and
                        // accept types.
                        urlConnection.setRequestProperty("x-accela-appid",
                                Constants.ACCELA_AGENCY_APPID);
                        urlConnection.setRequestProperty("Authorization",
                                Common.userDetail.getToken());
                        urlConnection.setRequestProperty("Content-Type",
                                "application/json");
                        urlConnection.setRequestProperty("Accept",
                                "application/json");
                        InputStream in = Common
                                .validateHeaderFields((HttpURLConnection) urlConnection);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(
                                in);
                        // Reads one byte at a time into a buffer that starts at 400 bytes and
                        // grows as bytes are appended.
                        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(
                                400);
                        int current = 0;
                        while ((current = bufferedInputStream.read()) != -1) {
                            byteArrayBuffer.append((byte) current);
                        }
                        bufferedInputStream.close();
                        ((HttpURLConnection) urlConnection).disconnect();
                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        String response = new String(
                                byteArrayBuffer.toByteArray());
                        try {
                            JSONObject objectResponse = new JSONObject(response);
                            // A "code" key marks an error body. Its "status" 401 means an expired
                            // token and 500 is reported as unauthorized. Any other status is
                            // reported as no records found.
                            if (objectResponse.has("code")) {
                                if (objectResponse.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else if (objectResponse.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                } else {
                                    errorReport.parsingError = true;
                                }
                            } else {
                                JSONObject jsonObjectRecordType = objectResponse
                                        .getJSONObject("recordType");
                                // Only module, group, subGroup and the first inspection group are
                                // kept; with an empty inspectionGroups array that setter is not
                                // called.
                                permitType = new PermitType();
                                permitType.setPermitTypeModule(jsonObjectRecordType
                                        .getString("module"));
                                permitType.setPermitTypeGroup(jsonObjectRecordType
                                        .getString("group"));
                                permitType
                                        .setPermitTypeSubGroup(jsonObjectRecordType
                                                .getString("subGroup"));
                                // A missing key throws JSONException, which the catch below
                                // records as a parsing error.
                                JSONArray jsonArray = jsonObjectRecordType
                                        .getJSONArray("inspectionGroups");
                                if (jsonArray.length() > 0) {
                                    permitType
                                            .setPermitTypeInspectionGroups(jsonArray
                                                    .getString(0));
                                }

                            }
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (SocketTimeoutException e) {
                        // A timeout gets its own flag; any other failure while connecting or
                        // reading counts as a parsing error.
                        errorReport.timeout = true;
                    } catch (Exception e) {
                        errorReport.parsingError = true;
                    }
                } else {
                    // Without a connection no request is made.
                    errorReport.internetWorking = false;
                }
                // The result is posted only while the fragment is attached to an activity whose
                // toString, by default starting with its class name, contains
                // ActivityPermitInspection; otherwise the flags are dropped and no message or
                // navigation follows.
                if (getActivity() != null) {
                    if (getActivity().toString().contains(
                            "ActivityPermitInspection")) {
                        handler.post(runnable);
                    }
                }
            }
        };
        thread.start();
    }


    /**
     * Shows msg with an OK button that only dismisses it; the dialog can also be closed with the
     * back key.
     */
    private void displayAlert(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setMessage(msg).setPositiveButton(
                getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }


}
