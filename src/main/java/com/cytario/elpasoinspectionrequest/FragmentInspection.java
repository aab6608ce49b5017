/*
 * Shows the user's scheduled inspections in a list where each row has a reschedule button and a
 * cancel button, and refreshes that list from the backend. A refresh marks every permit in
 * FragmentPermit.permitManager as downloading and clears the shared static
 * inspectionManagerDisplay. It then starts loads that pass this fragment as the Task, and they
 * report back through onTaskComplete. Each TASK_INSPECTION callback clears the downloading flag of
 * the permit at inspectionCounter, and the list is redrawn only once no permit is still
 * downloading. Rescheduling hands its data to other activities through their static fields, while
 * cancelling sends a DELETE request and then reloads.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInspection extends Fragment implements Task {

    /**
     * Shared static list behind the adapter; loadInspectionsFromBackend clears it and the loaders
     * it starts fill it, so every reader sees the same contents.
     */
    public static InspectionManager inspectionManagerDisplay = new InspectionManager();
    /**
     * Index of the next permit whose downloading flag a TASK_INSPECTION callback clears, so
     * callbacks are matched to permits by arrival order; reset to 0 once nothing is busy.
     */
    public static int inspectionCounter = 0;

    public static RelativeLayout relativeLayoutRefresh;
    private Menu optionsMenu;
    private MenuItem refreshItem;
    /**
     * Starts true so that a menu created before the first load finishes shows the progress
     * spinner.
     */
    private boolean refreshing = true;
    private ListView listViewInspection;
    private TextView textViewError;

    private View.OnClickListener clickListenerReschedule;
    private View.OnClickListener clickListenerCancel;

    /**
     * Kept in a field so the Yes handler and a later TASK_LOGIN_CANCEL_INSP retry in
     * onTaskComplete both cancel the same row.
     */
    private int positionCancelInsp = 0;

    public static final String TAG = "FragmentInspection";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which installs the refresh item.
        setHasOptionsMenu(true);
    }

    // Returns the permit with the given custom id, or an empty permit if none matches
    private Permit getPermitWithCustomID(String customId) {
        // Starts as a new empty Permit so callers never get null, even when no custom id matches.
        Permit permit = new Permit();

        try {

            Log.e(TAG, "getPermitWithCustomID: " + customId);

            int count = FragmentPermit.permitManager.getPermitList().size();
            for (int i = 0; i < count; i++) {
                Permit candidate = FragmentPermit.permitManager.getPermitList().get(i);
                // The scan continues after a match, so with duplicate custom ids the last match
                // wins; any exception, such as from a null custom id, ends the scan and returns
                // whatever was found so far.
                if (candidate.getCustomId().equals(customId)) {
                    permit = candidate;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permit;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_inspection, null);
        listViewInspection = (ListView) rootView.findViewById(R.id.listViewInspections);
        textViewError = (TextView) rootView.findViewById(R.id.textViewInspectionError);

        relativeLayoutRefresh = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutRefresh);

        clickListenerReschedule = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is expected to hold the row's position in inspectionManagerDisplay as an
                // Integer, otherwise the cast throws.
                int pos = (Integer) v.getTag();

                Permit permit = getPermitWithCustomID(inspectionManagerDisplay.getInspectionAt(pos).getCustomId());

                // For every permit type except LICENSE_NUMBER the permit goes through
                // ActivityValidate first, handed over in static fields rather than in the intent;
                // if no id matched, this is the empty Permit.
                if (Common.permitType != Common.PERMIT_TYPE.LICENSE_NUMBER) {
                    ActivityValidate.customId = permit.getCustomId();

                    Log.e("Passing id from Inspection", "ActivityValidate.customId: " + ActivityValidate.customId);
                    Intent intent = new Intent(getActivity(), ActivityValidate.class);
                    intent.putExtra("isfromlogin", false);

                    Common.PASSING_PERMIT = permit;

                    startActivityForResult(intent, Constants.ACTIVITY_VALIDATE);

                } else {
                    // A hold condition on the permit blocks rescheduling and only shows a message.
                    if (permit.holdConditionExists()) {


                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setMessage("Inspections cannot be scheduled. Please contact development center.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    } else {

                        // The date screen and submit screen read these static fields, so they must
                        // be set before the activity starts; strDateToMatch carries the current
                        // schedule date.
                        ActivityAvailableInspectionDate.inspectionTypeId = inspectionManagerDisplay.getInspectionAt(pos).getTypeId();
                        ActivityAvailableInspectionDate.recordId = inspectionManagerDisplay.getInspectionAt(pos).getRecordId();
                        ActivityAvailableInspectionDate.strDateToMatch = inspectionManagerDisplay.getInspectionAt(pos).getScheduleDate();
                        ActivityAvailableInspectionDate.inspectionId = inspectionManagerDisplay.getInspectionAt(pos).getId();
                        ActivitySubmitPermitInspection.strName = inspectionManagerDisplay.getInspectionAt(pos).getContactFirstName();
                        ActivitySubmitPermitInspection.strPhoneNumber = inspectionManagerDisplay.getInspectionAt(pos).getContactPhoneNumber();
                        ActivitySubmitPermitInspection.strComments = inspectionManagerDisplay.getInspectionAt(pos).getComments();

                        ActivityAvailableInspectionDate.inspType = Common.INSP_TYPE_DATE.INSPECTION;
                        Intent intent = new Intent(getActivity(), ActivityAvailableInspectionDate.class);
                        startActivityForResult(intent, Constants.ACTIVITY_SELECT_DATE);
                    }
                }
            }
        };

        clickListenerCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionCancelInsp = (Integer) v.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.txt_msg_cancelinspection));
                builder.setPositiveButton(getString(R.string.txt_msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Stored in the field so the response handlers in
                        // cancelScheduledInspection can dismiss it.
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), false, false);

                        cancelScheduledInspection(positionCancelInsp);
                    }
                });
                builder.setNegativeButton(getString(R.string.txt_msg_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        };

        return rootView;
    }

    // Shows the inspection list, or an error text when the list is empty
    private void displayInspectionRequest() {
        if (inspectionManagerDisplay != null) {
            if (inspectionManagerDisplay.getSize() > 0) {

                // The scroll position is saved before a new adapter replaces the old one and
                // restored afterwards, so if row 12 was at the top it stays there after a redraw.
                int firstVisiblePostion = listViewInspection.getFirstVisiblePosition();
                // No adapter is built while the fragment is detached, since the adapter needs a
                // context.
                if (getActivity() != null) {
                    AdapterInspections adapterInspection = new AdapterInspections(getActivity(), R.layout.row_inspection, inspectionManagerDisplay, clickListenerReschedule, clickListenerCancel);
                    listViewInspection.setAdapter(adapterInspection);
                    adapterInspection.notifyDataSetChanged();
                    listViewInspection.setVisibility(View.VISIBLE);
                    textViewError.setVisibility(View.GONE);

                    listViewInspection.setSelectionFromTop(firstVisiblePostion, 0);
                }
            } else
                try {
                    // Errors are swallowed here; for example getString throws when the fragment is
                    // not attached.
                    listViewInspection.setVisibility(View.GONE);
                    textViewError.setVisibility(View.VISIBLE);
                    textViewError.setText(getString(R.string.txt_msg_nolistfound));
                } catch (Exception e) {

                }
        }
    }


    public void checkInspectionAndDisplay() {
        // Called after each load step; only when no permit is downloading does it reset the
        // counter, stop the spinner and draw the list, otherwise the refresh overlay stays
        // visible.
        if (!isManagerBusy()) {

            inspectionCounter = 0;
            refreshing = false;
            setRefreshActionButtonState(refreshing);
            relativeLayoutRefresh.setVisibility(View.GONE);
            displayInspectionRequest();
        } else {
            relativeLayoutRefresh.setVisibility(View.VISIBLE);
        }
    }


    /**
     * True while any permit still has its downloading flag set; an empty permit list counts as
     * idle.
     */
    private boolean isManagerBusy() {
        for (Permit permit : FragmentPermit.permitManager.getPermitList()) {
            if (permit.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    // Marks every permit except the "loadMore" entry as downloading and reloads inspections and conditions
    public void loadInspectionsFromBackend() {

        // The "loadMore" entry is cleared rather than set, so it never keeps isManagerBusy true.
        for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
            if (FragmentPermit.permitManager.getPermitAt(i).getName().equalsIgnoreCase("loadMore")) {
                FragmentPermit.permitManager.getPermitAt(i).setDownloading(false);
            } else {
                FragmentPermit.permitManager.getPermitAt(i).setDownloading(true);
            }
        }

        if (inspectionManagerDisplay!=null) {
            // Cleared before the loads start so that new results do not mix with the old list.
            inspectionManagerDisplay.Clear();
        }

        relativeLayoutRefresh.setVisibility(View.VISIBLE);

        refreshing = true;
        setRefreshActionButtonState(refreshing);

        // Both loaders receive this fragment as their Task, so their progress comes back through
        // onTaskComplete.
        Common.loadInspectionsFromRecordId(getActivity(), this, 0);
        Common.loadConditionsFromRecordId(getActivity(), this, 0);// condition code load here
    }

    ProgressDialog progressDialog;

    public void cancelScheduledInspection(final int inspectionItemPosition) {
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(getActivity())) {
            try {

                // The inspection id is read when the request is built; for example id 123 gives
                // URL + URL_CANCEL_SCHEDULE + "123/cancel?lang=" + Common.lang.
                String URL = Constants.URL + Constants.URL_CANCEL_SCHEDULE + inspectionManagerDisplay.getInspectionAt(inspectionItemPosition).getId() + "/cancel?lang=" + Common.lang;

                AccelaApis.client.delete(URL, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // Relies on the caller having shown progressDialog; both the confirm
                        // dialog and onTaskComplete show it before calling here.
                        progressDialog.dismiss();
                        try {
                            JSONArray result = response.getJSONArray("result");

                            // At most one row is removed, at the first result entry whose
                            // isSuccess equals "true" ignoring case; the position is the one
                            // captured when the cancel began.
                            for (int i = 0; i < result.length(); i++) {
                                if (result.getJSONObject(i).getString("isSuccess").equalsIgnoreCase("true")) {
                                    inspectionManagerDisplay.removeInspectionAt(inspectionItemPosition);
                                    errorReport.postedSuccessfully = true;
                                    break;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The list is redrawn first so a removed row disappears at once, and then
                        // a full reload fetches fresh data.
                        displayInspectionRequest();
                        loadInspectionsFromBackend();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        try {
                            // Every failure status ends in the same alert below; only the flags on
                            // errorReport differ.
                            if (statusCode == 401) {
                                errorReport.tokenExpired = true;
                            } else if (statusCode == 500) {
                                errorReport.unAuthorized = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();

                        displayAlert(getString(R.string.txt_msg_errorcancellingscheduledinsp));
                    }
                });
            } catch (Exception e) {
                errorReport.parsingError = true;
                progressDialog.dismiss();
                displayAlert(getString(R.string.txt_msg_errorcancellingscheduledinsp));
            }
        } else {
            errorReport.internetWorking = false;
            progressDialog.dismiss();
            displayAlert(getString(R.string.txt_error_internet));
        }
    }

    /**
     * Shows a dismissible message with a single OK button; it needs the fragment attached for
     * getActivity and getString.
     */
    private void displayAlert(String Message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Message);
        builder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }


    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }

    /**
     * TASK_LOGIN_CANCEL_INSP retries the pending cancel for positionCancelInsp, and
     * TASK_INSPECTION_DOWNLOADED only rechecks. TASK_INSPECTION also marks the permit at
     * inspectionCounter as done and advances the counter. For example, with three permits the
     * third callback clears index 2, and the list appears once none are downloading.
     */
    @Override
    public void onTaskComplete(int taskId) {
        if (taskId == Constants.TASK_LOGIN_CANCEL_INSP) {
            // Unlike the confirm path, this dialog can be cancelled by the user (last argument
            // true).
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), false, true);

            cancelScheduledInspection(positionCancelInsp);
        } else if (taskId == Constants.TASK_INSPECTION_DOWNLOADED) {


            checkInspectionAndDisplay();
        } else if (taskId == Constants.TASK_INSPECTION) {
            FragmentPermit.permitManager.getPermitAt(inspectionCounter).setDownloading(false);
            inspectionCounter++;
            checkInspectionAndDisplay();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        optionsMenu = menu;
        // The refresh item is looked up right after inflation so the spinner shows if a load is
        // already running.
        menuInflater.inflate(R.menu.activity_home, optionsMenu);
        refreshItem = optionsMenu.findItem(R.id.menuRefresh);
        setRefreshActionButtonState(refreshing);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuRefresh:
                loadInspectionsFromBackend();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setRefreshActionButtonState(final boolean refreshing) {
        // Does nothing until the menu exists; onCreateOptionsMenu applies the current state once
        // it does.
        if (optionsMenu != null) {
            if (refreshItem != null) {
                if (refreshing) {
                    // A progress action view replaces the icon while loading; null restores the
                    // icon.
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The reload depends on this static flag, not on requestCode or resultCode, and the flag
        // is reset so that one reschedule triggers only one reload.
        if (ActivitySubmitPermitInspection.rescheduled) {
            ActivitySubmitPermitInspection.rescheduled = false;
            loadInspectionsFromBackend();
        }
    }
}
