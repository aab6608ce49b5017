/*
 * Validates a contractor license number typed by the user and, when the server returns a record,
 * moves on to choosing a permit type. Pressing Enter strips spaces, shows a blocking progress
 * dialog and calls validateAndLogin. That method either runs the lookup with the stored user token
 * or logs in first, and onTaskComplete retries after the login task. The lookup runs on a worker
 * thread that records its outcome in an ErrorReport and writes the license type into
 * Common.permit, then posts a runnable back to the calling thread to report the outcome. The
 * public static flags validationOn and isValidate let other code read whether a request is in
 * progress and whether it succeeded.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class ActivityPermitLisenceValidate extends Activity implements Task {
	private EditText editTextLicenseNumber;
	public static String licenseNumber = "";
	private ProgressDialog progressDialog;
	/**
	 * Set true only after a record is found or a TASK_PERMIT_RECORD task completes; nothing here
	 * sets it back to false.
	 */
	public static boolean isValidate = false;
	private Permit permit;
	/**
	 * True from the start of a lookup until its result runnable runs; each result branch sets it
	 * back to false.
	 */
	public static boolean validationOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh Permit replaces any earlier one in Common, and the field keeps the same
		// instance, so the contractor type written by the worker thread is the one the next screen
		// reads.
		Common.permit = new Permit();
		permit = Common.permit;
		getActionBar().setTitle(getString(R.string.txt_title_app));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_validate);
		initialization();
	}

	private void initialization() {

		editTextLicenseNumber = (EditText) findViewById(R.id.editTextLicenseNumber);
		editTextLicenseNumber.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is handled and consumed; every other key returns
				// false, so normal typing still reaches the field.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (editTextLicenseNumber.getText().length() > 0) {
						licenseNumber = editTextLicenseNumber.getText()
								.toString();
						// When Common.isWhiteSpace reports true, every space is removed and the
						// cleaned text is written back, so "AB 12 3" becomes "AB123", the value
						// sent in the query.
						if (Common.isWhiteSpace(licenseNumber)) {
							licenseNumber = licenseNumber.replace(" ", "");
							editTextLicenseNumber.setText(licenseNumber);
						}
						// The dialog is indeterminate and not cancelable, so it stays until a
						// result branch dismisses it.
						progressDialog = ProgressDialog.show(
								ActivityPermitLisenceValidate.this,
								getString(R.string.txt_loading),
								getString(R.string.txt_pleasewait), true, false);
						validateAndLogin();
					} else
						displayAlert(getString(R.string.txt_msg_pleaseenterlicensenumber));
					return true;
				} else
					return false;
			}
		});
		// Only a license number is asked for here, so the authorization code field and its label
		// are hidden.
		findViewById(R.id.editTextAuthorizationCode).setVisibility(View.GONE);
		findViewById(R.id.textViewAuthorizationCode).setVisibility(View.GONE);
	}

	private void validateAndLogin() {
		// Without user details there is no token for the Authorization header, so a login runs
		// first and onTaskComplete calls this method again when TASK_LOGIN finishes.
		if (Common.userDetail != null) {
			validationOn = true;
			// Inspection paging and the shared permit type are reset before each lookup, so
			// results start from the first page in license-number mode.
			FragmentInspection.inspectionManagerDisplay = new InspectionManager();
			Common.permitType = Common.PERMIT_TYPE.LICENSE_NUMBER;
			Common.PAGE_OFFSET = 0;
			loadProfessionalDetail(this, this, Constants.TASK_PROFESSIONAL_DETAIL,
					licenseNumber, progressDialog);
		} else {
			new AccelaApis().loadAgencyLogin(this, this, Constants.TASK_LOGIN);
		}
	}

	public void loadProfessionalDetail(final Activity activity,
			final Task taskListener, final int taskId, final String licenseNumber,
			final ProgressDialog progressDialog) {
		// The handler is bound to the calling thread, so the posted runnable runs there; the
		// toasts, dialogs and activity start inside it need the UI thread.
		final Handler handler = new Handler();
		final Runnable runnable;
		final ErrorReport errorReport = new ErrorReport();
		runnable = new Runnable() {
			@Override
			public void run() {
				// Outcomes are checked in a fixed order: no connection, parse error, timeout,
				// expired token, unauthorized, then found or not found. A parse error wins over
				// recordsFound, which matters because recordsFound is set before the license type
				// is read.
				if (!errorReport.internetWorking) {
					Toast.makeText(activity,
							activity.getString(R.string.txt_error_internet),
							Toast.LENGTH_LONG).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					validationOn = false;
				} else {
					if (errorReport.parsingError) {
						Common.permitType = Common.PERMIT_TYPE.NONE;
						Toast.makeText(activity,
								activity.getString(R.string.txt_msg_norecordsfound),
								Toast.LENGTH_LONG).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						validationOn = false;

					} else if (errorReport.timeout) {
						Toast.makeText(activity,
								activity.getString(R.string.txt_error_timeout),
								Toast.LENGTH_LONG).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						validationOn = false;
					} else if (errorReport.tokenExpired) {
						new AccelaApis().loadAgencyLogin(activity, taskListener,
								Constants.TASK_LOGIN);
						validationOn = false;
					} else if (errorReport.unAuthorized) {
						Toast.makeText(activity,
								activity.getString(R.string.txt_error_unAuthorized),
								Toast.LENGTH_LONG).show();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						validationOn = false;
					} else if (!errorReport.recordsFound) {
						validationOn = false;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Not-found uses a dialog the user must close, while the other failures
						// use toasts.
						displayAlert(getString(R.string.txt_msg_norecordfound_license));
					} else if (errorReport.recordsFound) {
						isValidate = true;
						validationOn = false;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// When the extra is absent or false the screen does not move on.
						if (getIntent().getBooleanExtra("isfromlogin", false)) {

							// The contractor type stored in Common.permit above is what the next
							// screen uses to build its list of permit types.
							Intent intent = new Intent(
									ActivityPermitLisenceValidate.this,
									ActivityPermitPreDefinedTypes.class);
							startActivityForResult(intent,
									Constants.ACTIVITY_CATEGORY);
							finish();
						}
					}
				}
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				if (Common.isInternetConnectionAvailable(activity)) {
					URLConnection connection = null;
					URL url = null;
					try {
						// licenseNumber here is the parameter, not the static field; any remaining
						// spaces become %20 so the query string forms a valid URL.
						String urlString = Constants.URL
								+ Constants.URL_PROFESSIONAL_DETIAL
								+ "licenseNumber=" + licenseNumber;
						String urlStr = urlString.replaceAll(" ", "%20");
						url = new URL(urlStr);
						connection = url.openConnection();
						// Common.userDetail must be non-null here for the token; validateAndLogin
						// checks this before starting the lookup.
						connection.setRequestProperty("x-accela-appid",
								Constants.ACCELA_AGENCY_APPID);
						connection.setRequestProperty(
								"Authorization",
								Common.userDetail.getToken());
						connection.setRequestProperty("Content-Type",
								"application/json");
						connection.setRequestProperty("Accept",
								"application/json");

						InputStream is = Common
								.validateHeaderFields((HttpURLConnection) connection);
						BufferedInputStream bufferedInputStream = new BufferedInputStream(
								is);
						// 400 is only the starting capacity; the buffer grows as bytes are
						// appended one at a time until end of stream, and they are decoded with
						// the platform default charset.
						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = bufferedInputStream.read()) != -1) {
							baf.append((byte) current);
						}
						String result = new String(baf.toByteArray());
						try {
							JSONObject jsonObjectMain = new JSONObject(result);
							// A "code" key marks an error body: status 401 flags an expired token
							// and 500 is treated as unauthorized.
							if (jsonObjectMain.has("code")) {
								if (jsonObjectMain.getInt("status") == 401)
									errorReport.tokenExpired = true;
								else if (jsonObjectMain.getInt("status") == 500)
									errorReport.unAuthorized = true;
							} else {
								// Set before the license type is read; if "result" is empty or
								// lacks licenseType, the JSONException is caught below and the
								// parse error takes priority in the runnable. For
								// {"result":[{"licenseType":{"value":"Contractor Plumbing"}}]} the
								// permit gets "Contractor Plumbing".
								errorReport.recordsFound = true;
								String licenseTypeValue = jsonObjectMain
										.getJSONArray("result")
										.getJSONObject(0)
										.getJSONObject("licenseType")
										.getString("value");
								permit.setContractorType(""
										+ licenseTypeValue);
							}

						} catch (Exception e) {
							errorReport.parsingError = true;
						}

					} catch (SocketTimeoutException e) {
						// Caught before the general handler, so a slow server is reported as a
						// timeout rather than a parse error.
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					} finally {
						if (connection != null)
							((HttpURLConnection) connection).disconnect();
					}
				} else {
					errorReport.internetWorking = false;
				}
				// Reached on both the connected and the offline paths, so the runnable reports
				// either outcome.
				handler.post(runnable);
			}
		};
		thread.start();
	}

	private void displayAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message is placed in a horizontally centered TextView used as the dialog's view
		// instead of through setMessage.
		TextView textView = new TextView(this);
		textView.setText(message);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setPositiveButton(getString(R.string.txt_msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setView(textView);
		builder.setCancelable(true);
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns false even after the home button has finished the screen.
		return false;
	}

	@Override
	public void onTaskComplete(int taskId) {
		// TASK_LOGIN retries the lookup through validateAndLogin; TASK_PERMIT_RECORD marks the
		// license as validated; TASK_ADDRESS_RECORDID does nothing.
		if (taskId == Constants.TASK_LOGIN) {
			validateAndLogin();
		} else if (taskId == Constants.TASK_PERMIT_RECORD) {
			isValidate = true;
			validationOn = false;
		} else if (taskId == Constants.TASK_ADDRESS_RECORDID) {
		}
	}
}
