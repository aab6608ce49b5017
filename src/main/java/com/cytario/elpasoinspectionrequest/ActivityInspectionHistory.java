/*
 * Shows the past inspections of the permit held in the static `permit` field. A blocking progress
 * dialog appears first. A background thread then fetches that permit's inspections as JSON and
 * parses the finished ones into a fresh `InspectionManager`. The thread records any failure in a
 * shared `ErrorReport` and posts a `Runnable` to a `Handler`. On the UI thread the `Runnable`
 * either reports the first error flag it finds or renders the list. An expired token triggers an
 * agency login, and `onTaskComplete` then repeats the whole load.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityInspectionHistory extends Activity implements Task {

	private ListView listViewInspectionHistory;
	private TextView textViewRecordNumber, textViewPermitType, textViewAddress;

	private ProgressDialog progressDialog;
	private InspectionManager inspectionManager;

	/**
	 * Static and shared across instances, so the caller must fill it before starting this
	 * activity; the header texts and the request URL are both read from it.
	 */
	public static Permit permit = new Permit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(getString(R.string.txt_inspection_history));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_inspection_history);

		initialization();

		loadInspectionDetailFromBackend();
	}

	private void initialization() {
		textViewRecordNumber = findViewById(R.id.textViewPermitRecordNo);
		textViewPermitType = findViewById(R.id.textViewPermitType);
		textViewAddress = findViewById(R.id.textViewPermitAddress);

		listViewInspectionHistory = findViewById(R.id.listViewInspectionHistory);
	}

	private void displayInspectionHistory() {

		// The header block is only made visible once data has arrived, so it stays hidden while
		// loading and after an error.
		findViewById(R.id.linearLayoutText).setVisibility(View.VISIBLE);

		textViewRecordNumber.setText(permit.getCustomId());
		textViewPermitType.setText(permit.getTypeDisplay());
		textViewAddress.setText(permit.getAddress());

		// The background thread only replaces `inspectionManager` when the response has at least
		// one inspection, so an empty result reaches here as null and is shown as an empty list.
		if (inspectionManager == null) {
			inspectionManager = new InspectionManager();
		}
		AdapterInspectionHistory adapterInspectionHistory = new AdapterInspectionHistory(
				ActivityInspectionHistory.this, R.layout.row_inspection_history, inspectionManager);
		listViewInspectionHistory.setAdapter(adapterInspectionHistory);
		adapterInspectionHistory.notifyDataSetChanged();

	}

	private void loadInspectionDetailFromBackend() {
		// Indeterminate and not cancelable, so the user waits until the posted `Runnable`
		// dismisses it on every path.
		progressDialog = ProgressDialog.show(ActivityInspectionHistory.this, getString(R.string.txt_loading),
				getString(R.string.txt_pleasewait), true, false);

		// Created on the calling (UI) thread, so runnables posted to it from the worker run there,
		// which the toasts and view updates need.
		final Handler handler = new Handler();

		// Written by the worker thread and read only after `handler.post`, so the `Runnable` sees
		// the flags set during this one request.
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Flags are checked in a fixed order and the first one set wins; for example a
				// response with status 401 sets only `tokenExpired` and leads to the login branch,
				// not a toast.
				if (!errorReport.internetWorking) {
					Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_internet),
							Toast.LENGTH_LONG).show();

					if (progressDialog != null)
						progressDialog.dismiss();

					return;
				} else if (errorReport.parsingError) {

					Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_parse),
							Toast.LENGTH_LONG).show();

					if (progressDialog != null)
						progressDialog.dismiss();

					return;
				} else if (errorReport.timeout) {

					Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_timeout),
							Toast.LENGTH_LONG).show();

					if (progressDialog != null)
						progressDialog.dismiss();

					return;
				} else if (errorReport.tokenExpired) {

					if (progressDialog != null)
						progressDialog.dismiss();

					// This activity is passed as the callback, so when login reports `TASK_LOGIN`,
					// `onTaskComplete` reloads the history with the new token.
					AccelaApis accelaApis = new AccelaApis();
					accelaApis.loadAgencyLogin(ActivityInspectionHistory.this, ActivityInspectionHistory.this,
							Constants.TASK_LOGIN);

					return;
				} else if (errorReport.unAuthorized) {

					Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_unAuthorized),
							Toast.LENGTH_LONG).show();

					if (progressDialog != null)
						progressDialog.dismiss();

					return;
				}

				if (progressDialog != null)
					progressDialog.dismiss();

				displayInspectionHistory();
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				if (Common.isInternetConnectionAvailable(ActivityInspectionHistory.this)) {
					try {

						// The `_____` placeholder in the path template is replaced by the permit's
						// managed id, then spaces are percent-encoded so `URL` accepts them.
						String url = Constants.URL
								+ Constants.URL_INSPECION_HISTORY.replace("_____", permit.getIdManaged());
						url = url.replaceAll(" ", "%20");
						URL urlObject = new URL(url);

						URLConnection urlConnection = urlObject.openConnection();
						urlConnection.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// The token comes from the shared `Common.userDetail`, which a prior login
						// must have filled.
						urlConnection.setRequestProperty("Authorization", Common.userDetail.getToken());
						urlConnection.setRequestProperty("Content-Type", "application/json");
						urlConnection.setRequestProperty("Accept", "application/json");

						InputStream is = Common.validateHeaderFields((HttpURLConnection) urlConnection);

						BufferedInputStream buffer = new BufferedInputStream(is);
						// 400 is only the starting capacity; the buffer grows as the stream is
						// copied one byte at a time.
						ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(400);
						int current = 0;

						while ((current = buffer.read()) != -1) {
							arrayBuffer.append((byte) current);
						}
						buffer.close();
						((HttpURLConnection) urlConnection).disconnect();

						// Decoded with the platform default charset.
						String response = new String(arrayBuffer.toByteArray());

						try {
							JSONObject jsonObject = new JSONObject(response);

							// An error object from the backend carries a "code" field
							if (jsonObject.has("code")) {
								if (jsonObject.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								}

								if (jsonObject.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}

								handler.post(runnable);
								return;
							}

							JSONArray inspectionArray = jsonObject.getJSONArray("inspections");

							// An empty array leaves the previous manager in place, which on a
							// reload after login keeps any earlier list.
							if (inspectionArray.length() > 0) {
								inspectionManager = new InspectionManager();

								for (int i = 0; i < inspectionArray.length(); i++) {
									JSONObject itemInspection = inspectionArray.getJSONObject(i);

									Inspection inspection = new Inspection();

									// Pending and scheduled inspections are skipped, so only ones
									// with another status enter the history.
									if (itemInspection.getJSONObject("status").getString("id")
											.equalsIgnoreCase("pending-pending")
											|| itemInspection.getJSONObject("status").getString("id")
													.equalsIgnoreCase("scheduled")) {
										continue;
									}

									if (itemInspection.getString("display") != null)
										inspection.setName(itemInspection.getString("display"));
									else
										inspection.setName("N/A");

									if (itemInspection.getJSONObject("status").getString("display") != null)
										inspection
												.setStatus(itemInspection.getJSONObject("status").getString("display"));
									else
										inspection.setStatus("N/A");

									// A record without an "inspector" key gets "N/A".
									if (itemInspection.has("inspector") && itemInspection.getJSONObject("inspector").getString("display") != null)
										inspection.setInspectordisplay(
												itemInspection.getJSONObject("inspector").getString("display"));
									else
										inspection.setInspectordisplay("N/A");

									// This exact inspector name is shown as an empty string.
									if (inspection.getInspectordisplay().equals("CGA1 CGA1"))
										inspection.setInspectordisplay("");

									String comments = "";
									if (itemInspection.has("comments")) {
										JSONArray commentsArray = itemInspection.getJSONArray("comments");

										// Each comment's content is followed by a blank line; two
										// comments "a" and "b" give "a\n\nb\n\n".
										for (int j = 0; j < commentsArray.length(); j++) {
											comments += commentsArray.getJSONObject(j).getString("content") + "\n\n";
										}
									}

									if (!comments.equals(""))
										inspection.setComments(comments);
									else
										inspection.setComments("N/A");

									if (itemInspection.has("scheduleDate")) {
										String scheduleDate = itemInspection.getString("scheduleDate");

										// The date is split into a day ("dd"), a short month name
										// ("MMM") and a year for the row. The millisecond
										// timestamp string is kept alongside. An unparsable date
										// throws and marks the whole response as a parse error.
										Date date = new SimpleDateFormat("yyyy-MM-dd").parse(scheduleDate);
										SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
										SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM");
										SimpleDateFormat simpleDateFormatDateYear = new SimpleDateFormat("yyyy-MM-dd");

										SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
										inspection.setScheduleDateDay(simpleDateFormatDay.format(date));
										inspection.setScheduleDateMonth(simpleDateFormatMonth.format(date));

										inspection.setScheduleDateYear(simpleDateFormatYear.format(date));

										inspection.setDateTimeStamp(String.valueOf(date.getTime()));
										inspection.setScheduleDate(simpleDateFormatDateYear.format(date));
									}

									inspectionManager.addInspection(inspection);
								}

								// The list is sorted by `ComparatorInspections` and then reversed,
								// so rows appear in the opposite of that comparator's order.
								Collections.sort(inspectionManager.getInspectionList(), new ComparatorInspections());
								Collections.reverse(inspectionManager.getInspectionList());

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

				// Every path that does not return early posts exactly once here, whether it
				// succeeded or failed.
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
		// Returns false for every item, including the handled home button.
		return false;
	}

	@Override
	public void onTaskComplete(int taskId) {
		if (taskId == Constants.TASK_LOGIN) {
			loadInspectionDetailFromBackend();
		}
	}

}
