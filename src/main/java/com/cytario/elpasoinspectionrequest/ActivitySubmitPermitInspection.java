/*
 * Collects a contact name, phone number and comments and sends them to the inspection service,
 * either as new schedule requests or as a reschedule of an existing inspection. A tap on the
 * submit area checks the fields, opens a progress dialog and picks a path from
 * ActivityAvailableInspectionDate.inspType. The INSPECTION type goes through an 8:30 same-day
 * cutoff to a single PUT reschedule. Any other type goes through a 7:30 cutoff to one POST per
 * entry in Common.recordTypeId. The date, record and type values are read from static fields of
 * Common and ActivityAvailableInspectionDate, so those must be set before this screen runs a
 * request. Each finished path dismisses the progress dialog and shows an alert, and the success
 * alert's OK finishes the activity.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the inspection submit screen
 *
 */

public class ActivitySubmitPermitInspection extends Activity implements Task {

	/**
	 * Opened by the click handler and dismissed at the end of whichever validation or request path
	 * follows.
	 */
	private ProgressDialog progressDialog;
	private EditText editTextContactName;
	private EditText editTextPhoneNumber;
	private EditText editTextComments;
	/**
	 * Index into Common.recordTypeId for the next POST. submitInspection advances it on each
	 * success and sets it back to 0 after the last post or after any failure.
	 */
	private int submitId = 0;
	/**
	 * Static, so the values outlive this instance. onCreate copies them into the form only for the
	 * INSPECTION type, and nothing in this class assigns them.
	 */
	public static String strName = "";
	public static String strPhoneNumber = "";
	public static String strComments = "";
	/**
	 * Set to true when the user confirms a successful submit or reschedule, just before finish. It
	 * is static, so it stays set after this activity is gone, and this class never sets it back to
	 * false.
	 */
	public static boolean rescheduled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(getString(R.string.txt_title_submit)); // Set Action Bar title
		getActionBar().setDisplayHomeAsUpEnabled(true); // Show back button at Action Bar
		setContentView(R.layout.activity_submit_permitinspection);
		initialization(); // Initialization
		// Only the reschedule flow prefills the form; any other type starts with the fields empty.
		if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION) {
			editTextContactName.setText(strName);
			editTextPhoneNumber.setText(strPhoneNumber);
			editTextComments.setText(strComments);
		}
	}

	/**
	 * Initialization
	 */
	private void initialization() {

		RelativeLayout relativeLayoutSearch;

		editTextContactName = (EditText) findViewById(R.id.editTextContactName);
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		editTextComments = (EditText) findViewById(R.id.editTextComments);

		// The whole relative layout acts as the submit button.
		relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);

		// Click Listeners
		relativeLayoutSearch.setOnClickListener(clickListener);
	}

	/**
	 * Touch event handler
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.relativeLayoutSearch) {
				// The checks run in the order name, phone present, phone format, so only the first
				// rule that fails is reported. Spaces alone count as a name, because only the
				// length is tested.
				if (editTextContactName.getText().toString().length() > 0) {
					if (editTextPhoneNumber.getText().toString().length() > 0) {
						// Both tests must pass: a string that matches Patterns.PHONE is still
						// refused at 6 characters or fewer.
						if (isValidPhoneNumber(editTextPhoneNumber.getText().toString()) && editTextPhoneNumber.getText().toString().length() > 6) {
							// Not cancelable, so the dialog stays until one of the paths below
							// dismisses it.
							progressDialog = ProgressDialog.show(ActivitySubmitPermitInspection.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
							// INSPECTION means an existing inspection is being moved, which uses
							// the later 8:30 cutoff and the reschedule PUT.
							if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION) {
								validateTimeToCancelOrReschedule(Common.scheduledDate);
							}
							else {
								validateCurrentDate(Common.scheduledDate);
							}
						} else {
							displayAlert(getString(R.string.txt_msg_invalidphonenumber));
						}
					} else {
						displayAlert(getString(R.string.txt_msg_specifyphonenumber));
					}
				} else {
					displayAlert(getString(R.string.txt_msg_specifycontactname));
				}
			}
		}
	};

	/**
	 * Display Alert messages
	 */
	private void displayAlert(String alertMessage) {
		AlertDialog.Builder alertBox = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
		alertBox.setMessage(alertMessage);
		alertBox.setPositiveButton(getString(R.string.txt_msg_ok), new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertBox.setCancelable(true);
		alertBox.show();
	}

	/**
	 * Sends one POST for the record type at index submitId. The next post starts only from the
	 * previous success callback, so the posts run one after another, never in parallel. Example
	 * with three type ids: success at index 0 and at index 1 calls this method again, and success
	 * at index 2 makes submitId 3, equal to the size, which shows the final alert.
	 */
	public void submitInspection() {

		final ErrorReport errorReport = new ErrorReport();
		if (Common.isInternetConnectionAvailable(this)) {
			String url = Constants.URL + Constants.URL_SUBMIT_PERMIT_INSPECTION_V4 + "schedule?lang=" + Common.lang;
			Log.d("SubmitUrl", url);
			Calendar c = Calendar.getInstance();
			// Today's date and time in the device's default time zone fill requestDate, submitDate
			// and submitTime, while scheduleDate is the value stored in Common.scheduledDate.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
			String date = dateFormat.format(c.getTime());
			String time = dateFormatTime.format(c.getTime());
			String comment = "Contact Name: " + editTextContactName.getText().toString() + ", \n Phone Number: " + editTextPhoneNumber.getText().toString() + ", \n Comment: " + editTextComments.getText().toString();

			// The body is built as text and then parsed. JSONObject.quote escapes the free-text
			// name and the composed comment, whose line breaks a raw JSON string could not hold.
			String postBody = "{" +
					"\t\"contact\": {" +
					"\t\t\"fullName\":" + JSONObject.quote(editTextContactName.getText().toString()) + "," +
					"\t\t\"phone1\":\"" + editTextPhoneNumber.getText().toString() + "\"" +
					"\t}," +
					"\t\"recordId\": {" +
					"\t\t\"id\":\"" + ActivityAvailableInspectionDate.recordId + "\"" +
					"\t}," +
					"\t\"requestComment\":" + JSONObject.quote(comment) + "," +
					"\t\"requestDate\":\"" + date + "\"," +
					"\t\"scheduleDate\":\"" + Common.scheduledDate + "\"," +
					"\t\"submitDate\":\"" + date + "\"," +
					"\t\"submitTime\":\"" + time + "\"," +
					"\t\"type\": {" +
					"\t\t\"id\":\"" + Common.recordTypeId.get(submitId) + "\"" +
					"\t}" +
					"}";

			JSONObject data = new JSONObject();

			try {
				data = new JSONObject(postBody);
			} catch (JSONException e) {
				e.printStackTrace();
			}


			Log.d("PayloadSubmit", data.toString());

			StringEntity string_entity = new StringEntity(data.toString(), "UTF-8");


			// The loopj client is asynchronous, so this call returns at once. The outcome arrives
			// in one of the callbacks below while the progress dialog is still showing.
			AccelaApis.client.post(this, url, string_entity, AccelaApis.contentType,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							JSONObject jsonObjectResult = new JSONObject();
							try {
								jsonObjectResult = response.getJSONObject("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String id = null;
							try {
								// If "result" was missing, jsonObjectResult is still the empty
								// object, so this throws a JSONException and id stays null.
								id = jsonObjectResult.getString("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (id != null) {
								errorReport.postedSuccessfully = true;
							}
							else {
								errorReport.postedSuccessfully = false;
							}
							// The counter advances on every success response, with or without an
							// id, so a reply that lacks an id still moves on to the next type.
							submitId ++;
							if (submitId != Common.recordTypeId.size()) {
								submitInspection();
							} else {
								// The dialog is closed and the counter reset only after the last
								// type, so a later submit starts again at index 0.
								progressDialog.dismiss();
								submitId = 0;
								AlertDialog.Builder alertBox = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
								alertBox.setMessage(getString(R.string.txt_msg_inspectionscheduled));
								alertBox.setPositiveButton(getString(R.string.txt_msg_ok), new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										rescheduled = true;
										finish();
									}
								});
								alertBox.setCancelable(true);
								alertBox.show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							progressDialog.dismiss();
							try {
								if (errorResponse != null) {
									if (errorResponse.has("message")) {
										displayAlert(errorResponse.getString("message"));
									} else {
										displayAlert(Constants.strErrorParse);
									}
								} else {
									displayAlert(Constants.strErrorParse);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Resetting here means a retry posts every type from the first one,
							// including types that already went through.
							submitId = 0;
						}
					});

		} else {
			errorReport.internetWorking = false;
			progressDialog.dismiss();
			displayAlert(getString(R.string.txt_error_internet));
		}
	}

	/**
	 * Moves the inspection ActivityAvailableInspectionDate.inspectionId to Common.scheduledDate
	 * with a single PUT. The id is part of the URL path and is also sent as InspectionID in the
	 * body.
	 */
	public void reScheduleInspection() {
		final ErrorReport errorReport = new ErrorReport();
		if (Common.isInternetConnectionAvailable(this)) {
			String url = Constants.URL + Constants.URL_SUBMIT_PERMIT_INSPECTION_V4 + ActivityAvailableInspectionDate.inspectionId + "/reschedule?lang=" + Common.lang;
			Calendar c = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");
			String date = dateFormat.format(c.getTime());
			String time = dateFormatTime.format(c.getTime());
			String comment = "Contact Name: " + editTextContactName.getText().toString() + ", \n Phone Number: " + editTextPhoneNumber.getText().toString() + ", \n Comment: " + editTextComments.getText().toString();

			// InspectionID and the type id are written without quotes, so they must already be
			// valid JSON values such as numbers, or the parse below fails.
			String postBody = "{" +
					"\t\"InspectionID\":" + ActivityAvailableInspectionDate.inspectionId + "," +
					"\t\"contact\": {" +
					"\t\t\"fullName\":" + JSONObject.quote(editTextContactName.getText().toString()) + "," +
					"\t\t\"phone1\":" + JSONObject.quote(editTextPhoneNumber.getText().toString()) +
					"\t}," +
					"\t\"recordId\": {" +
					"\t\t\"id\":\"" + ActivityAvailableInspectionDate.recordId + "\"" +
					"\t}," +
					"\t\"requestComment\":" + JSONObject.quote(comment) + "," +
					"\t\"requestDate\":\"" + date + "\"," +
					"\t\"scheduleDate\":\"" + Common.scheduledDate + "\"," +
					"\t\"submitDate\":\"" + date + "\"," +
					"\t\"submitTime\":\"" + time + "\"," +
					"\t\"type\": {" +
					"\t\t\"id\":" + ActivityAvailableInspectionDate.inspectionTypeId +
					"\t}" +
					"}";

			JSONObject data = new JSONObject();

			try {
				data = new JSONObject(postBody);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike submit, a body that fails to parse stops the flow here: the dialog is
				// closed and the parse error is shown, and no request is sent.
				progressDialog.dismiss();
				displayAlert(Constants.strErrorParse);
				return;
			}

			StringEntity string_entity = new StringEntity(data.toString(), "UTF-8");
			AccelaApis.client.put(this, url, string_entity, AccelaApis.contentType,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// Dismissed first, because one PUT ends the flow.
							progressDialog.dismiss();

							JSONObject jsonObjectResult = null;
							try {
								// If the response has no result or id, only a stack trace is
								// printed, and the success alert below is still shown.
								jsonObjectResult = response.getJSONObject("result");
								String id;
								id = jsonObjectResult.getString("id");

								if (id != null) {
									errorReport.postedSuccessfully = true;
								}
								else {
									errorReport.postedSuccessfully = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							AlertDialog.Builder alertBox = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
							alertBox.setMessage(getString(R.string.txt_msg_inspectionrescheduled));
							alertBox.setPositiveButton(getString(R.string.txt_msg_ok), new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									rescheduled = true;
									finish();
								}
							});
							alertBox.setCancelable(true);
							alertBox.show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							progressDialog.dismiss();
							try {
								if (errorResponse != null) {
									if (errorResponse.has("message")) {
										displayAlert(errorResponse.getString("message"));
									} else {
										displayAlert(Constants.strErrorParse);
									}
								} else {
									displayAlert(Constants.strErrorParse);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			progressDialog.dismiss();
			displayAlert(getString(R.string.txt_error_internet));
		}
	}

	/**
	 * Applies the 7:30 same-day cutoff for types other than INSPECTION; any other date goes
	 * straight to submitInspection.
	 */
	private void validateCurrentDate(String scheduledDate) {

		Calendar c = Calendar.getInstance();
		// Digits are not pattern letters, so 00:00:00 is copied as it stands, which gives today's
		// date with a zero time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String date = dateFormat.format(c.getTime());

		// Both strings are "yyyy-MM-dd 00:00:00", as the date screen sets it, so string equality
		// means the scheduled day is today.
		if (scheduledDate.compareTo(date) == 0) {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");

			// Same-day requests are accepted only up to 7:30
			boolean status = false;
			// Worked cutoff: 07:30 gives hour 7 and minute 30 and is accepted; 07:31 is refused;
			// 06:59 passes through the hour <= 7 branch; 08:00 fails both tests.
			if (now.get(Calendar.HOUR_OF_DAY) == 7) {
				if (now.get(Calendar.MINUTE) <= 30) {
					status = true;
				}
			} else if (now.get(Calendar.HOUR_OF_DAY) <= 7) {
				status = true;
			}

			if (status) {
				submitInspection();
			} else {
				progressDialog.dismiss();
				displayAlert(getString(R.string.txt_msg_timeelapsed));
			}

		} else {
			// Any date other than today, including an earlier one, is submitted without a time
			// check.
			submitInspection();
		}
	}

	/**
	 * Same check as validateCurrentDate but with a limit one hour later, and it leads to
	 * reScheduleInspection instead.
	 */
	private void validateTimeToCancelOrReschedule(String scheduledDate) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String date = dateFormat.format(c.getTime());

		boolean status = false;

		if (scheduledDate.compareTo(date) == 0) {

			// Same-day reschedules are accepted only up to 8:30
			if (c.get(Calendar.HOUR_OF_DAY) == 8) {
				// Example: 08:30 is accepted and 08:45 is refused, and any time before 08:00 is
				// accepted by the branch below.
				if (c.get(Calendar.MINUTE) <= 30) {
					status = true;
				}
			} else if (c.get(Calendar.HOUR_OF_DAY) <= 8) {
				status = true;
			}

			if (status) {
				reScheduleInspection();
			} else {
				progressDialog.dismiss();
				displayAlert(getString(R.string.txt_msg_timeelapsed));
			}

		} else {
			reScheduleInspection();
		}
	}

	/**
	 * validate phone number is a valid phone number or not
	 */
	public final static boolean isValidPhoneNumber(CharSequence target) {

		// Null and empty input both return false before the pattern runs; otherwise the whole
		// string must match Patterns.PHONE, not just part of it.
		if (target == null) {
			return false;
		} else {
			if (TextUtils.isEmpty(target)) {
				return false;
			} else {
				return Patterns.PHONE.matcher(target).matches();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns false even after handling home, so the event is reported as not consumed.
		return false;
	}

	/**
	 * After TASK_LOGIN, repeats the same cutoff check and request as a tap on submit, reading the
	 * current field values and Common.scheduledDate.
	 */
	@Override
	public void onTaskComplete(int taskValue) {
		if (taskValue == Constants.TASK_LOGIN) {
			if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION) {
				validateTimeToCancelOrReschedule(Common.scheduledDate);
			}
			else {
				validateCurrentDate(Common.scheduledDate);
			}
		}
	}
}
