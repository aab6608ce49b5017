/*
 * Fetches the inspection dates available for a record and inspection type from the server, lists
 * them, and lets the user pick one to go on to submitting the inspection. onCreate computes a
 * start date, then a worker thread requests up to 30 dates and parses them into a
 * SelectDateManager. It posts a runnable to the main thread that either shows an error or fills
 * the list. An expired token starts a login through AccelaApis, and onTaskComplete then reruns the
 * whole load. Tapping a date stores its server form in Common.scheduledDate and opens the submit
 * screen, and a reported reschedule closes this screen too.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAvailableInspectionDate extends Activity implements
		Task {

	private ListView listViewDate;
	private int selectedDateItemId = -1;
	/**
	 * recordId, inspectionTypeId, inspType and strDateToMatch are static inputs read by this
	 * screen but not assigned in it, while currentDate is rewritten on each load.
	 */
	public static String recordId = "";
	public static String inspectionTypeId = "", inspectionId = "";
	public static String currentDate = "";
	public static Common.INSP_TYPE_DATE inspType = Common.INSP_TYPE_DATE.PERMIT;
	/**
	 * Expected as "yyyy-MM-dd". It is matched against each date's server form with " 00:00:00"
	 * appended.
	 */
	public static String strDateToMatch = "";

	private SelectDateManager dateManager;

	private ProgressBar progressBar;
	TextView textViewError;
	private ProgressDialog progressDialog;
	private AdapterDate adapterDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_date));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_date);

		initialization();
		loadInspectionDates();
	}

	private void initialization() {
		listViewDate = (ListView) findViewById(R.id.listViewCategory);
		listViewDate.setOnItemClickListener(itemClickListener);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textViewError = (TextView) findViewById(R.id.textViewError);

	}

	private void loadInspectionDates() {
		// Indeterminate and not cancelable, so it stays up until the posted runnable dismisses it.
		progressDialog = ProgressDialog.show(this,
				getString(R.string.txt_loading),
				getString(R.string.txt_pleasewait), true, false);

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);

		@SuppressWarnings("SpellCheckingInspection") SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");

		// The calendar was shifted by a whole day, so it keeps the current time of day. At 07:30
		// exactly this is false, because only minutes above 30 count at hour 7. From 07:31 it is
		// true.
		boolean moveNextDay = (c.get(Calendar.HOUR_OF_DAY) == 7 && c
				.get(Calendar.MINUTE) > 30) || c.get(Calendar.HOUR_OF_DAY) > 7;

		// Until 7:30 the start date stays one day back; after 7:30 it moves
		// forward to today.
		if (moveNextDay) {
			c.add(Calendar.DATE, 1);
		}

		// Sent to the server as the startDate query parameter.
		currentDate = dateFormat.format(c.getTime());
		loadAvailableInspectionDates();
	}

	private void displayAvailableDates() {

		// dateManager is assigned only when the server returns a non-empty result, so on a first
		// load with no dates it stays null and the error text is shown.
		if (dateManager != null && dateManager.getSize() > 0) {
			// Only in INSPECTION mode is the row whose server date falls on strDateToMatch
			// ("yyyy-MM-dd") pre-selected. In other modes the selection flags are left as they are.
			if (inspType == Common.INSP_TYPE_DATE.INSPECTION) {
				for (int i = 0; i < dateManager.getSize(); i++) {
					if (dateManager.getDateAt(i).getDateServer()
							.equals(strDateToMatch + " 00:00:00")) {
						dateManager.getDateAt(i).setSelected(true);
					} else {
						dateManager.getDateAt(i).setSelected(false);
					}
				}
			}
			// A new adapter is built on every display and bound to the current dateManager.
			adapterDate = new AdapterDate(this,
					R.layout.row_inspection_code_date, dateManager);
			listViewDate.setAdapter(adapterDate);
			adapterDate.notifyDataSetChanged();

			listViewDate.setVisibility(View.VISIBLE);
			textViewError.setVisibility(View.GONE);
		} else {
			listViewDate.setVisibility(View.GONE);
			textViewError.setVisibility(View.VISIBLE);
			textViewError.setText(getString(R.string.txt_error_noavailabledatesfound));
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clearing every flag first means at most the tapped row can stay selected.
			for (int j = 0; j < dateManager.getSize(); j++) {
				dateManager.getDateAt(j).setSelected(false);
			}

			if (dateManager.getDateAt(position).isSelected()) {
				dateManager.getDateAt(position).setSelected(false);
			} else {
				dateManager.getDateAt(position).setSelected(true);
			}

			adapterDate.notifyDataSetChanged();

			// This is the "yyyy-MM-dd 00:00:00" form built during parsing, not the display text.
			Common.scheduledDate = dateManager.getDateAt(position)
					.getDateServer();

			Intent intent = new Intent(ActivityAvailableInspectionDate.this,
					ActivitySubmitPermitInspection.class);
			// Its outcome is handled in onActivityResult.
			startActivityForResult(intent, Constants.ACTIVITY_SUBMIT_PERMIT_INSPECTION);

		}
	};

	private void displayAlert(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				ActivityAvailableInspectionDate.this);
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setCancelable(true);
		alert.show();
	}

	private void loadAvailableInspectionDates() {
		// Created on the main thread, so the runnable posted from the worker runs there and can
		// touch views.
		final Handler handler = new Handler();
		// Shared between the worker, which sets its flags, and the runnable, which reads them. The
		// checks below run in a fixed order and the first set flag decides the outcome.
		final ErrorReport errorReport = new ErrorReport();
		Runnable runnble = new Runnable() {
			@Override
			public void run() {
				// Dismissed before any branch, so every outcome closes the loading dialog.
				progressDialog.dismiss();
				if (!errorReport.internetWorking) {
					Toast.makeText(ActivityAvailableInspectionDate.this,
							getString(R.string.txt_error_internet),
							Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.parsingError) {
					Toast.makeText(ActivityAvailableInspectionDate.this,
							getString(R.string.txt_error_parse),
							Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.timeout) {
					Toast.makeText(ActivityAvailableInspectionDate.this,
							getString(R.string.txt_error_timeout),
							Toast.LENGTH_LONG).show();
					return;
				}

				// A new progress dialog stays open while the login runs. On success,
				// onTaskComplete closes it and calls loadInspectionDates again, which opens its
				// own dialog and repeats the whole request.
				if (errorReport.tokenExpired) {
					progressDialog = ProgressDialog.show(
							ActivityAvailableInspectionDate.this,
							getString(R.string.txt_loading),
							getString(R.string.txt_pleasewait), true, false);
					AccelaApis accelaApis = new AccelaApis();
					accelaApis.loadAgencyLogin(
							ActivityAvailableInspectionDate.this,
							ActivityAvailableInspectionDate.this,
							Constants.TASK_LOGIN);
					return;
				}

                if (errorReport.unAuthorized) {
                    Toast.makeText(ActivityAvailableInspectionDate.this,
                            getString(R.string.txt_error_unAuthorized),
                            Toast.LENGTH_LONG).show();
                    return;
                }

				displayAvailableDates();

			}
		};

		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(ActivityAvailableInspectionDate.this)) {
					try {
						// The limit=30 parameter caps how many dates the server returns.
						String url = Constants.URL
								+ Constants.URL_AVAILABLE_DATES + "recordId="
								+ recordId + "&typeId=" + inspectionTypeId
								+ "&startDate=" + currentDate
								+ "&limit=30&lang=" + Common.lang
								+ "&validateScheduleNumOfDays=true&validateCutOffTime=true";
						// Only spaces are escaped here. The other characters in the inputs go into
						// the URL as they are.
						url = url.replaceAll(" ", "%20");
						URL urlObject = new URL(url);
						URLConnection urlConnection = urlObject.openConnection();
						urlConnection.setRequestProperty("x-accela-appid",
								Constants.ACCELA_AGENCY_APPID);
						// The stored token is sent as the Authorization header value unchanged.
						urlConnection.setRequestProperty("Authorization",
								Common.userDetail.getToken());
						urlConnection.setRequestProperty("Content-Type",
								"application/json");
						urlConnection.setRequestProperty("Accept",
								"application/json");

						// The response body stream is taken from Common.validateHeaderFields.
						InputStream in = Common.validateHeaderFields((HttpURLConnection) urlConnection);

						BufferedInputStream bufferedInputStream = new BufferedInputStream(
								in);

						// 400 is only the starting capacity, and the buffer grows as bytes are
						// appended.
						ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(
								400);

						int current;

						while ((current = bufferedInputStream.read()) != -1) {
							byteArrayBuffer.append((byte) current);
						}
						bufferedInputStream.close();
						((HttpURLConnection) urlConnection).disconnect();

						// The bytes are decoded with the platform default charset.
						String response = new String(
								byteArrayBuffer.toByteArray());

						try {
							JSONObject jsonObject = new JSONObject(response);
							// A body carrying "code" is treated as an error. Status 401 sets
							// tokenExpired and 500 sets unAuthorized, while any other status sets
							// no flag, so the runnable falls through to displayAvailableDates.
							if (jsonObject.has("code")) {
								int status = jsonObject.getInt("status");
								if (status == 401) {
									errorReport.tokenExpired = true;
								} else if (status == 500)
									errorReport.unAuthorized = true;
							} else {

								// The digits "00:00:00" are literal text in this pattern. A result
								// string with any other time part, such as " 08:00:00", fails to
								// parse and marks the whole response as a parsing error.
								SimpleDateFormat dateServerFormat = new SimpleDateFormat(
										"yyyy-MM-dd 00:00:00");
								SimpleDateFormat dateViewFormat = new SimpleDateFormat(
										"EEEE, MM-dd-yyyy");

								JSONArray jsonArray = jsonObject
										.getJSONArray("result");
								if (jsonArray.length() > 0) {
									SelectDate selectDate = new SelectDate();
									// Replaced on each non-empty response. It is written on the
									// worker and read on the main thread only after the post.
									dateManager = new SelectDateManager();
									for (int i = 0; i < jsonArray.length(); i++) {
										selectDate = new SelectDate();
										Date date = dateServerFormat
												.parse(jsonArray.getString(i));
										selectDate.setDate(dateViewFormat
												.format(date));
										// Formatting again with the server pattern gives the exact
										// string that Common.scheduledDate is set to.
										selectDate.setDateServer(dateServerFormat
												.format(date));
										dateManager.addDate(selectDate);
									}
								}
							}
						} catch (Exception e) {
							// This catches JSON and date failures in the body. The outer handlers
							// below cover connection and reading errors.
							errorReport.parsingError = true;
						}

					} catch (SocketTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else
					errorReport.internetWorking = false;
				// Posted on every path, so the dialog is always dismissed and a result is always
				// shown.
				handler.post(runnble);
			}
		};
		thread.start();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns false even after handling the home button.
		return false;
	}

	@Override
	public void onTaskComplete(int taskId) {
		if (taskId == Constants.TASK_LOGIN) {
			// Closes the dialog opened for the login before loadInspectionDates opens a new one.
			progressDialog.dismiss();
			loadInspectionDates();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked regardless of requestCode and resultCode, relying only on the static flag from
		// the submit screen.
		if (ActivitySubmitPermitInspection.rescheduled) {
			finish();
		}
	}
}
