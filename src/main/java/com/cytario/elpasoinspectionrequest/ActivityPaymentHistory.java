/*
 * Shows one permit's summary and its payment history, fetched from the backend. onCreate fills the
 * header from the static permit, then starts a worker thread that builds the request URL, reads
 * the JSON reply into paymentHistoryList and records any failure in a shared ErrorReport. The
 * thread then always posts a runnable through a main-thread Handler. That runnable reports the
 * first error it finds or redraws the screen. When the token has expired, it starts a login with
 * this activity as the Task callback, and onTaskComplete runs the whole fetch again.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPaymentHistory extends Activity implements Task {

    /**
     * Static, so callers must assign it before starting this activity; the header fields and the
     * request URL are both read from it.
     */
    public static Permit permit = new Permit();
    private TextView textViewRecordNumber, textViewPermitType, textViewAddress, textViewBalance;
    private ListView listViewInspectionHistory;
    private AdapterPaymentHistory adapterPaymentHistory;
    private ProgressDialog progressDialog;
    /**
     * Stays null until a response has been read, and displayPaymentHistory treats null as "not
     * loaded yet" rather than "no payments".
     */
    private ArrayList<PaymentHistory> paymentHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.txt_payment_history));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_payment_history);
        initialization();
        // Runs before any data arrives, so paymentHistoryList is still null and only the permit
        // header is filled; no list and no dialog appear yet.
        displayPaymentHistory();
        loadPaymentDetailFromBackend();
    }

    private void initialization() {
        textViewRecordNumber = (TextView) findViewById(R.id.textViewPermitRecordNo);
        textViewPermitType = (TextView) findViewById(R.id.textViewPermitType);
        textViewAddress = (TextView) findViewById(R.id.textViewPermitAddress);
        textViewBalance = (TextView) findViewById(R.id.textViewPermitBalance);
        listViewInspectionHistory = (ListView) findViewById(R.id.listViewInspectionHistory);
    }

    private void displayPaymentHistory() {
        findViewById(R.id.linearLayoutText).setVisibility(View.VISIBLE);
        textViewRecordNumber.setText(permit.getCustomId());
        textViewPermitType.setText(permit.getTypeDisplay());
        textViewAddress.setText(permit.getAddress());
        // The balance string is parsed as a double and shown with two decimals, e.g. "12.5"
        // becomes "$12.50"; a non-numeric balance would throw NumberFormatException here.
        textViewBalance.setText(String.format("$%.2f", Double.valueOf(permit.getBalance())));
        // Null skips the list entirely; a loaded but empty list shows the "No Payment History"
        // alert instead of an empty ListView.
        if (paymentHistoryList != null) {
            if (paymentHistoryList.size() > 0) {
                adapterPaymentHistory = new AdapterPaymentHistory(this, R.layout.row_payment_history, paymentHistoryList);
                listViewInspectionHistory.setAdapter(adapterPaymentHistory);
                adapterPaymentHistory.notifyDataSetChanged();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("No payments history found for the permit.");
                builder.setTitle("No Payment History");
                builder.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    }

    private void loadPaymentDetailFromBackend() {
        progressDialog = ProgressDialog.show(this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
        // Created on the main thread, so the runnable posted to it can touch views; the worker
        // thread below never updates the UI itself.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The flags are checked in a fixed order: no internet, then parse error, timeout,
                // expired token, unauthorized. Only the first flag that is set takes effect, and
                // with no flag set the code falls through to dismiss the dialog and redraw.
                if (!errorReport.internetWorking) {
                    Toast.makeText(ActivityPaymentHistory.this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) progressDialog.dismiss();
                } else {
                    if (errorReport.parsingError) {
                        Toast.makeText(ActivityPaymentHistory.this, getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
                        if (progressDialog != null) progressDialog.dismiss();
                        return;
                    }
                    if (errorReport.timeout) {
                        Toast.makeText(ActivityPaymentHistory.this, getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                        if (progressDialog != null) progressDialog.dismiss();
                        return;
                    }
                    // Dismisses this dialog, since the retry shows its own; the login reports
                    // back through onTaskComplete, which calls loadPaymentDetailFromBackend again
                    // for a fresh request.
                    if (errorReport.tokenExpired) {
                        if (progressDialog != null) progressDialog.dismiss();
                        new AccelaApis().loadAgencyLogin(ActivityPaymentHistory.this, ActivityPaymentHistory.this, Constants.TASK_LOGIN);
                        return;
                    }
                    if (errorReport.unAuthorized) {
                        Toast.makeText(ActivityPaymentHistory.this, getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                        if (progressDialog != null) progressDialog.dismiss();
                        return;
                    }
                }
                if (progressDialog != null) progressDialog.dismiss();
                displayPaymentHistory();
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(ActivityPaymentHistory.this)) {
                    try {
                        String url = Constants.URL + Constants.URL_PAYMENT_HISTORY;
                        // The "_____" placeholder in the URL template is replaced with the
                        // permit's managed id. Afterwards only spaces are encoded, as %20, and
                        // other characters are sent unchanged.
                        url = url.replace("_____", permit.getIdManaged());

                        url = url.replaceAll(" ", "%20");

                        URL urlObject = new URL(url);
                        URLConnection ucon = urlObject.openConnection();
                        ucon.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
                        // The stored user token is sent as the whole Authorization header value.
                        ucon.setRequestProperty("Authorization", Common.userDetail.getToken());
                        ucon.setRequestProperty("Content-Type", "application/json");
                        ucon.setRequestProperty("Accept", "application/json");
                        // The response body stream comes from Common.validateHeaderFields rather
                        // than directly from the connection.
                        InputStream is = Common.validateHeaderFields((HttpURLConnection) ucon);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        // Starts with a 400-byte capacity and grows as bytes are appended one by
                        // one from the buffered stream until read returns -1.
                        ByteArrayBuffer baf = new ByteArrayBuffer(400);
                        int current = 0;
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        bis.close();
                        // Decodes with the platform default charset.
                        String result = new String(baf.toByteArray());

                        // Replaced before parsing, so it is non-null from here on even if parsing
                        // fails. It is written on this worker thread and read on the main thread
                        // only after the handler post.
                        paymentHistoryList = new ArrayList<>();

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A "code" key marks an error body: status 401 sets tokenExpired and
                            // 500 sets unAuthorized. Any other status sets no flag, so the
                            // runnable shows the empty-list alert.
                            if (jsonObject.has("code")) {
                                if (jsonObject.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else if (jsonObject.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                            } else if (jsonObject.has("result")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject paymentJson = jsonArray.getJSONObject(i);
                                        PaymentHistory paymentHistory = new PaymentHistory();

                                        if (paymentJson.has("paymentDate")) {
                                            // Dates must match "yyyy-MM-dd HH:mm:ss" and are read
                                            // in the device time zone; text that doesn't match
                                            // throws ParseException, which the inner catch turns
                                            // into parsingError. The timestamp is stored as epoch
                                            // milliseconds in string form.
                                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(paymentJson.getString("paymentDate"));
                                            paymentHistory.setPaymentDate(date);
                                            paymentHistory.setPaymentDateTimeStamp(String.valueOf(date.getTime()));
                                        }
                                        if (paymentJson.has("amount")) {
                                            paymentHistory.setAmount(paymentJson.getString("amount"));
                                        }
                                        if (paymentJson.has("paymentMethod")) {
                                            paymentHistory.setPaymentMethod(paymentJson.getString("paymentMethod"));
                                        }
                                        if (paymentJson.has("paymentStatus")) {
                                            paymentHistory.setPaymentStatus(paymentJson.getString("paymentStatus"));
                                        }
                                        if (paymentJson.has("receiptId")) {
                                            paymentHistory.setReceiptId(paymentJson.getString("receiptId"));
                                        }
                                        if (paymentJson.has("transactionCode")) {
                                            paymentHistory.setTransactionCode(paymentJson.getString("transactionCode"));
                                        }
                                        paymentHistoryList.add(paymentHistory);
                                    }
                                    // Sorted only when at least one entry exists, using
                                    // ComparatorPaymentHistory's ordering.
                                    Collections.sort(paymentHistoryList, new ComparatorPaymentHistory());
                                }
                            }
                        } catch (Exception ex) {
                            errorReport.parsingError = true;
                        }
                    } catch (SocketTimeoutException ex) {
                        errorReport.timeout = true;
                    } catch (Exception ex) {
                        errorReport.parsingError = true;
                    }
                } else {
                    // No request is made, and the runnable shows the internet error.
                    errorReport.internetWorking = false;
                }
                // Posted on every path, success or failure, so the progress dialog is always dealt
                // with on the main thread.
                handler.post(runnable);
            }
        };
        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even after handling Home.
        return false;
    }

    @Override
    public void onTaskComplete(int taskid) {
        if (taskid == Constants.TASK_LOGIN) {
            loadPaymentDetailFromBackend();
        }
    }
}
